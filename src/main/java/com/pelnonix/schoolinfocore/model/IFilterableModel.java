package com.pelnonix.schoolinfocore.model;

/**
 * A model that can be narrowed by typed text; its toString() is the text shown in lists.
 */
public interface IFilterableModel {

    boolean matchesFilter(String filterText);
}
