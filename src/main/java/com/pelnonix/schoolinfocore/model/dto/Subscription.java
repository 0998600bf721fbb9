package com.pelnonix.schoolinfocore.model.dto;

/**
 * Request body that subscribes (or unsubscribes) a device to an organization's notifications.
 */
public class Subscription {

    private String deviceId;
    private boolean subscribe;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }
}
