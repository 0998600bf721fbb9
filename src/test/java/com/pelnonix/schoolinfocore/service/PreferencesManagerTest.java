/*
 * Checks that saved organizations and the last organization outlive a PreferencesManager instance.
 * fresh() resets singletons so that getInstance_ gives a new object, which assertNotSame confirms,
 * and that object must read back what the earlier one stored. Adding id 101 twice replaces its
 * name without a second entry, leaving two entries in the order first added. Setting the last
 * organization to 0 reads back as null.
 */
package com.pelnonix.schoolinfocore.service;

import android.app.Application;

import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

/** Saved organizations survive a new PreferencesManager: add, update by id, remove. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void savedOrganizationsRoundTripThroughANewInstance() {
        PreferencesManager first = PreferencesManager_.getInstance_(app);
        first.addOrUpdateOrganization(organization(101, "District Office"));
        first.addOrUpdateOrganization(organization(102, "High School"));
        // Same id 101 as the first add: the entry keeps first place and takes the new name, so the
        // list holds 101 "Renamed Office", then 102 "High School".
        first.addOrUpdateOrganization(organization(101, "Renamed Office"));
        first.setLastOrganization(102);

        PreferencesManager second = fresh();
        assertNotSame(first, second);
        List<SavedOrganization> saved = second.getSavedOrganizations();
        assertEquals(2, saved.size());
        assertEquals(101, saved.get(0).getId());
        assertEquals("Renamed Office", saved.get(0).getName());
        assertEquals("High School", saved.get(1).getName());
        assertEquals(Integer.valueOf(102), second.getLastOrganization());

        second.removeOrganization(101);
        // Zero is passed here, and the next instance reports null, not 0, as the last
        // organization.
        second.setLastOrganization(0);

        PreferencesManager third = fresh();
        assertEquals(1, third.getSavedOrganizations().size());
        assertEquals(102, third.getSavedOrganizations().get(0).getId());
        assertNull(third.getLastOrganization());
    }

    /**
     * A new manager has none of the earlier object's fields, so whatever it returns was read back
     * from storage.
     */
    private PreferencesManager fresh() {
        TestSupport.resetSingletons();
        return PreferencesManager_.getInstance_(app);
    }

    private static SavedOrganization organization(int id, String name) {
        SavedOrganization organization = new SavedOrganization();
        organization.setId(id);
        organization.setName(name);
        return organization;
    }
}
