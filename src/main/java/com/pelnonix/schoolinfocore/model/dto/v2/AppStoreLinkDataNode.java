/*
 * An app-store link node with separate Android and other-platform URLs; for a folder, the typed
 * children list overrides DataNode's null default.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A link to an app in a store (or a folder of them).
 */
public class AppStoreLinkDataNode extends DataNode {

    private String androidUrl;
    private String otherUrl;
    private boolean empty;
    private List<AppStoreLinkDataNode> children;

    public String getAndroidUrl() {
        return androidUrl;
    }

    public String getOtherUrl() {
        return otherUrl;
    }

    public boolean isEmpty() {
        return empty;
    }

    @Override
    public List<AppStoreLinkDataNode> getChildren() {
        return children;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(getName());
        // The arrow appears only for a non-leaf node whose empty flag is false, so an empty folder
        // is shown as a plain row.
        if (!isLeaf() && !empty) {
            cell.showNavigationArrow();
        }
    }
}
