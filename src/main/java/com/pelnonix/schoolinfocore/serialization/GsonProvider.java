package com.pelnonix.schoolinfocore.serialization;

import com.google.gson.Gson;

/**
 * Holds the one Gson instance the app uses for its JSON.
 */
public final class GsonProvider {

    private static final Gson GSON = new Gson();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
