package com.velnono.apps.util;

public class FileUtils {

    /**
     * Formats a byte count for people, such as "512 B" or "1.5 MB". With si the units step by
     * 1000 (kB, MB, GB, ...), otherwise by 1024 (KiB, MiB, GiB, ...).
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        String prefixes = si ? "kMGTPE" : "KMGTPE";
        double value = bytes;
        int exp = 0;
        while (value >= unit && exp < prefixes.length()) {
            value /= unit;
            exp++;
        }
        return String.format("%.1f %s%sB", value, prefixes.charAt(exp - 1), si ? "" : "i");
    }
}
