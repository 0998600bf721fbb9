/*
 * A supply list row holding its id, name and retailers, shown as a cell with the name and a
 * shopping-cart button. Pressing the cart posts a ShoppingCartClickedEvent on the bus carrying
 * this list, so a subscriber can act on its affiliates.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.event.ShoppingCartClickedEvent;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A school supply list and the retailers that sell it. Its cell's cart button posts a
 * {@link ShoppingCartClickedEvent} for this list.
 */
public class SupplyList implements ISiaCellModel {

    private int id;
    private String name;
    private List<SupplyListAffiliate> affiliates;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SupplyListAffiliate> getAffiliates() {
        // No empty-list default, so this may be null.
        return affiliates;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(name);
        // The listener ignores the model and cell it receives and captures this list through
        // SupplyList.this, so the event always carries the list that bound the cell.
        cell.setShoppingCartImage(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell clickedCell) {
                Bus.post(new ShoppingCartClickedEvent(SupplyList.this));
            }
        });
    }

    @Override
    public String toString() {
        return name;
    }
}
