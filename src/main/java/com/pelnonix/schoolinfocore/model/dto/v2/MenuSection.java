package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * A titled group of drawer menu items.
 */
public class MenuSection {

    private String header;
    private List<MenuItem> menuItems;

    public String getHeader() {
        return header;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }
}
