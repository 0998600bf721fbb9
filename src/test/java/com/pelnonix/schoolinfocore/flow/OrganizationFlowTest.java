/*
 * Robolectric tests of the organization screens against the backend started by boot. They cover
 * the selector's sorted list and delete with unsubscribe, adding an organization through a
 * district's nested list and its role dialog, and district quick setup. Each test boots a
 * multi-site variant and marks the starter initialized before building an activity. It then drives
 * views with clicks and polls with await for results that arrive later. names turns a
 * GenericAdapter's items into display strings, and subscribed looks for a device token in the
 * backend's stored subscriptions.
 */
package com.pelnonix.schoolinfocore.flow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.AddOrganizationActivity;
import com.pelnonix.schoolinfocore.activity.AddOrganizationActivity_;
import com.pelnonix.schoolinfocore.activity.DistrictSetupActivity;
import com.pelnonix.schoolinfocore.activity.DistrictSetupActivity_;
import com.pelnonix.schoolinfocore.activity.OrganizationSelectorActivity;
import com.pelnonix.schoolinfocore.activity.OrganizationSelectorActivity_;
import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter;
import com.pelnonix.schoolinfocore.adapter.GenericAdapter;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupGroupItem;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.LoginService_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.pelnonix.schoolinfocore.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The organization selector, adding an organization with its role check, and district quick setup. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationFlowTest extends FlowTestBase {

    /**
     * Organizations are shown by name and any other item by toString, so a group row such as
     * Elementary Schools appears by its text; the cast fails if the list has another adapter type.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : ((GenericAdapter<?>) list.getAdapter()).getItems()) {
            names.add(item instanceof SavedOrganization ? ((SavedOrganization) item).getName() : item.toString());
        }
        return names;
    }

    private boolean subscribed(int orgId, String token) {
        // Subscriptions are keyed by the organization id as a string; a missing key counts as not
        // subscribed, and the token is matched as a substring of that entry's JSON text.
        JsonElement devices = TestSupport.backend().data().getAsJsonObject("subscriptions").get(String.valueOf(orgId));
        return devices != null && devices.toString().contains(token);
    }

    @Test
    public void selectorListsSortedAndDeleteUnsubscribes() {
        boot("MULTI_SITE", "NONE", 0);
        starterInitialized();
        saveOrganization(103, "Maple Elementary");
        saveOrganization(101, "Lakeside District Office");
        saveOrganization(102, "Lakeside High School");
        String token = FirebaseTokenService_.getInstance_(app).getToken();
        Subscription subscription = new Subscription();
        subscription.setDeviceId(token);
        subscription.setSubscribe(true);
        // The subscription is made directly through the REST client, so deleting organization 103
        // later has a subscription to remove.
        RestService_.getInstance_(app).instance().subscribe(103, subscription);
        assertTrue(subscribed(103, token));

        OrganizationSelectorActivity activity = Robolectric.buildActivity(OrganizationSelectorActivity_.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.organizationsList);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        // The organizations were saved as 103, 101, 102 but must be listed sorted by name.
        assertEquals("[Lakeside District Office, Lakeside High School, Maple Elementary]", names(list).toString());

        // Position 2 is Maple Elementary, id 103, the subscribed one; its view holder must exist
        // before the long click.
        assertTrue(await(() -> list.findViewHolderForAdapterPosition(2) != null));
        // Unreachable server: a message, the progress hidden and the list still taking taps.
        RestService_.getInstance_(app).setupInstance("http://127.0.0.1:1");
        // The long click opens a confirmation; confirming while the server cannot be reached must
        // leave all three organizations saved.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        AlertDialog failing = ShadowAlertDialog.getLatestAlertDialog();
        failing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(await(() -> activity.findViewById(R.id.orgSelectorProgress).getVisibility() == View.GONE));
        assertEquals(3, prefs().getSavedOrganizations().size());
        // Pointing the client back at the backend lets the second attempt succeed.
        RestService_.getInstance_(app).setupInstance(TestSupport.backend().baseUrl());

        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog object shows that the second long click opened a new confirmation
        // rather than the earlier one being read again.
        assertNotSame(failing, confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful delete removes 103 from preferences, removes the token from the backend's
        // subscriptions and shrinks the list to two rows.
        assertTrue(await(() -> prefs().getSavedOrganizations().size() == 2));
        assertFalse(subscribed(103, token));
        assertTrue(await(() -> list.getAdapter().getItemCount() == 2));
    }

    /**
     * Polls until the fragment in addOrganizationContainer exists, has a view, and its
     * genericRecyclerView holds exactly count items, then returns that list. Matching the count
     * tells the top list and the nested list apart, since both use the same view id.
     */
    private RecyclerView districtList(AddOrganizationActivity activity, int count) {
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(await(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.addOrganizationContainer);
            list[0] = fragment == null || fragment.getView() == null ? null
                    : (RecyclerView) fragment.getView().findViewById(R.id.genericRecyclerView);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count;
        }));
        return list[0];
    }

    @Test
    public void addOrganizationThroughAClassWithTheRoleCheck() {
        boot("MULTI_SITE", "OPTIONAL", 0);
        starterInitialized();
        // The student is signed in first, so the role chosen later is stored for this user on the
        // backend.
        assertTrue(LoginService_.getInstance_(app).login("student@example.com", "secret2").isSuccess());
        // Settings of another organization are stored; the screen takes on the district's theme.
        AppSettingsService_.getInstance_(app).loadAppSettings(103);
        AddOrganizationActivity activity = Robolectric.buildActivity(AddOrganizationActivity_.class).setup().get();
        RecyclerView top = districtList(activity, 3);
        assertEquals("[Lakeside District Office, Lakeside High School, Elementary Schools]", names(top).toString());
        // The cast requires the toolbar background to be a ColorDrawable, and the colour is
        // compared as an opaque ARGB int.
        assertEquals(0xFF1565C0, ((ColorDrawable) activity.findViewById(R.id.addOrgToolbar).getBackground()).getColor());

        // Row 2 is the Elementary Schools group; clicking it pushes a nested fragment as the first
        // back stack entry.
        clickRow(top, 2);
        assertTrue(await(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1));
        RecyclerView nested = districtList(activity, 2);
        assertEquals("[Maple Elementary, Oak Elementary]", names(nested).toString());

        // Recreated from its arguments, as after a rotation, the class list stays nested.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.addOrganizationContainer);
        // The new fragment gets the same class and a copy of the shown fragment's arguments but no
        // saved state, and it is pushed as a second back stack entry, so the nested list must
        // rebuild from the arguments alone.
        activity.openFragment(Fragment.instantiate(activity, shown.getClass().getName(), new Bundle(shown.getArguments())), true, "Recreated");
        assertTrue(await(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 2));
        nested = districtList(activity, 2);
        assertEquals("[Maple Elementary, Oak Elementary]", names(nested).toString());

        // Row 0 is Maple Elementary; clicking it opens a MaterialDialog of roles instead of adding
        // the organization at once.
        clickRow(nested, 0);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        MaterialDialog roles = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("[Parent, Student]", roles.getItems().toString());
        // Item 1 is Student. The backend must then hold roleId 2 for organization 103, the
        // organization must be saved first in preferences, the main screen must open for it and
        // the device token must become subscribed.
        clickRow(roles.getRecyclerView(), 1);
        assertStartsMain(103);
        assertTrue(TestSupport.backend().data().get("users").toString().contains("{\"orgId\":103,\"roleId\":2}"));
        assertEquals(103, prefs().getSavedOrganizations().get(0).getId());
        String token = FirebaseTokenService_.getInstance_(app).getToken();
        assertTrue(await(() -> subscribed(103, token)));
    }

    private DistrictSetupActivity openOrganizationSelector(String modelJson) {
        // The model JSON goes in as an extra; the activity then taps the set-up-now container and
        // waits until the organization list has rows and row 0 is bound.
        Intent intent = DistrictSetupActivity_.intent(app).districtSetupModelJson(modelJson).get();
        DistrictSetupActivity activity = Robolectric.buildActivity(DistrictSetupActivity_.class, intent).setup().get();
        assertTrue(await(() -> activity.findViewById(R.id.districtSetupNowContainer) != null));
        activity.findViewById(R.id.districtSetupNowContainer).performClick();
        assertTrue(await(() -> {
            RecyclerView list = activity.findViewById(R.id.districtOrgList);
            return list != null && list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null;
        }));
        return activity;
    }

    @Test
    public void districtQuickSetup() {
        boot("MULTI_SITE", "NONE", 0);
        starterInitialized();
        // District 1's setup model is fetched through the REST client and turned into a
        // JsonObject, so copies of it can be edited.
        JsonObject model = GsonProvider.getGson().toJsonTree(
                RestService_.getInstance_(app).instance().getDistrictSetupModel(1)).getAsJsonObject();

        // deepCopy leaves model untouched for the second half of the test.
        JsonObject noPrimary = model.deepCopy();
        for (JsonElement organization : noPrimary.getAsJsonObject("districtModel").getAsJsonArray("organizations")) {
            organization.getAsJsonObject().addProperty("primarySite", false);
        }
        // A district whose theme request fails still opens, in the default theme.
        noPrimary.getAsJsonObject("districtModel").addProperty("id", 999);
        // With every primarySite false, Go must refuse with a toast, leave the activity open and
        // start nothing.
        DistrictSetupActivity none = openOrganizationSelector(noPrimary.toString());
        none.findViewById(R.id.districtOrgSelectorGo).performClick();
        assertEquals("Select at least one school", ShadowToast.getTextOfLatestToast());
        assertFalse(none.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        DistrictSetupActivity activity = openOrganizationSelector(model.toString());
        RecyclerView list = activity.findViewById(R.id.districtOrgList);
        List<?> rows = ((DistrictSetupAdapter) list.getAdapter()).getAdapterData();
        // Group and other rows share positions in the adapter data, so the high school's row index
        // is searched for; it stays -1 if not found, and clickRow then fails its wait.
        int highSchool = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof DistrictSetupGroupItem
                    && "Lakeside High School".equals(((DistrictSetupGroupItem) rows.get(i)).getModel().getName())) {
                highSchool = i;
            }
        }
        // After the high school is tapped, Go must save exactly 101 and 102 and open main for 101;
        // the saved list is checked with contains, so its order does not matter.
        clickRow(list, highSchool);
        activity.findViewById(R.id.districtOrgSelectorGo).performClick();
        assertStartsMain(101);
        List<Integer> saved = new ArrayList<>();
        for (SavedOrganization organization : prefs().getSavedOrganizations()) {
            saved.add(organization.getId());
        }
        assertTrue(saved.contains(101) && saved.contains(102));
        assertEquals(2, saved.size());
    }
}
