// Stand-in for the school's servers (stubs/server), written from the app's calls; see stubs/server/README.md.
package com.zc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The files the stand-in serves that nobody uploaded: placeholders kept in stubs/server/files, or
 * small ones made here (PNG pictures, WAV tones, a minimal MP4/PDF) and the book and paint-board
 * archives (server-api.md §7.2, §7.3) built from the seed data.
 */
final class Media {
    private final Api api;

    Media(Api api) {
        this.api = api;
    }

    static String contentType(String name) {
        switch (Api.ext(name)) {
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            case "aac": return "audio/aac";
            case "mp4": return "video/mp4";
            case "pdf": return "application/pdf";
            case "zip": return "application/zip";
            case "html": return "text/html; charset=utf-8";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    static boolean isAudio(String name) {
        String e = Api.ext(name);
        return e.equals("wav") || e.equals("mp3") || e.equals("aac") || e.equals("m4a") || e.equals("amr");
    }

    /** The bytes behind a file URL nobody uploaded, or null when the name is unknown. */
    byte[] make(String name) {
        File onDisk = new File(new File(StubServer.baseDir(), "files"), name);
        if (onDisk.isFile() && onDisk.getParentFile().equals(new File(StubServer.baseDir(), "files"))) {
            try {
                return Files.readAllBytes(onDisk.toPath());
            } catch (IOException e) {
                return null;
            }
        }
        try {
            if (name.startsWith("book-") && name.endsWith(".zip")) {
                JsonObject book = api.bookRecord(name.substring(5, name.length() - 4));
                return book == null ? null : bookZip(book);
            }
            if (name.startsWith("pb-") && name.endsWith(".zip")) {
                JsonObject pb = api.paintBoardRecord(name.substring(3, name.length() - 4));
                return pb == null ? null : paintBoardZip(pb);
            }
            switch (Api.ext(name)) {
                case "png":
                case "jpg":
                case "jpeg":
                    return png(name, 96, 96);
                case "wav":
                case "mp3":
                case "aac":
                    return wav(name.hashCode() % 5 * 110 + 440, 500);
                case "mp4":
                    return mp4();
                case "pdf":
                    return pdf(name);
                case "html":
                case "htm":
                    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><p>"
                            + name + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                case "apk":
                    return zip(new String[]{"AndroidManifest.xml"}, new byte[][]{"<manifest/>".getBytes(StandardCharsets.UTF_8)});
                default:
                    return null;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ pictures and sounds

    /** A solid picture whose colour comes from the name, with a lighter diagonal band. */
    static byte[] png(String seed, int w, int h) throws IOException {
        int hash = seed.hashCode();
        int r = 64 + (hash & 0x7f);
        int g = 64 + ((hash >> 7) & 0x7f);
        int b = 64 + ((hash >> 14) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean band = Math.abs(x - y) < w / 8;
                raw.write(band ? Math.min(255, r + 80) : r);
                raw.write(band ? Math.min(255, g + 80) : g);
                raw.write(band ? Math.min(255, b + 80) : b);
                raw.write(255);
            }
        }
        return pngFromRgba(raw.toByteArray(), w, h);
    }

    /** A transparent drawing layer with one coloured stroke across it (a paint-board page). */
    static byte[] strokePng(int w, int h, int argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean stroke = Math.abs(y - h / 2) < 3;
                raw.write(stroke ? (argb >> 16) & 0xff : 0);
                raw.write(stroke ? (argb >> 8) & 0xff : 0);
                raw.write(stroke ? argb & 0xff : 0);
                raw.write(stroke ? (argb >>> 24) : 0);
            }
        }
        return pngFromRgba(raw.toByteArray(), w, h);
    }

    private static byte[] pngFromRgba(byte[] filteredRows, int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 6, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(9))) {
            z.write(filteredRows);
        }
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A 16-bit mono 8 kHz WAV tone. */
    static byte[] wav(int hz, int millis) {
        int rate = 8000;
        int samples = rate * millis / 1000;
        int dataLen = samples * 2;
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(44 + dataLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        bb.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        bb.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        for (int i = 0; i < samples; i++) {
            bb.putShort((short) (Math.sin(2 * Math.PI * Math.abs(hz) * i / rate) * 8000));
        }
        return bb.array();
    }

    /** The smallest ISO media file header (ftyp + empty moov box): a placeholder video. */
    static byte[] mp4() {
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(32);
        bb.putInt(24).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII))
                .putInt(0x200).put("isom".getBytes(StandardCharsets.US_ASCII)).put("mp41".getBytes(StandardCharsets.US_ASCII));
        bb.putInt(8).put("moov".getBytes(StandardCharsets.US_ASCII));
        return bb.array();
    }

    static byte[] pdf(String title) {
        String body = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\n"
                + "trailer<</Root 1 0 R>>\n%" + title.replaceAll("[^A-Za-z0-9._-]", "_") + "\n%%EOF\n";
        return body.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] zip(String[] names, byte[][] contents) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            for (int i = 0; i < names.length; i++) {
                zos.putNextEntry(new ZipEntry(names[i]));
                zos.write(contents[i]);
                zos.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    // ------------------------------------------------------------------ archives

    /**
     * A book archive (§7.3): "info" with the pages (JSON, or a plist where the seed's book has
     * "info": "plist"), plus every picture and sound it names.
     */
    private byte[] bookZip(JsonObject book) throws IOException {
        java.util.List<String> names = new java.util.ArrayList<>();
        java.util.List<byte[]> contents = new java.util.ArrayList<>();
        JsonObject info = new JsonObject();
        if (book.has("audio")) {
            info.addProperty("audio_name", Api.str(book, "audio"));
            names.add(Api.str(book, "audio"));
            contents.add(wav(330, 800));
        }
        JsonArray pages = new JsonArray();
        int index = 0;
        int width = Api.num(book, "shape", 0) == 3 ? 900 : 675;
        for (JsonElement pe : book.getAsJsonArray("pages")) {
            JsonObject p = pe.getAsJsonObject();
            JsonObject page = new JsonObject();
            page.addProperty("page_index", index++);
            page.addProperty("bg_type", Api.num(p, "bg_type", 0));
            page.addProperty("thumbnail_name", Api.str(p, "thumbnail"));
            page.addProperty("bg_color", Api.str(p, "bg_color"));
            names.add(Api.str(p, "thumbnail"));
            contents.add(png(Api.str(p, "thumbnail"), width / 9, 75));
            JsonArray attaches = new JsonArray();
            for (JsonElement ae : p.getAsJsonArray("attachments")) {
                JsonObject a = ae.getAsJsonObject();
                JsonObject at = new JsonObject();
                int type = Api.num(a, "type", 1);
                at.addProperty("type", type);
                at.addProperty("img_name", Api.str(a, "img"));
                at.addProperty("video_name", Api.str(a, "video"));
                at.addProperty("audio_name", Api.str(a, "audio"));
                at.addProperty("text", Api.str(a, "text"));
                at.addProperty("text_font_size", Api.num(a, "text_font_size", 20));
                at.addProperty("is_bold", false);
                at.addProperty("is_italic", false);
                at.addProperty("is_underline", false);
                at.addProperty("text_color", Api.str(a, "text_color") != null ? Api.str(a, "text_color") : "ff000000");
                at.addProperty("bg_color", Api.str(a, "bg_color"));
                at.addProperty("rotate", 0);
                at.addProperty("is_locked", true);
                at.addProperty("width", Api.num(a, "width", 100));
                at.addProperty("height", Api.num(a, "height", 100));
                at.addProperty("center_px", Api.num(a, "center_px", 0));
                at.addProperty("center_py", Api.num(a, "center_py", 0));
                at.addProperty("a", 1);
                at.addProperty("b", 0);
                at.addProperty("c", 0);
                at.addProperty("d", 1);
                at.addProperty("tx", 0);
                at.addProperty("ty", 0);
                at.addProperty("web_url", Api.str(a, "web_url"));
                attaches.add(at);
                if (Api.str(a, "img") != null) {
                    names.add(Api.str(a, "img"));
                    contents.add(png(Api.str(a, "img"), Api.num(a, "width", 100), Api.num(a, "height", 100)));
                }
                if (Api.str(a, "audio") != null) {
                    names.add(Api.str(a, "audio"));
                    contents.add(wav(523, 600));
                }
                if (Api.str(a, "video") != null) {
                    names.add(Api.str(a, "video"));
                    contents.add(mp4());
                }
            }
            page.add("attach_list", attaches);
            pages.add(page);
        }
        info.add("pages", pages);
        names.add(0, "info");
        String text = "plist".equals(Api.str(book, "info")) ? plist(info) : info.toString();
        contents.add(0, text.getBytes(StandardCharsets.UTF_8));
        return zip(names.toArray(new String[0]), contents.toArray(new byte[0][]));
    }

    /** The XML property list form of a JSON object; null members are left out. */
    static String plist(JsonObject root) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\">\n");
        plistValue(root, sb);
        return sb.append("</plist>\n").toString();
    }

    private static void plistValue(JsonElement e, StringBuilder sb) {
        if (e.isJsonObject()) {
            sb.append("<dict>\n");
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (!m.getValue().isJsonNull()) {
                    sb.append("<key>").append(xmlText(m.getKey())).append("</key>\n");
                    plistValue(m.getValue(), sb);
                }
            }
            sb.append("</dict>\n");
        } else if (e.isJsonArray()) {
            sb.append("<array>\n");
            for (JsonElement item : e.getAsJsonArray()) {
                plistValue(item, sb);
            }
            sb.append("</array>\n");
        } else {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) {
                sb.append(p.getAsBoolean() ? "<true/>\n" : "<false/>\n");
            } else {
                String tag = !p.isNumber() ? "string" : p.getAsString().matches("-?\\d+") ? "integer" : "real";
                sb.append('<').append(tag).append('>').append(xmlText(p.getAsString())).append("</").append(tag).append(">\n");
            }
        }
    }

    private static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A paint-board archive (§7.2) for a seeded board: JSON "info" and each page's drawing. */
    private byte[] paintBoardZip(JsonObject pb) throws IOException {
        java.util.List<String> names = new java.util.ArrayList<>();
        java.util.List<byte[]> contents = new java.util.ArrayList<>();
        JsonArray pages = new JsonArray();
        int index = 0;
        for (JsonElement pe : pb.getAsJsonArray("pages")) {
            JsonObject p = pe.getAsJsonObject();
            String draw = Api.str(pb, "gid") + "-page" + index + ".png";
            JsonObject page = new JsonObject();
            page.addProperty("pageIndex", index);
            page.addProperty("drawImgName", draw);
            page.addProperty("bgImgType", Api.num(p, "bg", 4));
            JsonArray acc = new JsonArray();
            if (Api.str(p, "text") != null) {
                JsonObject t = new JsonObject();
                t.addProperty("accessoryType", 1);
                t.addProperty("text", Api.str(p, "text"));
                t.addProperty("textColor", "ff000000");
                t.addProperty("textFontSize", 24.0);
                t.addProperty("isBold", false);
                t.addProperty("isItalic", false);
                t.addProperty("isUnderline", false);
                t.addProperty("bgColor", "0");
                t.addProperty("rotate", 0.0);
                t.addProperty("isLocked", false);
                t.addProperty("width", 240.0);
                t.addProperty("height", 40.0);
                t.addProperty("centerPX", 160.0);
                t.addProperty("centerPY", 60.0);
                t.addProperty("a", 1.0);
                t.addProperty("b", 0.0);
                t.addProperty("c", 0.0);
                t.addProperty("d", 1.0);
                t.addProperty("tx", 0.0);
                t.addProperty("ty", 0.0);
                acc.add(t);
            }
            page.add("accessoryList", acc);
            pages.add(page);
            names.add(draw);
            contents.add(strokePng(320, 240, (int) Long.parseLong(Api.str(p, "stroke_color") != null ? Api.str(p, "stroke_color") : "ff000000", 16)));
            index++;
        }
        JsonObject info = new JsonObject();
        info.add("pages", pages);
        info.addProperty("device", "Android");
        info.addProperty("version", "1");
        names.add(0, "info");
        contents.add(0, info.toString().getBytes(StandardCharsets.UTF_8));
        return zip(names.toArray(new String[0]), contents.toArray(new byte[0][]));
    }
}
