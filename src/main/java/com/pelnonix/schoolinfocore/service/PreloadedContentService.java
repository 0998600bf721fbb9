package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.content.res.Resources;

import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

/**
 * Seeds the content cache with content shipped in the app, a raw resource
 * preloaded_content_&lt;type&gt; (for example preloaded_content_news) holding a content response,
 * for each type not cached yet. This build ships none, so nothing is loaded.
 */
@EBean
public class PreloadedContentService {

    @RootContext
    protected Context context;

    @Bean
    protected ContentRepository contentRepository;

    public void loadContent() {
        Resources resources = context.getResources();
        for (ContentCacheType type : ContentCacheType.values()) {
            int resId = resources.getIdentifier("preloaded_content_" + type.name().toLowerCase(Locale.ROOT),
                    "raw", context.getPackageName());
            if (resId == 0 || contentRepository.getContentCache(type) != null) {
                continue;
            }
            try (InputStream in = resources.openRawResource(resId); Scanner scanner = new Scanner(in, "UTF-8")) {
                contentRepository.saveOrUpdateContentCache(type, scanner.useDelimiter("\\A").next());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
