/*
 * Stores and reads the app's preferences in one private SharedPreferences file. Objects pass
 * through read and write as Gson JSON, plain strings through getString and putString, and flags
 * and ints are stored directly. Keys ending in an underscore are prefixes that get an organization
 * id appended. Every change is committed with apply, and the list-changing methods are
 * synchronized so their read, change and write steps do not interleave within this singleton.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored preferences, kept in SharedPreferences (objects as Gson JSON) so they survive
 * a restart. Keys that take an organization id are kept per organization.
 */
@EBean(scope = EBean.Scope.Singleton)
public class PreferencesManager {

    /**
     * This is the SharedPreferences file name; changing it leaves every stored value behind in the
     * old file.
     */
    private static final String PREFS_NAME = "sia_preferences";
    /**
     * TypeTokens keep the element type that erasure would drop, so Gson builds SavedOrganization
     * and Integer elements instead of maps and doubles.
     */
    private static final Type SAVED_ORGS_TYPE = new TypeToken<List<SavedOrganization>>() { }.getType();
    private static final Type INT_LIST_TYPE = new TypeToken<List<Integer>>() { }.getType();

    private static final String SAVED_ORGANIZATIONS = "savedOrganizations";
    private static final String LAST_ORGANIZATION = "lastOrganization";
    private static final String LANGUAGE = "selectedLanguageGTranCode";
    private static final String LOGIN_COMPLETED = "loginCompleted";
    private static final String LOGIN_SKIPPED = "loginSkipped";
    private static final String LAST_LOGIN_NAME = "lastLoginName";
    private static final String LOGIN_PASSWORD = "loginPassword";
    private static final String AUTH_DATA = "authData";
    /**
     * This is a prefix key: the org id is appended, so org 42's card is stored under
     * studentIdCard_42.
     */
    private static final String STUDENT_ID_CARD = "studentIdCard_";
    private static final String NEWSFEED_CATEGORIES = "enabledNewsfeedCategories_";
    private static final String MY_ALERTS_ENABLED = "myAlertsEnabled_";
    private static final String FIREBASE_TOKEN = "currentFirebaseToken";
    private static final String ORG_SELECTOR_TITLE = "organizationSelectorTitle";
    private static final String ORG_SELECTOR_MENU_TITLE = "organizationSelectorMenuTitle";
    private static final String ORG_SELECTOR_MENU_ICON = "organizationSelectorMenuIcon";
    private static final String FIRST_START_COMPLETED = "firstStartCompleted_";
    private static final String OVER_18_CONFIRMED = "over18Confirmed";
    private static final String HOME_GRID_PAGE = "currentHomeGridPage";
    private static final String APP_SETTINGS = "appSettings_";

    @RootContext
    protected Context context;

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private <T> T read(String key, Type type) {
        String json = prefs().getString(key, null);
        // A missing key gives null; otherwise the stored JSON is parsed with the shared Gson into
        // the given type.
        return json == null ? null : GsonProvider.getGson().fromJson(json, type);
    }

    private void write(String key, Object value) {
        // A null value removes the key, so a later read returns null instead of parsing the JSON
        // text null.
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            // apply updates the in-memory values at once and writes the file in the background.
            prefs().edit().putString(key, GsonProvider.getGson().toJson(value)).apply();
        }
    }

    private String getString(String key) {
        return prefs().getString(key, null);
    }

    private void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    //region Organizations

    /**
     * A new mutable list on each call; empty when nothing is saved.
     */
    public synchronized List<SavedOrganization> getSavedOrganizations() {
        // Each call parses a new list, so changes to it take effect only when the list is written
        // back.
        List<SavedOrganization> organizations = read(SAVED_ORGANIZATIONS, SAVED_ORGS_TYPE);
        return organizations != null ? organizations : new ArrayList<SavedOrganization>();
    }

    /**
     * Replaces the saved organization with the same id, or appends it.
     */
    public synchronized void addOrUpdateOrganization(SavedOrganization organization) {
        // Read, change and write all happen under the lock. Example: with saved ids [3, 7], adding
        // id 7 replaces the second entry, and adding id 9 gives [3, 7, 9].
        List<SavedOrganization> organizations = getSavedOrganizations();
        boolean replaced = false;
        for (int i = 0; i < organizations.size(); i++) {
            if (organizations.get(i).getId() == organization.getId()) {
                organizations.set(i, organization);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            organizations.add(organization);
        }
        write(SAVED_ORGANIZATIONS, organizations);
    }

    /**
     * An id that is not saved writes the same list back unchanged.
     */
    public synchronized void removeOrganization(int orgId) {
        List<SavedOrganization> organizations = getSavedOrganizations();
        List<SavedOrganization> kept = new ArrayList<>();
        for (SavedOrganization organization : organizations) {
            if (organization.getId() != orgId) {
                kept.add(organization);
            }
        }
        write(SAVED_ORGANIZATIONS, kept);
    }

    /**
     * Null when no organization was chosen; 0 (stored when one is deleted) also counts as none.
     */
    public Integer getLastOrganization() {
        // getInt defaults to 0, so a missing value and a stored 0 both return null.
        int orgId = prefs().getInt(LAST_ORGANIZATION, 0);
        return orgId == 0 ? null : orgId;
    }

    public void setLastOrganization(int orgId) {
        prefs().edit().putInt(LAST_ORGANIZATION, orgId).apply();
    }

    //endregion

    //region Language

    public String getSelectedLanguageGTranCode() {
        return getString(LANGUAGE);
    }

    public void setSelectedLanguageGTranCode(String code) {
        putString(LANGUAGE, code);
    }

    //endregion

    //region Login

    public void setLoginInfo(boolean loginCompleted, boolean loginSkipped) {
        // Both flags go in one edit, so they are applied together.
        prefs().edit().putBoolean(LOGIN_COMPLETED, loginCompleted).putBoolean(LOGIN_SKIPPED, loginSkipped).apply();
    }

    public boolean isLoginCompleted() {
        return prefs().getBoolean(LOGIN_COMPLETED, false);
    }

    public boolean isLoginSkipped() {
        return prefs().getBoolean(LOGIN_SKIPPED, false);
    }

    public String getLastLoginName() {
        return getString(LAST_LOGIN_NAME);
    }

    public void setLastLoginName(String name) {
        putString(LAST_LOGIN_NAME, name);
    }

    public String getLoginPassword() {
        return getString(LOGIN_PASSWORD);
    }

    public void setLoginPassword(String password) {
        putString(LOGIN_PASSWORD, password);
    }

    public AuthData getAuthData() {
        return read(AUTH_DATA, AuthData.class);
    }

    public void setAuthData(AuthData authData) {
        write(AUTH_DATA, authData);
    }

    public void clearAuthData() {
        write(AUTH_DATA, null);
    }

    //endregion

    //region Per organization

    public StudentIdCard getStudentIdCard(int orgId) {
        return read(STUDENT_ID_CARD + orgId, StudentIdCard.class);
    }

    public void setStudentIdCard(int orgId, StudentIdCard card) {
        write(STUDENT_ID_CARD + orgId, card);
    }

    public void clearStudentIdCard(int orgId) {
        write(STUDENT_ID_CARD + orgId, null);
    }

    /**
     * Null when never stored.
     */
    public List<Integer> getEnabledNewsfeedCategories(int orgId) {
        return read(NEWSFEED_CATEGORIES + orgId, INT_LIST_TYPE);
    }

    public void setEnabledNewsfeedCategories(int orgId, List<Integer> categoryIds) {
        write(NEWSFEED_CATEGORIES + orgId, categoryIds);
    }

    public synchronized void enableNewsfeedCategory(int orgId, int categoryId) {
        List<Integer> categories = getEnabledNewsfeedCategories(orgId);
        // A list that was never stored starts empty, and an id already present is not added twice.
        // Example: with [4], enabling 4 stays [4], and enabling 9 gives [4, 9].
        if (categories == null) {
            categories = new ArrayList<>();
        }
        if (!categories.contains(categoryId)) {
            categories.add(categoryId);
        }
        setEnabledNewsfeedCategories(orgId, categories);
    }

    public synchronized void disableNewsfeedCategory(int orgId, int categoryId) {
        List<Integer> categories = getEnabledNewsfeedCategories(orgId);
        if (categories == null) {
            // With nothing stored there is nothing to disable, so nothing is written and the key
            // stays absent.
            return;
        }
        // Boxing selects remove(Object), so the id is removed by value; remove(int) would remove
        // the element at that index instead. Example: with [5, 2], disabling 2 gives [5].
        categories.remove(Integer.valueOf(categoryId));
        setEnabledNewsfeedCategories(orgId, categories);
    }

    /**
     * Alerts are on for an organization until they are turned off.
     */
    public boolean isMyAlertsEnabled(int orgId) {
        return prefs().getBoolean(MY_ALERTS_ENABLED + orgId, true);
    }

    public void setMyAlertEnabled(int orgId, boolean enabled) {
        prefs().edit().putBoolean(MY_ALERTS_ENABLED + orgId, enabled).apply();
    }

    public boolean isFirstStartCompleted(int orgId) {
        // A missing key reads as false, so a new org id starts with its first start not completed.
        return prefs().getBoolean(FIRST_START_COMPLETED + orgId, false);
    }

    public void setFirstStartCompleted(int orgId, boolean completed) {
        prefs().edit().putBoolean(FIRST_START_COMPLETED + orgId, completed).apply();
    }

    public String getAppSettingsJson(int orgId) {
        // This is a raw JSON string, stored and returned as given without parsing.
        return getString(APP_SETTINGS + orgId);
    }

    public void setAppSettingsJson(int orgId, String json) {
        putString(APP_SETTINGS + orgId, json);
    }

    //endregion

    //region Device and screens

    public String getCurrentFirebaseToken() {
        return getString(FIREBASE_TOKEN);
    }

    public void setCurrentFirebaseToken(String token) {
        putString(FIREBASE_TOKEN, token);
    }

    public String getOrganizationSelectorTitle() {
        return getString(ORG_SELECTOR_TITLE);
    }

    public void setOrganizationSelectorTitle(String title) {
        putString(ORG_SELECTOR_TITLE, title);
    }

    public String getOrganizationSelectorMenuTitle() {
        return getString(ORG_SELECTOR_MENU_TITLE);
    }

    public void setOrganizationSelectorMenuTitle(String title) {
        putString(ORG_SELECTOR_MENU_TITLE, title);
    }

    public String getOrganizationSelectorMenuIcon() {
        return getString(ORG_SELECTOR_MENU_ICON);
    }

    public void setOrganizationSelectorMenuIcon(String icon) {
        putString(ORG_SELECTOR_MENU_ICON, icon);
    }

    public boolean isOver18Confirmed() {
        return prefs().getBoolean(OVER_18_CONFIRMED, false);
    }

    public void setOver18Confirmed(boolean confirmed) {
        prefs().edit().putBoolean(OVER_18_CONFIRMED, confirmed).apply();
    }

    public void setCurrentHomeGridPage(int page) {
        prefs().edit().putInt(HOME_GRID_PAGE, page).apply();
    }

    //endregion
}
