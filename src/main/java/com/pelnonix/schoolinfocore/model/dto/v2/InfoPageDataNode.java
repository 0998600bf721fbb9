package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * An information page with an HTML body.
 */
public class InfoPageDataNode extends DataNode {

    private String bodyHtml;

    public String getBodyHtml() {
        return bodyHtml;
    }
}
