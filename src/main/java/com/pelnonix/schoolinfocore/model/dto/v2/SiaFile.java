package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * A downloadable file resource: its id, file name and MIME type.
 */
public class SiaFile {

    private String fileId;
    private String name;
    private String contentType;

    public String getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }
}
