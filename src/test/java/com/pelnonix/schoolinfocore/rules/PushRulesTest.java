/*
 * Drives the messaging service against preferences that hold a device token and one saved
 * organization, 102, whose alerts are turned off. The deployment's own organization is set to 104
 * by system property. Four messages each fail one check and must post nothing and leave the news
 * cache empty. A final message for 104 without a news id is shown, yet refreshes no news.
 */
package com.pelnonix.schoolinfocore.rules;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.infrastructure.SiaFirebaseMessagingService;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Which push messages are dropped: no organization, no receiver, alerts off for the organization,
 * or an organization neither saved nor the deployment's; the deployment's own organization is shown
 * unsaved, and a message without a news id is shown without refreshing the news.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @After
    public void tearDown() {
        TestSupport.stopBackend();
        // The orgId property is JVM-wide; clearing it keeps later tests from booting as
        // organization 104.
        System.clearProperty("deployment.orgId");
    }

    /**
     * Null arguments are removed from the map, so the message lacks that key entirely instead of
     * carrying a null value.
     */
    private static RemoteMessage message(String orgId, String newsId, String deviceId) {
        Map<String, String> data = new HashMap<>();
        data.put("contentTitle", "Title");
        data.put("orgId", orgId);
        data.put("newsId", newsId);
        data.put("deviceId", deviceId);
        data.values().removeIf(Objects::isNull);
        return new RemoteMessage("sender@fcm.googleapis.com", data);
    }

    @Test
    public void messagesFailingACheckAreDropped() {
        // Set before the singleton reset, so the rebuilt instances see 104 as the deployment's
        // organization.
        System.setProperty("deployment.orgId", "104");
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        PreferencesManager preferences = PreferencesManager_.getInstance_(app);
        preferences.setCurrentFirebaseToken("device-token");
        SavedOrganization saved = new SavedOrganization();
        saved.setId(102);
        preferences.addOrUpdateOrganization(saved);
        preferences.setMyAlertEnabled(102, false);
        SiaFirebaseMessagingService service = Robolectric.setupService(SiaFirebaseMessagingService.class);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // No orgId at all.
        service.onMessageReceived(message(null, "1004", "device-token"));
        // No deviceId, so there is no receiver to match against the stored token.
        service.onMessageReceived(message("104", "1004", null));
        // 102 is saved, but its alerts were switched off above.
        service.onMessageReceived(message("102", "1004", "device-token"));
        // 103 is neither saved nor the deployment's organization.
        service.onMessageReceived(message("103", "1004", "device-token"));
        assertEquals(0, notifications.size());
        // The empty news cache shows that none of the dropped messages triggered a refresh.
        assertNull(ContentRepository_.getInstance_(app).getContentCache(ContentCacheType.NEWS));

        // 104 is not saved but is the deployment's own organization, so the message passes; with
        // no newsId it posts without refreshing news.
        service.onMessageReceived(message("104", null, "device-token"));
        assertEquals(1, notifications.size());
        Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The tap intent carries 104 even though no saved organization has that id.
        assertEquals(104, tap.getSerializableExtra("notificationOrgId"));
        assertNull(ContentRepository_.getInstance_(app).getContentCache(ContentCacheType.NEWS));
    }
}
