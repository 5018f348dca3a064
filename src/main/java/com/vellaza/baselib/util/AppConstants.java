/*
 * Holds app-wide constants; the array lists MIME strings to compare against a content type, such
 * as one that CommonUtils.getMimeType returns.
 */
package com.vellaza.baselib.util;

public class AppConstants {
    /**
     * Content types of the documents that a task's file list offers for download.
     */
    public static final String[] SUPPORTED_DOCUMENT_TYPES = {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "text/plain",
            "text/csv"
    };
}
