package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;

/**
 * One drawer menu entry: its label, icon and the function it opens.
 */
public class MenuItem {

    private int itemId;
    private String name;
    private String icon;
    private boolean localIcon;
    private AppSystemFunction systemFunction;
    private String linkUrl;
    private boolean openInExternalBrowser;

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    /**
     * A drawable name when {@link #isLocalIcon()}, else a remote icon.
     */
    public String getIcon() {
        return icon;
    }

    public boolean isLocalIcon() {
        return localIcon;
    }

    public AppSystemFunction getSystemFunction() {
        return systemFunction;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isOpenInExternalBrowser() {
        return openInExternalBrowser;
    }
}
