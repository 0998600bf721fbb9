package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;

/**
 * Asks the main screen to open one app store link.
 */
public class OpenSingleAppEvent {

    private final AppStoreLinkDataNode appStoreLink;

    public OpenSingleAppEvent(AppStoreLinkDataNode appStoreLink) {
        this.appStoreLink = appStoreLink;
    }

    public AppStoreLinkDataNode getAppStoreLink() {
        return appStoreLink;
    }
}
