/*
 * Static string helpers: empty checks, millisecond-to-clock formatting, MD5 hex digests, reading a
 * whole file as UTF-8 text, and adding an http scheme to bare addresses. The methods are
 * independent and share no state.
 */
package com.zc.kmkit.util;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KMString {

    public static final String GuidEmpty = "00000000-0000-0000-0000-000000000000";

    public static boolean isNullOrEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    /**
     * 把毫秒转为时:分:秒
     */
    public static String formatProgressTime(int itime, boolean ispro) {
        // Exactly zero returns null rather than "00:00"; values under 1000 ms but above zero
        // become "00:00".
        if (itime == 0) {
            return null;
        }

        itime = itime / 1000;

        // Worked example: 3,725,000 ms gives 3725 s, so second 5, min 62, hour 1, min 2, formatted
        // as "01:02:05".
        int second = itime % 60;
        int min = itime / 60;
        int hour = min / 60;
        min = min % 60;

        if (hour > 0) {
            // When ispro is false a leading minus sign is added, e.g. "-01:02:05".
            return String.format("%s%02d:%02d:%02d", (ispro) ? "" : "-", hour, min, second);
        } else {
            return String.format("%s%02d:%02d", (ispro) ? "" : "-", min, second);
        }

    }


    /**
     * 获取MD5编码串
     */
    public static String md5(String strSrc) {
        if (strSrc == null || strSrc.length() == 0) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on it for
            // non-ASCII input.
            byte[] bytes = md.digest(strSrc.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF turns negative bytes into 0–255, and single-digit values are
                // zero-padded, so each byte gives two hex characters and the result is 32
                // characters.
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1)
                    sb.append("0");
                sb.append(s);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 读取文件
     */
    public static String readFile(String filePath) {
        if (filePath == null) {
            return "";
        }

        String result = null;
        try {
            DataInputStream input = new DataInputStream(new FileInputStream(filePath));
            try {
                File file = new File(filePath);
                long length = file.length();
                // A byte array is indexed by int, so longer files are rejected.
                if (length > Integer.MAX_VALUE) {
                    throw new IOException("File " + filePath + " too large, was " + length + " bytes.");
                }

                byte[] bytes = new byte[(int) length];
                input.readFully(bytes);
                result = new String(bytes, "UTF-8");
            } finally {
                input.close();
            }
            Log.d("readFileContentStr", "Successfully to read out string from file " + filePath);
        } catch (IOException e) {
            // A read failure returns null, while a null path returns an empty string.
            result = null;
            Log.d("readFileContentStr", "Fail to read out string from file " + filePath);
        }
        return result;
    }

    public static String httpUrlString(String str) {
        String h = str.toLowerCase();
        if (!h.startsWith("http://") && !h.startsWith("https://")) {
            return "http://" + str;
        }
        return str;
    }

}
