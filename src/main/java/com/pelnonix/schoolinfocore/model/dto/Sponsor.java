/*
 * Carries a sponsor's id, name, link, phone and tablet banner ids and two flags, and fills a list
 * cell with its name and banner. toString returns the name, so lists that show text display the
 * sponsor's name.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A sponsor with its banners (file-resource ids) and link.
 */
public class Sponsor implements ISiaCellModel {

    private int id;
    private String name;
    private String url;
    private String bannerUrl;
    private String bannerTabletUrl;
    private boolean openInBrowser;
    private boolean supplyListBanner;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getBannerTabletUrl() {
        return bannerTabletUrl;
    }

    public boolean isOpenInBrowser() {
        return openInBrowser;
    }

    public boolean isSupplyListBanner() {
        return supplyListBanner;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(name);
        // Only bannerUrl is used as the left image, and only when it is non-empty; bannerTabletUrl
        // is not used by this method.
        if (!StringUtils.isNullOrEmpty(bannerUrl)) {
            cell.setLeftImage(bannerUrl);
        }
    }

    @Override
    public String toString() {
        // Returns null when no name was set.
        return name;
    }
}
