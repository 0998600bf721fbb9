package com.pelnonix.schoolinfocore.model.local;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.IFilterableModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A language the app can be shown in: its ISO 639-1 and ISO 639-2 codes and its name.
 */
public class LanguageModel implements IFilterableModel {

    private static final List<LanguageModel> SUPPORTED_LANGUAGES = Collections.unmodifiableList(Arrays.asList(
            new LanguageModel("en", "eng", "English"),
            new LanguageModel("es", "spa", "Español"),
            new LanguageModel("fr", "fra", "Français")));

    private final String code;
    private final String iso3Code;
    private final String name;

    public LanguageModel(String code, String iso3Code, String name) {
        this.code = code;
        this.iso3Code = iso3Code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getIso3Code() {
        return iso3Code;
    }

    public String getName() {
        return name;
    }

    public static List<LanguageModel> getSupportedLanguages() {
        return SUPPORTED_LANGUAGES;
    }

    /**
     * True when the 2- or 3-letter code names a supported language (case-insensitive).
     */
    public static boolean isSupported(Context context, String code) {
        if (code == null) {
            return false;
        }
        for (LanguageModel language : SUPPORTED_LANGUAGES) {
            if (language.code.equalsIgnoreCase(code) || language.iso3Code.equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the name or a code contains the text, ignoring case.
     */
    @Override
    public boolean matchesFilter(String filterText) {
        if (filterText == null) {
            return true;
        }
        String needle = filterText.toLowerCase().trim();
        return name.toLowerCase().contains(needle) || code.contains(needle) || iso3Code.contains(needle);
    }

    @Override
    public String toString() {
        return name;
    }
}
