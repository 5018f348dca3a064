/*
 * Maps a file name to a MIME type through Android's MimeTypeMap.
 */
package com.vellaza.baselib.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class CommonUtils {

    /**
     * The content type that the file name's extension stands for, or null when it is unknown.
     */
    public static String getMimeType(String fileName) {
        // With no dot, lastIndexOf returns -1, so the whole name is used; "Report.PDF" gives
        // "pdf".
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
