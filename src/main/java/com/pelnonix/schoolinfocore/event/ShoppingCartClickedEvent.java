package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.SupplyList;

/**
 * Posted when a supply list's cart button is tapped; carries the list (null from the no-arg ctor).
 */
public class ShoppingCartClickedEvent {

    private final SupplyList supplyList;

    public ShoppingCartClickedEvent() {
        this(null);
    }

    public ShoppingCartClickedEvent(SupplyList supplyList) {
        this.supplyList = supplyList;
    }

    public SupplyList getSupplyList() {
        return supplyList;
    }
}
