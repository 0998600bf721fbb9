package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * A form opened by its URL.
 */
public class FormDataNode extends DataNode {

    private String url;

    public String getUrl() {
        return url;
    }
}
