/*
 * Entry screen with no layout that decides where the app goes at launch. After injection it fills
 * in a default language, loads the deployment settings and, unless already confirmed or turned
 * off, asks an over-18 question. Then start() routes by notification extras first and otherwise by
 * the deployment's app type: to the main flow, the login screen, the organization selector or a
 * district setup screen. The district setup path fetches a model on a background thread and hands
 * it back on the UI thread. Before the main flow starts, the REST service is pointed at the chosen
 * organization's saved alternate base URL when one exists.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.FeatureChecker;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictSavedOrganizationService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreloadedContentService;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

@EActivity
public class StarterActivity extends Activity {
    /**
     * Static flag set to true whenever an instance is created; nothing in this class reads it
     * back.
     */
    public static boolean initialized = false;

    /**
     * Kept so onDestroy can dismiss it; stays null when the question is skipped.
     */
    private AlertDialog over18Dialog;

    /**
     * Filled from the launching intent. A non-null, non-zero value makes start() go straight to
     * the main flow for that organization and skips the app-type routing.
     */
    @Extra
    protected Integer notificationOrgId;

    @Extra
    protected Integer notificationNewsId;

    @Extra
    protected Integer notificationSpecialId;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected DistrictSavedOrganizationService districtSavedOrganizationService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected RestService restService;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected PreloadedContentService preloadedContentService;

    @Bean
    protected StartupService startupService;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialized = true;

        // Hides the status bar, and the action bar is hidden below, so the launch screen covers
        // the whole window.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        createNotificationChannel();
    }
    /**
     *  On API 26 and above, create the news notification channel.
     */
    private void createNotificationChannel() {
        // Notification channels exist only from API 26 on. Creating a channel again with the same
        // ID does not add a second one, so this can run on every launch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager == null)
                return;

            CharSequence name = getString(R.string.News);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("newschannel", name, importance);
            channel.enableLights(true);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs once the beans and extras are set, which is before onCreate's body runs. The order
     * matters: the language is settled and the deployment configuration loaded before the dialog
     * check, because start() reads the app type, login type and org ID from that configuration.
     */
    @AfterInject protected void afterInject() {
        setupLocale();
        deploymentConfiguration.setupDeploymentConfiguration(this, true);
        showOver18DialogIfNeeded();
    }

    private void setupLocale() {
        // Only runs while no language is stored, so an earlier choice is never replaced. Example:
        // a device language of fr that LanguageModel supports stores fr; an unsupported one stores
        // en.
        if (preferencesManager.getSelectedLanguageGTranCode() == null) {
            // Use the device language if it is supported, otherwise fall back to English.
            String languageCode = Locale.getDefault().getLanguage();
            if (LanguageModel.isSupported(this, languageCode)) {
                preferencesManager.setSelectedLanguageGTranCode(languageCode);
            } else {
                preferencesManager.setSelectedLanguageGTranCode("en");
            }
        }
    }

    private void showOver18DialogIfNeeded() {
        // Skips the question and goes straight to start() when it was answered yes before or the
        // feature check turns it off.
        if (preferencesManager.isOver18Confirmed() || !FeatureChecker.showOver18Dialog(this)) {
            start();
            return;
        }

        over18Dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.siaAlertDialog))
                .setTitle(getString(R.string.welcome))
                .setMessage(getString(R.string.over_18_question))
                .setPositiveButton(getString(R.string.over_18), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        // Persisted so the next launch takes the early return above.
                        preferencesManager.setOver18Confirmed(true);
                        dialogInterface.dismiss();
                        start();
                    }
                })
                .setNegativeButton(getString(R.string.under_18), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Answering under 18 closes this screen without routing anywhere.
                        finish();
                    }
                })
                .create();

        // Not cancelable, so back or an outside tap cannot close it without one of the two
        // answers, which would leave the screen with no route taken.
        over18Dialog.setCancelable(false);
        over18Dialog.show();
    }

    private void startMainActivity(int orgId, Integer newsId, Integer specialContentId) {
        // The REST service is pointed at the organization's saved base URL before the startup
        // service runs; newsId and specialContentId may be null.
        setupRestServiceWithSavedBaseUrl(orgId);
        startupService.start(orgId, newsId, specialContentId);
    }

    private void startLoginActivity() {
        Intent intent = LoginActivity_.intent(this).get();
        // NEW_TASK with CLEAR_TASK clears the existing task, so pressing back from login does not
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void startOrganizationSelectorActivity() {
        int orgId = deploymentConfiguration.getOrgId();

        // A configured org ID above zero wins; zero or less falls back to the last used
        // organization in the overload below.
        if (orgId > 0) {
            startOrganizationSelectorActivity(orgId);
        } else {
            startOrganizationSelectorActivity(null);
        }
    }

    // right now, this is only called from startMainActivity and startOrganizationSelectorActivity,
    // but if you're ever writing an activity where this is the first on running, this needs to be
    // called first
    private void setupRestServiceWithSavedBaseUrl(int orgId) {
        // Stops at the first saved organization whose id matches. With no match, or with a match
        // whose alternate URL is null or empty, the REST service keeps its current base URL.
        List<SavedOrganization> savedOrganizations = preferencesManager.getSavedOrganizations();
        for (SavedOrganization savedOrganization : savedOrganizations) {
            if (savedOrganization.getId() == orgId) {
                String savedUrl = savedOrganization.getAlternateBaseUrl();
                if (!StringUtils.isNullOrEmpty(savedUrl)) {
                    restService.setupInstance(savedUrl);
                }
                break;
            }
        }
    }

    private void startOrganizationSelectorActivity(Integer orgId) {
        // Example: a configured org of 0 and a last organization of 7 give orgId 7. That org is
        // marked as the saved organization and opened in the main flow.
        if (orgId == null) {
            orgId = preferencesManager.getLastOrganization();
        }

        // if we still don't have an orgId, the last organization must be null, which means
        // no organization has ever been selected before.
        if (orgId != null) {
            setupRestServiceWithSavedBaseUrl(orgId);
            districtSavedOrganizationService.setSavedOrganization(orgId);
            startMainActivity(orgId, null, null);
        } else {
            // Opens the selector when there is no organization to restore.
            Intent intent = OrganizationSelectorActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void start() {
        // Notification extras take priority over app type. Example: notificationOrgId 5 with
        // notificationNewsId 12 opens the main flow for org 5 at news item 12.
        if (notificationOrgId != null && notificationOrgId != 0) {
            startMainActivity(notificationOrgId, notificationNewsId, notificationSpecialId);
        } else {

            switch (deploymentConfiguration.getAppType()) {
                case PORTAL:
                    // Portal apps preload bundled content and then resolve an organization.
                    preloadedContentService.loadContent();
                    startOrganizationSelectorActivity();
                    break;

                case STANDALONE:
                    // Login is shown only when it is required and has been neither completed nor
                    // skipped. Otherwise the configured org opens directly with any notification
                    // news or special IDs.
                    if (deploymentConfiguration.getLoginType() == DeploymentConfiguration.LoginType.REQUIRED && !preferencesManager.isLoginCompleted() && !preferencesManager.isLoginSkipped()) {
                        preloadedContentService.loadContent();
                        startLoginActivity();
                    } else {
                        startMainActivity(deploymentConfiguration.getOrgId(), notificationNewsId, notificationSpecialId);
                    }
                    break;

                case MULTI_SITE:
                    if (deploymentConfiguration.getLoginType() == DeploymentConfiguration.LoginType.REQUIRED && !preferencesManager.isLoginCompleted() && !preferencesManager.isLoginSkipped()) {
                        preloadedContentService.loadContent();
                        startLoginActivity();
                    } else if (deploymentConfiguration.getOrgId() == 0 && preferencesManager.getSavedOrganizations().size() == 0) {
                        getDistrictSetupModel();
                    } else {
                        startOrganizationSelectorActivity();
                    }
                    break;

                // Other app types take no route and leave this screen as it is.
                default:
                    break;
            }
        }
    }

    /**
     * Runs off the UI thread. The REST service is pointed at the deployment base URL before
     * fetching by site ID, and the three selector labels from the district model are stored in
     * preferences. Any exception is printed and whatever the model variable holds at that point is
     * passed on, which is null if the fetch itself failed.
     */
    @Background
    protected void getDistrictSetupModel() {
        DistrictSetupModel districtSetupModel = null;
        try {
            restService.setupInstance(deploymentConfiguration.getBaseUrl());
            districtSetupModel = restService.instance().getDistrictSetupModel(deploymentConfiguration.getSiteId());
            preferencesManager.setOrganizationSelectorTitle(districtSetupModel.getDistrictModel().getOrgSelectorTitle());
            preferencesManager.setOrganizationSelectorMenuTitle(districtSetupModel.getDistrictModel().getOrgSelectorItemTitle());
            preferencesManager.setOrganizationSelectorMenuIcon(districtSetupModel.getDistrictModel().getOrgSelectorItemIcon());
        } catch (Exception e) {
            e.printStackTrace();
        }
        onDistrictSetupModelReady(districtSetupModel);
    }

    @UiThread
    protected void onDistrictSetupModelReady(DistrictSetupModel model) {
        // Quick setup receives the whole model serialized to JSON as an extra. A null model or
        // disabled quick setup falls back to organization resolution.
        if (model != null && model.isEnableQuickSetup()) {
            String districtSetupModelJson = GsonProvider.getGson().toJson(model);

            Intent intent = DistrictSetupActivity_.intent(this).districtSetupModelJson(districtSetupModelJson).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            startOrganizationSelectorActivity();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // Dismissed so the dialog window is not left attached to a destroyed activity.
        if (over18Dialog != null) {
            over18Dialog.dismiss();
        }
    }
}
