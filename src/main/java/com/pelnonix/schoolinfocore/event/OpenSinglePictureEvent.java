package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;

/**
 * Asks the main screen to show one picture.
 */
public class OpenSinglePictureEvent {

    private final PictureDataNode picture;

    public OpenSinglePictureEvent(PictureDataNode picture) {
        this.picture = picture;
    }

    public PictureDataNode getPicture() {
        return picture;
    }
}
