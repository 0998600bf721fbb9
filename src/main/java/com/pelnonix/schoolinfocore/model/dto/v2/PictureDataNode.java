/*
 * Describes one picture by its image id and caption. The filter passes the name and caption to the
 * inherited containsText, and the cell shows the image on the left, the name as header, and the
 * caption as body only when it is not empty.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A picture (file resource id) with a caption.
 */
public class PictureDataNode extends DataNode {

    private String imageId;
    private String caption;

    public String getImageId() {
        return imageId;
    }

    public String getCaption() {
        return caption;
    }

    @Override
    public boolean matchesFilter(String filterText) {
        return containsText(filterText, getName(), caption);
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setLeftImage(imageId);
        cell.setHeaderText(getName());
        if (!StringUtils.isNullOrEmpty(caption)) {
            cell.setBodyText(caption);
        }
    }
}
