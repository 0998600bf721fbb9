/*
 * Exercises the REST client against the local backend that setUp starts after resetting
 * singletons; tearDown stops it. The tests cover a district's organization list with a nested
 * class, an LDAP login rejected with the server's message, and a password login whose stored auth
 * data lets the authorized profile call succeed. The last test checks the exception thrown once
 * the server is gone.
 */
package com.pelnonix.schoolinfocore.service;

import android.app.Application;

import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.model.dto.DistrictOrganizationListItem;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.LdapLoginParams;
import com.pelnonix.schoolinfocore.model.local.AuthData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The REST client against the backend stand-in: a success, a failed result, an unreachable server. */
@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    @Test
    public void districtOrganizationsIncludeAClassWithNestedOrganizations() {
        RestInterface rest = RestService_.getInstance_(app).instance();
        List<DistrictOrganizationListItem> items = rest.getDistrictOrganizations(1);
        // District 1 gives three items, and the third is a class, not an organization; its id
        // feeds a second call that returns the class's two organizations.
        assertEquals(3, items.size());
        DistrictOrganizationListItem organizationClass = items.get(2);
        assertFalse(organizationClass.isOrganization());
        assertEquals(2, rest.getDistrictClassOrganizations(1, organizationClass.getId()).size());
    }

    @Test
    public void failedLdapLoginReturnsTheServersMessage() {
        GenericApiOperationResult<AuthData> result = RestService_.getInstance_(app).instance()
                .ldapLogin(new LdapLoginParams(102, 1, "parent@example.com", "wrong", "device"));
        // A wrong password comes back as a result with success false and the server's message, not
        // as an exception.
        assertFalse(result.isSuccess());
        assertEquals("The user name or password is incorrect.", result.getMessage());
    }

    @Test
    public void loginStoresAuthDataUsedForAuthorizedCalls() {
        LoginService loginService = LoginService_.getInstance_(app);
        // Through LoginService the same message arrives as the login error's error_description.
        // With "secret1" the login succeeds, the name is kept in preferences, and the profile call
        // that needs authorization returns a profile.
        assertEquals("The user name or password is incorrect.",
                loginService.login("parent@example.com", "wrong").getLoginError().getError_description());
        assertTrue(loginService.login("parent@example.com", "secret1").isSuccess());
        assertEquals("parent@example.com", PreferencesManager_.getInstance_(app).getLastLoginName());
        assertNotNull(UserProfileService_.getInstance_(app).getUserProfile());
    }

    @Test(expected = NetworkUnreachableException.class)
    public void unreachableServerThrowsNetworkUnreachable() {
        RestService restService = RestService_.getInstance_(app);
        // The RestService is obtained while the backend still runs; stopping it first makes the
        // next call fail on the connection, which surfaces as NetworkUnreachableException.
        // tearDown then calls stopBackend a second time.
        TestSupport.stopBackend();
        restService.instance().getAppSettings(101);
    }
}
