package com.pelnonix.schoolinfocore.model;

import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A model that can fill a prepared {@link SiaCell} with its own texts and images.
 */
public interface ISiaCellModel {

    void bindToSIACell(SiaCell cell);
}
