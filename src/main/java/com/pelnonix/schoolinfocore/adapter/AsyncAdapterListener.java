package com.pelnonix.schoolinfocore.adapter;

import java.util.List;

/**
 * Told when a GenericAsyncAdapter starts and finishes loading its items.
 */
public interface AsyncAdapterListener {
    void loadingStarted();

    void loadingFinished(boolean success, List<String> errors);
}
