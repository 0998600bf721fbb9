/*
 * Stores theme colours as ARGB ints, a grid-menu flag and a profile icon id. The class has no
 * setters, so each value is either its initialiser or whatever was written straight into the
 * field.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Colours (ARGB ints) and menu style of an organization's app; the field defaults apply to missing values.
 */
public class AppTheme {

    /**
     * Each default has alpha byte 0xFF, so it is fully opaque; for example 0xFF1565C0 is alpha 255
     * with RGB 0x1565C0, and the navbar and button share that default.
     */
    private int navbarColor = 0xFF1565C0;
    private int navbarTextColor = 0xFFFFFFFF;
    private int appBackgroundColor = 0xFFF5F5F5;
    private int textColor = 0xFF212121;
    private int buttonColor = 0xFF1565C0;
    private boolean useGridMenu;
    private String profileIcon;

    public int getNavbarColor() {
        return navbarColor;
    }

    public int getNavbarTextColor() {
        return navbarTextColor;
    }

    public int getAppBackgroundColor() {
        return appBackgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public boolean isUseGridMenu() {
        return useGridMenu;
    }

    public String getProfileIcon() {
        return profileIcon;
    }
}
