/*
 * Holds one map place with its address and coordinates, and may hold child places of the same
 * type, returned through the getChildren override. The filter passes the name, address and city to
 * the inherited containsText. The cell shows the name as header, the address as body, and a
 * navigation arrow whenever the inherited isLeaf reports that the node is not a leaf.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A place shown on the map (or a folder of places).
 */
public class LocationDataNode extends DataNode {

    private String pushPinIconUrl;
    private String address;
    private String city;
    private String state;
    private String zip;
    private double latitude;
    private double longitude;
    private List<LocationDataNode> children;

    public String getPushPinIconUrl() {
        return pushPinIconUrl;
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

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public List<LocationDataNode> getChildren() {
        return children;
    }

    @Override
    public boolean matchesFilter(String filterText) {
        return containsText(filterText, getName(), address, city);
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setHeaderText(getName());
        // With a null or empty address this method sets no body text at all.
        if (!StringUtils.isNullOrEmpty(address)) {
            cell.setBodyText(address);
        }
        if (!isLeaf()) {
            cell.showNavigationArrow();
        }
    }
}
