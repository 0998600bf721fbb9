package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * Receives long presses on a list cell; returns whether the press was consumed.
 */
public interface ISiaCellLongClickListener {

    boolean onLongClick(ISiaCellModel model, SiaCell cell);
}
