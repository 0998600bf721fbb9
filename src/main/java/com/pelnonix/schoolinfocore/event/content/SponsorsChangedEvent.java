package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.Sponsor;

import java.util.List;

/**
 * Posted when the sponsors changed; carries the new items.
 */
public class SponsorsChangedEvent {

    private final List<Sponsor> items;

    public SponsorsChangedEvent(List<Sponsor> items) {
        this.items = items;
    }

    public List<Sponsor> getItems() {
        return items;
    }
}
