package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

/**
 * Receives taps on a row showing a model of type T.
 */
public interface IClickListener<T> {

    void onClick(T model);
}
