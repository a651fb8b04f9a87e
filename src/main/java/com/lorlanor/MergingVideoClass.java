/*
 * File and media helpers: save a bitmap as a JPEG, delete a single file, and mux the audio track
 * of one file with the video track of another into a new MP4. combineTwoVideos reads both inputs
 * with MediaExtractor and copies compressed samples into a MediaMuxer without re-encoding. It
 * clips the audio to a window that starts at audioStartUs and lasts as long as the video. An
 * IOException is logged rather than thrown, and the finally block releases both extractors and the
 * muxer whatever the outcome.
 */
package com.lorlanor;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MergingVideoClass {

    /**
     * Writes the bitmap to the path in name as a JPEG at quality 80 and returns that same path. An
     * existing file is overwritten, because FileOutputStream truncates it on open.
     */
    public static String BitmapToFile(Bitmap bitmap, String name) throws IOException {
        // 创建一个字节输出流
        File file = new File(name);
        if (!file.exists()) {
            file.createNewFile();
        }
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));

        // 将Bitmap压缩为JPEG格式
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

        // 刷新输出流
        out.flush();
        out.close();
        return name;
    }

    /**
     * Returns true only when the path is an existing regular file and the delete succeeds. A
     * missing path or a directory gives false without anything being touched.
     */
    public static boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * audioStartUs is the offset in microseconds into the audio input where the kept audio begins.
     * mergeFile receives MPEG-4 output.
     */
    public static void combineTwoVideos(String audioInput, long audioStartUs,
                                        String videoInput, File mergeFile) {
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaMuxer muxer = null;

        try {
            // 获取视频合并输出文件
            muxer = new MediaMuxer(mergeFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // 提取音频文件中的音频轨道
            audioExtractor.setDataSource(audioInput);
            int audioTrackCount = audioExtractor.getTrackCount();
            int audioTrackIndex = -1;
            int audioMuxerTrackIndex = -1;
            int maxAudioInputSize = 0;

            // Each track whose MIME type starts with audio/ is registered with the muxer. Its
            // declared maximum input size later sizes the sample buffer.
            for (int i = 0; i < audioTrackCount; i++) {
                MediaFormat format = audioExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    audioTrackIndex = i;
                    audioMuxerTrackIndex = muxer.addTrack(format);
                    maxAudioInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                }
            }

            // 提取视频文件中的视频轨道
            videoExtractor.setDataSource(videoInput);
            int videoTrackCount = videoExtractor.getTrackCount();
            int videoTrackIndex = -1;
            int videoMuxerTrackIndex = -1;
            int maxVideoInputSize = 0;
            int videoFrameRate = 0;
            long videoDuration = 0;

            // Registers the video track and keeps its duration, which decides below how much audio
            // is kept.
            for (int i = 0; i < videoTrackCount; i++) {
                MediaFormat format = videoExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    videoTrackIndex = i;
                    videoMuxerTrackIndex = muxer.addTrack(format);
                    maxVideoInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        videoFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    videoDuration = format.getLong(MediaFormat.KEY_DURATION);
                }
            }

            // 混合音频轨道
            muxer.start();
            if (audioTrackIndex >= 0) {
                audioExtractor.selectTrack(audioTrackIndex);
            }
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
            ByteBuffer audioBuffer = ByteBuffer.allocate(maxAudioInputSize);

            // The loop runs only when an audio track was found; a negative read size means the end
            // of the track.
            while (audioTrackIndex >= 0) {
                int audioDataSize = audioExtractor.readSampleData(audioBuffer, 0);
                if (audioDataSize < 0) {
                    audioExtractor.unselectTrack(audioTrackIndex);
                    break;
                } else {
                    long presentationTimeUs = audioExtractor.getSampleTime();
                    // Keeps samples timed from audioStartUs up to audioStartUs + videoDuration and
                    // shifts them back by audioStartUs. Take a 2,000,000 us start and a 10,000,000
                    // us video: a sample at 1.5 s is skipped, one at 2.5 s is written at 0.5 s,
                    // and one at 12.1 s ends the loop.
                    if (presentationTimeUs < audioStartUs) {
                        audioExtractor.advance();
                    } else if (presentationTimeUs > audioStartUs + videoDuration) {
                        break;
                    } else {
                        audioBufferInfo.size = audioDataSize;
                        audioBufferInfo.offset = 0;
                        audioBufferInfo.flags = audioExtractor.getSampleFlags();
                        audioBufferInfo.presentationTimeUs = presentationTimeUs - audioStartUs;
                        muxer.writeSampleData(audioMuxerTrackIndex, audioBuffer, audioBufferInfo);
                        audioExtractor.advance();
                    }
                }
            }

            // 混合视频轨道
            videoExtractor.selectTrack(videoTrackIndex);
            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            ByteBuffer videoBuffer = ByteBuffer.allocate(maxVideoInputSize);

            while (true) {
                int videoDataSize = videoExtractor.readSampleData(videoBuffer, 0);
                if (videoDataSize < 0) {
                    videoExtractor.unselectTrack(videoTrackIndex);
                    break;
                } else {
                    videoBufferInfo.size = videoDataSize;
                    videoBufferInfo.offset = 0;
                    videoBufferInfo.flags = videoExtractor.getSampleFlags();
                    videoBufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    muxer.writeSampleData(videoMuxerTrackIndex, videoBuffer, videoBufferInfo);
                    videoExtractor.advance();
                }
            }
        }
        catch (IOException error) {
            Log.e("录屏", "combineTwoVideos:error ", error);
        }
        finally {

            // 释放资源
            audioExtractor.release();
            videoExtractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
