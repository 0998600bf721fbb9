package com.pelnonix.schoolinfocore.model.dto;

/**
 * A retailer where a supply list can be bought.
 */
public class SupplyListAffiliate {

    private int id;
    private String name;
    private String url;
    /** File-resource id of the retailer's logo. */
    private String logoId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLogoId() {
        return logoId;
    }
}
