package com.pelnonix.schoolinfocore.context;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.pelnonix.schoolinfocore.model.local.LanguageModel;

import java.util.Locale;

/**
 * A context whose resources resolve in a chosen language.
 */
public class SiaContextWrapper extends ContextWrapper {

    public SiaContextWrapper(Context base) {
        super(base);
    }

    /**
     * Wraps the context in the language of the 2- or 3-letter code (a supported ISO 639-2 code is
     * mapped to its 2-letter form). A null or empty code returns the base context unchanged.
     */
    public static Context wrap(Context base, String languageCode) {
        if (languageCode == null || languageCode.isEmpty()) {
            return base;
        }
        String language = languageCode;
        for (LanguageModel model : LanguageModel.getSupportedLanguages()) {
            if (model.getIso3Code().equalsIgnoreCase(languageCode)) {
                language = model.getCode();
            }
        }
        Locale locale = new Locale(language);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new SiaContextWrapper(base.createConfigurationContext(configuration));
    }
}
