/*
 * Refreshes each listed content type one after another on a background thread. checkContents walks
 * CONTENT_CLASSES in order and calls ContentManager.getContentOnline for each one, ignoring the
 * results, because any change reaches the screens as an event posted by ContentManager.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.Arrays;
import java.util.List;

/**
 * Refreshes the current organization's cached content of every type in the background, so the
 * screens have it offline; changed content reaches the screens through the changed events.
 */
@EBean
public class ContentCheckerService {

    /**
     * These are the ten content types, in the order they are refreshed; sponsors are not among
     * them, so this loop never refreshes sponsors.
     */
    private static final List<Class<? extends DataNode>> CONTENT_CLASSES = Arrays.asList(
            NewsDataNode.class, CalendarDataNode.class, ContactDataNode.class, DocumentDataNode.class,
            FormDataNode.class, QuickLinkDataNode.class, AppStoreLinkDataNode.class, PictureDataNode.class,
            InfoPageDataNode.class, LocationDataNode.class);

    @Bean
    protected ContentManager contentManager;

    /**
     * The serial id makes AndroidAnnotations queue calls one behind another, so two checks do not
     * overlap and each blocking fetch stays off the calling thread.
     */
    @Background(serial = "contentChecker")
    public void checkContents() {
        for (Class<? extends DataNode> contentClass : CONTENT_CLASSES) {
            // A failed request is caught inside the fetch, so the loop moves on to the next type.
            contentManager.getContentOnline(contentClass);
        }
    }
}
