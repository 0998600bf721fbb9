package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * An organization the user added to the app (Gson-stored).
 */
public class SavedOrganization implements ISiaCellModel {

    private int id;
    private String name;
    /** File-resource id of the icon. */
    private String iconUrl;
    /** Overrides the deployment's base URL when not empty. */
    private String alternateBaseUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAlternateBaseUrl() {
        return alternateBaseUrl;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(name);
        cell.setLeftImage(iconUrl);
    }

    @Override
    public String toString() {
        return name;
    }
}
