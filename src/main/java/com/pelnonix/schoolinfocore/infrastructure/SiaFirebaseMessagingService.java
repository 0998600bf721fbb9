/*
 * Handles incoming Firebase Cloud Messaging data messages. It reads the org id, news id, special
 * id, title, text and target device id from the payload, makes sure the deployment configuration
 * is set up, and decides whether the message may be shown. If it may, the service refreshes the
 * cached news, posts an event on the bus, shows one notification and, on API 23 and above, a group
 * summary when two or more notifications are active. Individual notifications and the summary
 * share the DEFAULT_GROUP tag and group. The summary always uses the fixed id TYPE_STACK, so each
 * new summary replaces the old one. Tapping either kind opens the starter activity with the ids as
 * extras.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.event.NewsNotificationReceivedEvent;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentRestClient;
import com.pelnonix.schoolinfocore.service.ContentRestClient_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.util.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SiaFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessaging";

    /**
     * Used both as the notify tag and as the group key, which ties the summary to the individual
     * notifications.
     */
    private static final String DEFAULT_GROUP = "GROUP";
    /**
     * The fixed id for the summary; sendStackNotificationIfNeeded also uses it to leave the old
     * summary out of the count.
     */
    public static final int TYPE_STACK = -1000;

    /**
     * Fetched lazily by getNotificationManager and cached for the life of this service instance.
     */
    private NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FCM Message Received From: " + remoteMessage.getFrom());

        Integer orgId = null;
        Integer newsId = null;
        String contentTitle = null;
        String messageText = null;
        Integer specialId = null;
        String receiverDeviceId = null;
        // Only the data payload is read; with empty data every value stays null and
        // canShowNotification rejects the message.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            orgId = MapUtils.getInteger(data, "orgId");
            newsId = MapUtils.getInteger(data,"newsId");
            specialId = MapUtils.getInteger(data,"special");
            contentTitle = MapUtils.getString(data,"contentTitle");
            messageText = MapUtils.getString(data,"message");
            receiverDeviceId = MapUtils.getString(data,"deviceId");
        }

        DeploymentConfiguration deploymentConfiguration = DeploymentConfiguration_.getInstance_(getApplicationContext());
        // Runs setup if it has not been done yet, because canShowNotification reads the org id
        // from this configuration.
        if (!deploymentConfiguration.isSetupCompleted()) {
            deploymentConfiguration.setupDeploymentConfiguration(getApplicationContext(), true);
        }

        if (canShowNotification(orgId, receiverDeviceId, deploymentConfiguration)) {

            // The steps run in this order: news cache refresh, bus event, single notification,
            // then the summary check.
            refreshNews(orgId, newsId);
            Bus.post(new NewsNotificationReceivedEvent());
            // orgId is unboxed to int here; canShowNotification has already made sure it is not
            // null.
            sendNotification(orgId, contentTitle, messageText, newsId, specialId, deploymentConfiguration);
            sendStackNotificationIfNeeded(messageText, orgId, newsId, specialId);
        } else {
            Log.d(TAG, "Cannot show notification");
        }
    }

    private void refreshNews(Integer orgId, Integer newsId) {
        // newsId only decides whether a refresh happens; the request itself passes just the org id
        // and the NEWS type.
        if (orgId == null || newsId == null) {
            return;
        }

        try {
            ContentRestClient client = ContentRestClient_.getInstance_(getApplicationContext());
            JsonObject response = client.getContent(orgId, null, ContentCacheType.NEWS);
            if (response != null) {
                Log.i(TAG, "News response: " + response.toString());
                ContentRepository_.getInstance_(getApplicationContext()).saveOrUpdateContentCache(ContentCacheType.NEWS, response.toString());
            } else {
                Log.i(TAG, "No response");
            }
        } catch (Exception ex) {
            // Errors are logged and swallowed, so a failed refresh still lets the notification
            // show.
            ex.printStackTrace();
            Log.e(TAG, "Error occurred during fetching news", ex);
        }
    }

    private boolean canShowNotification(Integer orgId, String receiverDeviceId, DeploymentConfiguration deploymentConfiguration) {
        // The checks run in order: both ids must be present, the device id must equal the stored
        // Firebase token, alerts must be enabled for the org, and the org must be this
        // deployment's org or one of the saved organizations.
        if (receiverDeviceId == null || orgId == null) {
            return false;
        }

        PreferencesManager preferencesManager = PreferencesManager_.getInstance_(getApplicationContext());

        String currentDeviceId = preferencesManager.getCurrentFirebaseToken();
        // receiverDeviceId is known to be non-null, so calling equals on it is safe even when no
        // token is stored; in that case the result is false.
        if (!receiverDeviceId.equals(currentDeviceId)) {
            return false;
        }

        if (!preferencesManager.isMyAlertsEnabled(orgId)) {
            return false;
        }

        if (deploymentConfiguration.getOrgId() == orgId) {
            return true;
        }

        List<SavedOrganization> myOrganizations = preferencesManager.getSavedOrganizations();
        for (SavedOrganization savedOrganization : myOrganizations) {
            if (savedOrganization.getId() == orgId) {
                return true;
            }
        }

        return false;
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    private void sendNotification(int orgId, String contentTitle, String messageText, Integer newsId, Integer specialId, DeploymentConfiguration deploymentConfiguration) {
        Log.d(TAG, "Building notification");
        NotificationManager notificationManager = getNotificationManager();

        Intent intent = StarterActivity_.intent(this)
                .notificationOrgId(orgId)
                .notificationNewsId(newsId)
                .notificationSpecialId(specialId)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .get();

        // The request code is the current time in seconds. Two requests in the same second share a
        // code, so FLAG_UPDATE_CURRENT writes the newer extras into the existing PendingIntent.
        int requestID = (int) (System.currentTimeMillis() / 1000);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        try
        {
            String packageName = getPackageName();
            PackageManager pm = getPackageManager();
            // The app's own ApplicationInfo is read only for its launcher icon. If the lookup
            // throws, the catch below logs it and no notification is shown.
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            NotificationCompat.Builder notificationBuilder = getNotificationBuilder();
            notificationBuilder.setSmallIcon(ai.icon)
                    .setLargeIcon(getLargeIcon(ai))
                    .setContentTitle(contentTitle)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                    .setContentText(messageText)
                    .setGroup(DEFAULT_GROUP)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);

            Notification defaultNotification = notificationBuilder.build();
            // After building, the auto-cancel flag is set again and the sound, lights and
            // vibration defaults are added.
            defaultNotification.flags = defaultNotification.flags | Notification.FLAG_AUTO_CANCEL;
            defaultNotification.defaults |= Notification.DEFAULT_SOUND;
            defaultNotification.defaults |= Notification.DEFAULT_LIGHTS;
            defaultNotification.defaults |= Notification.DEFAULT_VIBRATE;

            if (notificationManager != null) {
                // The notify id is the time in seconds, so a second message within the same second
                // replaces the first under the shared tag.
                notificationManager.notify(DEFAULT_GROUP, (int) (System.currentTimeMillis() / 1000), defaultNotification);
                Log.d(TAG, "Showing notification");
            } else {
                Log.d(TAG, "Unable to Show Notification. Notification manager is null");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "Unexpected error", ex);
        }
    }

    private Bitmap getLargeIcon(ApplicationInfo ai) {
        Resources res = getResources();
        // Scales the launcher icon to the platform's large-icon size; the icon drawable must be a
        // BitmapDrawable for the cast to succeed.
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        Bitmap iconBitmap = ((BitmapDrawable)ContextCompat.getDrawable(this, ai.icon)).getBitmap();
        return Bitmap.createScaledBitmap(iconBitmap, width, height, false);
    }

    private void sendStackNotificationIfNeeded(String messageText, int orgId, Integer newsId, Integer specialId) {
        // Listing active notifications needs API 23, so older versions never get a summary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<StatusBarNotification> activeNotifications = new ArrayList<>();

            for (StatusBarNotification statusBarNotification : getNotificationManager().getActiveNotifications()) {
                // Leaves out the previous summary, so it is neither counted nor listed as a line.
                if (statusBarNotification.getId() != TYPE_STACK) {
                    activeNotifications.add(statusBarNotification);
                }
            }

            // A summary appears only with at least two individual notifications; for example,
            // after the first message there is one and nothing is added.
            if (activeNotifications.size() > 1 ) {
                NotificationCompat.Builder notificationBuilder = getNotificationBuilder();
                // The summary's title is the text of the newest message, not a fixed heading.
                notificationBuilder.setContentTitle(messageText).setContentText("New notifications");

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                for (StatusBarNotification statusBarNotification : activeNotifications) {
                    // Each notification's content title becomes an inbox line.
                    Object messageTitleObject = statusBarNotification.getNotification().extras.get(Notification.EXTRA_TITLE);
                    if (messageTitleObject != null) {
                        inboxStyle.addLine((String)messageTitleObject);
                    }
                }

                inboxStyle.setSummaryText("New notifications");
                notificationBuilder.setStyle(inboxStyle);

                String packageName = getPackageName();
                PackageManager pm = getPackageManager();
                // If the lookup fails, the summary is still built but without icons.
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (ai != null) {
                    notificationBuilder.setSmallIcon(ai.icon);
                    notificationBuilder.setLargeIcon(getLargeIcon(ai));
                }

                notificationBuilder.setGroup(DEFAULT_GROUP)
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

                PendingIntent pendingIntent = buildPendingIntent(orgId, newsId, specialId);
                notificationBuilder.setContentIntent(pendingIntent);

                Notification stackNotification = notificationBuilder.build();
                // Replaces the defaults rather than adding to them, turning on all default alerts.
                stackNotification.defaults = Notification.DEFAULT_ALL;
                getNotificationManager().notify(DEFAULT_GROUP, TYPE_STACK, stackNotification);
            }
        }
    }

    /**
     * Builds the same intent as sendNotification, so tapping the summary opens the newest
     * message's target.
     */
    private PendingIntent buildPendingIntent(int orgId, Integer newsId, Integer specialId) {
        Intent intent = StarterActivity_.intent(this)
                .notificationOrgId(orgId)
                .notificationNewsId(newsId)
                .notificationSpecialId(specialId)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .get();
        int requestID = (int) (System.currentTimeMillis() / 1000);
        return PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private NotificationCompat.Builder getNotificationBuilder() {
        NotificationCompat.Builder notificationBuilder;
        // From API 26 the builder is given the channel id "newschannel"; older versions use the
        // builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, "newschannel");
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        return notificationBuilder;
    }
}
