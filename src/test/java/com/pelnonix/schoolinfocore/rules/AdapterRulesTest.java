/*
 * Exercises a menu adapter, a district list adapter and a cell view holder outside any activity,
 * each built on the Robolectric application after singletons are reset. The menu test loads org
 * 101's app settings from the backend as a JSON tree, replaces only menuSections and parses the
 * result back through Gson, so every other setting stays real. The district test parses a
 * hand-written organization list and reads back the adapter's row order. The cell test binds two
 * different rows into one holder and checks that nothing from the first survives. tearDown clears
 * the system properties the menu test sets.
 */
package com.pelnonix.schoolinfocore.rules;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter;
import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter_;
import com.pelnonix.schoolinfocore.adapter.MenuAdapter;
import com.pelnonix.schoolinfocore.adapter.MenuAdapter_;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupGroupHeader;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupGroupItem;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the drawer menu (invalid items and empty sections left out), of the district setup list
 * order and of a recycled list cell.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

    @After
    public void tearDown() {
        TestSupport.stopBackend();
        // These deployment properties are JVM-wide, so leaving them set would change how later
        // tests in the same run boot.
        System.clearProperty("deployment.appType");
        System.clearProperty("deployment.loginType");
    }

    /**
     * A null link leaves linkUrl out of the JSON entirely rather than writing a null value; that
     * is how the "No link" row lacks one.
     */
    private static String item(String name, String function, String link) {
        return "{\"name\":\"" + name + "\",\"systemFunction\":\"" + function + "\",\"icon\":\"slide_menu_icon\","
                + "\"localIcon\":true" + (link == null ? "" : ",\"linkUrl\":\"" + link + "\"") + "}";
    }

    @Test
    public void menuLeavesOutInvalidItemsAndEmptySections() {
        System.setProperty("deployment.appType", "STANDALONE");
        System.setProperty("deployment.loginType", "NONE");
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        Gson gson = GsonProvider.getGson();
        JsonObject settings = gson.toJsonTree(AppSettingsService_.getInstance_(app).loadAppSettings(101)).getAsJsonObject();
        // In the expected result, "Dropped" keeps neither its item with an unknown sia path nor
        // the one with a non-numeric id, so its header goes too. Under "Kept", only the Handbook
        // with a numeric documents link survives, and the plain https link and the linkless item
        // are left out.
        String sections = "[{\"header\":\"Kept\",\"menuItems\":["
                + item("Handbook", "OpenResource", "sia://documents/4002") + ","
                + item("Plain link", "OpenResource", "https://www.example.com/") + ","
                + item("No link", "Web", null) + "]},"
                + "{\"header\":\"Dropped\",\"menuItems\":["
                + item("Unknown type", "OpenResource", "sia://sponsors/1") + ","
                + item("Bad id", "OpenResource", "sia://documents/abc") + "]},"
                + "{\"header\":\"Also kept\",\"menuItems\":["
                + item("Site", "Web", "https://www.example.com/") + "]}]";
        settings.add("menuSections", new JsonParser().parse(sections));

        MenuAdapter menu = MenuAdapter_.getInstance_(app);
        menu.setupMenu(gson.fromJson(settings, AppSettings.class));
        List<String> rows = new ArrayList<>();
        // getItem returns headers as well as items, and String.valueOf turns each row into its
        // toString form so the whole menu compares as one string.
        for (int i = 0; i < menu.getCount(); i++) {
            rows.add(String.valueOf(menu.getItem(i)));
        }
        // Each kept section shows its header, then its surviving items; the emptied section leaves
        // no trace.
        assertEquals("[Kept, Handbook, Also kept, Site]", rows.toString());
    }

    /**
     * Rank and primary are written unquoted, so they parse as a number and a boolean.
     */
    private static String org(String name, String className, int rank, boolean primary) {
        return "{\"name\":\"" + name + "\",\"organizationClassName\":\"" + className
                + "\",\"organizationClassSortRank\":" + rank + ",\"primarySite\":" + primary + "}";
    }

    @Test
    public void districtListGroupsByRankThenClassNameWithPrimaryFirst() {
        TestSupport.resetSingletons();
        // The last entry has no organizationClassName key at all, while "Virtual" has an empty
        // one; the expected rows show neither gets a header.
        List<PortalAppModel> organizations = GsonProvider.getGson().fromJson("[" + String.join(",",
                org("Zed High", "High", 2, false), org("able High", "High", 2, false), org("Virtual", "", 3, false),
                org("Oak Academy", "Academies", 2, false), org("Main High", "High", 2, true),
                org("Central", "District", 1, false),
                "{\"name\":\"Online\",\"organizationClassSortRank\":1,\"primarySite\":false}") + "]",
                new TypeToken<List<PortalAppModel>>() { }.getType());
        DistrictSetupAdapter adapter = DistrictSetupAdapter_.getInstance_(RuntimeEnvironment.getApplication());
        adapter.loadOrganizations(organizations);
        // Ten rows: seven organizations plus headers for District, Academies and High.
        // loadOrganizations fills the list in the background, hence the wait on the count.
        assertTrue(TestSupport.waitFor(() -> adapter.getItemCount() == 10, 5000));

        List<String> rows = new ArrayList<>();
        for (Object row : adapter.getAdapterData()) {
            // Headers get a "#" prefix so they can be told apart from organization names in one
            // string.
            rows.add(row instanceof DistrictSetupGroupHeader ? "#" + ((DistrictSetupGroupHeader) row).getClassName()
                    : ((DistrictSetupGroupItem) row).getModel().getName());
        }
        // A group with no class name (no header) shares rank 1 with District and comes first.
        assertEquals("[Online, #District, Central, #Academies, Oak Academy, #High, Main High, able High, Zed High, Virtual]",
                rows.toString());
    }

    @Test
    public void recycledCellKeepsNothingOfItsLastRow() {
        TestSupport.resetSingletons();
        // A single holder and cell are bound twice, as a recycled row would be.
        SiaCellViewHolder holder = new SiaCellViewHolder(SiaCell_.build(RuntimeEnvironment.getApplication()));
        // The supply list row gives the right image the cart's background, padding, size and click
        // listener that the later assertions expect to be gone.
        holder.bind(GsonProvider.getGson().fromJson("{\"id\":1,\"name\":\"Grade 1\"}", SupplyList.class), null, null);
        CalendarDataNode folder = new CalendarDataNode();
        folder.setName("District Calendars");
        // Binding a calendar folder into the same holder must undo everything the supply list set.
        holder.bind(folder, null, null);
        // The folder's arrow, not the cart's coloured, padded, clickable square.
        ImageView right = holder.getSiaCell().getRightImageView();
        assertNull(right.getBackground());
        assertEquals(0, right.getPaddingLeft());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, right.getLayoutParams().width);
        assertFalse(right.hasOnClickListeners());

        // A picture bound after the arrow is not tinted like the arrow.
        SiaCell cell = holder.getSiaCell();
        // prepare, setRightImage and onBindFinished are called directly, in that order, to bind a
        // picture after the folder's arrow.
        cell.prepare();
        cell.setRightImage("http://127.0.0.1:1/logo.png", false);
        cell.onBindFinished(null);
        // A null colour filter shows the arrow's tint was not carried over to the picture.
        assertNull(right.getColorFilter());
    }
}
