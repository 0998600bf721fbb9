/*
 * Drives the messaging service directly with hand-built data maps, then reads what the
 * notification manager's shadow received. The test resets shared singletons and starts the
 * backend, then stores the device token and one saved organization in preferences before creating
 * the service, because each message is checked against those stored values. The assertions run in
 * a fixed order: a message for a foreign token, a first matching message, then a second matching
 * one after a pause.
 */
package com.pelnonix.schoolinfocore.main;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message for this device's token and a saved organization refreshes the news
 * cache and posts a notification leading to StarterActivity_ with the news id, with a group
 * summary once two are active; a message for another token posts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    @Test
    public void notificationsForThisDeviceOnly() throws Exception {
        // Resetting singletons first keeps preferences and repositories from an earlier test out
        // of this one's token and organization list.
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        PreferencesManager preferences = PreferencesManager_.getInstance_(app);
        preferences.setCurrentFirebaseToken("device-token");
        SavedOrganization saved = new SavedOrganization();
        saved.setId(102);
        saved.setName("Lakeside High School");
        preferences.addOrUpdateOrganization(saved);
        // setupService runs the service's creation lifecycle, so onMessageReceived can be called
        // as if a message had been delivered.
        SiaFirebaseMessagingService service = Robolectric.setupService(SiaFirebaseMessagingService.class);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        service.onMessageReceived(message("other-token", "1004"));
        // The message names "other-token", not the stored "device-token", so nothing is posted.
        assertEquals(0, notifications.size());

        service.onMessageReceived(message("device-token", "1004"));
        assertEquals(1, notifications.size());
        // A non-null news cache shows that the matching message also refreshed the organization's
        // news.
        assertNotNull(ContentRepository_.getInstance_(app).getContentCache(ContentCacheType.NEWS));
        Notification notification = notifications.getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StarterActivity_.class.getName(), tap.getComponent().getClassName());
        // The data map holds strings ("1004", "102"), but the extras compare equal to Integers, so
        // the service parses them before putting them on the tap intent.
        assertEquals(1004, tap.getSerializableExtra("notificationNewsId"));
        assertEquals(102, tap.getSerializableExtra("notificationOrgId"));

        // Notification ids are taken from the clock in seconds.
        Thread.sleep(1100);
        service.onMessageReceived(message("device-token", "1011"));
        // Three entries: the two per-message notifications plus the group summary posted once two
        // are active. Without the pause both could get the same second-based id, and the second
        // would replace the first.
        assertEquals(3, notifications.size());
        assertNotNull(notifications.getNotification("GROUP", SiaFirebaseMessagingService.TYPE_STACK));
    }

    /**
     * Every message targets organization 102, the saved one, so only the token and the news id
     * change between calls.
     */
    private static RemoteMessage message(String deviceId, String newsId) {
        Map<String, String> data = new HashMap<>();
        data.put("orgId", "102");
        data.put("newsId", newsId);
        data.put("contentTitle", "News " + newsId);
        data.put("message", "Item " + newsId);
        data.put("deviceId", deviceId);
        return new RemoteMessage("sender@fcm.googleapis.com", data);
    }
}
