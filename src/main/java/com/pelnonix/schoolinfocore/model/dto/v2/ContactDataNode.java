/*
 * A contact or folder of contacts with an image, postal address, phone, email and coordinates. It
 * widens the base name-only filter to more fields and shows every contact as a navigable row.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A contact (school, office, person) or a folder of contacts.
 */
public class ContactDataNode extends DataNode {

    private String image;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String phone;
    private String email;
    /**
     * Coordinates are primitive doubles, so an unset value reads as 0.0 rather than null.
     */
    private double latitude;
    private double longitude;
    private List<ContactDataNode> children;

    public String getImage() {
        return image;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public List<ContactDataNode> getChildren() {
        return children;
    }

    @Override
    public boolean matchesFilter(String filterText) {
        // Matches when the trimmed, lower-cased filter appears in the name, address, city, phone
        // or email; for example "main" matches address "12 Main St". State, zip and coordinates
        // are not searched, and a null filter matches every contact.
        return containsText(filterText, getName(), address, city, phone, email);
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(getName());
        // A null or empty image id leaves setLeftImage uncalled.
        if (!StringUtils.isNullOrEmpty(image)) {
            cell.setLeftImage(image);
        }
        // The arrow is shown for every contact, leaf or folder.
        cell.showNavigationArrow();
    }
}
