package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * A named web link.
 */
public class QuickLinkDataNode extends DataNode {

    private String url;

    public String getUrl() {
        return url;
    }
}
