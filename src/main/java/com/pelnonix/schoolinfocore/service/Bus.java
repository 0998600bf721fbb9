package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.event.SiaEventBusIndex;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus, built with the generated subscriber index. Registering a subscriber
 * that is already registered does nothing, so screens may register again on each resume.
 */
public final class Bus {

    private static EventBus eventBus;

    private Bus() {
    }

    private static synchronized EventBus bus() {
        if (eventBus == null) {
            eventBus = EventBus.builder().addIndex(new SiaEventBusIndex()).build();
        }
        return eventBus;
    }

    public static void post(Object event) {
        bus().post(event);
    }

    public static synchronized void register(Object subscriber) {
        if (!bus().isRegistered(subscriber)) {
            bus().register(subscriber);
        }
    }

    public static synchronized void unregister(Object subscriber) {
        if (bus().isRegistered(subscriber)) {
            bus().unregister(subscriber);
        }
    }
}
