/*
 * Describes one drawer row whose icon is given either as a resource id or by name, along with a
 * title, a function, a link and a browser choice, all fixed at construction. Both public
 * constructors delegate to the one private constructor, and each passes the empty value for the
 * icon form it does not take. That way readers can tell which form was used by checking the icon
 * getters.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * One navigation drawer row: a local icon (resource id) or a named/remote icon, title and function.
 */
public class DrawerItem {

    private final int iconResId;
    private final String iconName;
    private final String title;
    private final AppSystemFunction function;
    private final String linkUrl;
    private final boolean openInExternalBrowser;
    private final int itemId;

    public DrawerItem(int iconResId, String title, AppSystemFunction function, String linkUrl,
                      boolean openInExternalBrowser, int itemId) {
        this(iconResId, null, title, function, linkUrl, openInExternalBrowser, itemId);
    }

    public DrawerItem(String iconName, String title, AppSystemFunction function, String linkUrl,
                      boolean openInExternalBrowser, int itemId) {
        this(0, iconName, title, function, linkUrl, openInExternalBrowser, itemId);
    }

    /**
     * Private, so it is reached only through the two public constructors. For example, new
     * DrawerItem("news", ...) stores iconResId 0 and iconName "news".
     */
    private DrawerItem(int iconResId, String iconName, String title, AppSystemFunction function, String linkUrl,
                       boolean openInExternalBrowser, int itemId) {
        this.iconResId = iconResId;
        this.iconName = iconName;
        this.title = title;
        this.function = function;
        this.linkUrl = linkUrl;
        this.openInExternalBrowser = openInExternalBrowser;
        this.itemId = itemId;
    }

    /**
     * 0 when the icon is given by name.
     */
    public int getIconResId() {
        return iconResId;
    }

    /**
     * Null when the icon is a resource id.
     */
    public String getIconName() {
        return iconName;
    }

    public String getTitle() {
        return title;
    }

    public AppSystemFunction getFunction() {
        return function;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isOpenInExternalBrowser() {
        return openInExternalBrowser;
    }

    public int getItemId() {
        return itemId;
    }

    @Override
    public String toString() {
        // When no title was given, this returns null.
        return title;
    }
}
