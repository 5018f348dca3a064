/*
 * Describes one downloadable attachment: the name, size and content type shown for it, and the
 * address the file is read from. Each field has a plain getter and setter, and nothing checks the
 * values.
 */
package com.vellaza.baselib.model;

/**
 * A file attached to a task, with the URL it downloads from.
 */
public class DocumentList {
    private int id;
    private String uploadFileName;
    /**
     * Kept as a long, so sizes beyond the int range still fit.
     */
    private long uploadFileSize;
    /**
     * The content type is a MIME string of the kind listed in
     * AppConstants.SUPPORTED_DOCUMENT_TYPES.
     */
    private String uploadContentType;
    private String directUploadUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    public long getUploadFileSize() {
        return uploadFileSize;
    }

    public void setUploadFileSize(long uploadFileSize) {
        this.uploadFileSize = uploadFileSize;
    }

    public String getUploadContentType() {
        return uploadContentType;
    }

    public void setUploadContentType(String uploadContentType) {
        this.uploadContentType = uploadContentType;
    }

    public String getDirectUploadUrl() {
        return directUploadUrl;
    }

    public void setDirectUploadUrl(String directUploadUrl) {
        this.directUploadUrl = directUploadUrl;
    }
}
