package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * Receives taps on a list cell with the model bound to it (null for a never-bound cell).
 */
public interface ISiaCellClickListener {

    void onClick(ISiaCellModel model, SiaCell cell);
}
