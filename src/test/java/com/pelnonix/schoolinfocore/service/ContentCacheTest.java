/*
 * Checks under Robolectric how ContentManager caches documents for organization 101, which setUp
 * makes current after resetting singletons and starting the backend. The test walks one sequence.
 * An empty cache reads as null. A first online fetch returns items and posts one
 * DocumentsChangedEvent. Fetching the same data again reports no new content and posts nothing. A
 * changed stored copy makes the next fetch count as new. A ResourceSetChangedEvent hides the cache
 * from reads with false but not with true. tearDown stops the backend after each test.
 */
package com.pelnonix.schoolinfocore.service;

import android.app.Application;

import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.event.content.DocumentsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ResourceSetChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The content cache stores and reads content and tells new content from unchanged. */
@RunWith(RobolectricTestRunner.class)
public class ContentCacheTest {

    /** Counts the DocumentsChangedEvents posted. */
    public static class Listener {
        /**
         * Incremented once for each event the bus delivers to onDocumentsChanged; the test checks
         * it as a running total: 1, still 1, then 2.
         */
        int changes;

        @Subscribe
        public void onDocumentsChanged(DocumentsChangedEvent event) {
            changes++;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        OrganizationManager_.getInstance_(app).setCurrentOrgId(101);
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    @Test
    public void storesReadsAndTellsNewContentFromUnchanged() {
        ContentManager contentManager = ContentManager_.getInstance_(app);
        Listener listener = new Listener();
        // Registered before the first online fetch, so the event that fetch posts is counted.
        Bus.register(listener);
        assertNull(contentManager.getContent(DocumentDataNode.class, false));

        GetContentOnlineResult<DocumentDataNode> first = contentManager.getContentOnline(DocumentDataNode.class);
        assertTrue(first.hasNewContent());
        assertEquals("Handbooks", first.getItems().get(0).getName());
        assertEquals(1, listener.changes);

        List<DocumentDataNode> cached = contentManager.getContent(DocumentDataNode.class, false);
        assertEquals(first.getItems().size(), cached.size());
        assertEquals(4001, cached.get(0).getNodeId());

        GetContentOnlineResult<DocumentDataNode> second = contentManager.getContentOnline(DocumentDataNode.class);
        // The second fetch gets the same data: hasNewContent is false and changes stays at 1, so
        // an unchanged result posts no event.
        assertFalse(second.hasNewContent());
        assertEquals(cached.size(), second.getItems().size());
        assertEquals(1, listener.changes);

        // Overwrites the stored documents cache with an empty item list, so the next online result
        // differs from what is stored, counts as new, and raises changes to 2.
        ContentRepository_.getInstance_(app).saveOrUpdateContentCache(ContentCacheType.DOCUMENTS, "{\"type\":\"DOCUMENTS\",\"items\":[]}");
        assertTrue(contentManager.getContentOnline(DocumentDataNode.class).hasNewContent());
        assertEquals(2, listener.changes);

        Bus.post(new ResourceSetChangedEvent());
        // After the event, reading with false gives null while reading with true still returns as
        // many items as the first fetch cached.
        assertNull(contentManager.getContent(DocumentDataNode.class, false));
        assertEquals(cached.size(), contentManager.getContent(DocumentDataNode.class, true).size());
        Bus.unregister(listener);
    }
}
