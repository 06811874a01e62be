/*
 * Hashes a string with MD5 and returns the digest as lowercase hex.
 */
package com.cyrivik.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String md5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset, so non-ASCII input can hash
            // differently across platforms.
            byte[] array = md.digest(md5.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte anArray : array) {
                // Masking with 255 turns the signed byte into 0–255; for example, byte -1 becomes
                // "ff" instead of "ffffffff".
                String hex = Integer.toHexString((255) & anArray);
                while (hex.length() < 2) hex = '0' + hex;
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the algorithm is unavailable; the result is then the empty string.
        return "";
    }
}
