/*
 * Declares the blocking backend calls the app makes: alerts, district and portal lookups,
 * subscriptions, settings, news, supply lists, sponsors, sign-in, registration and account
 * changes. Methods return deserialized DTOs, lists of them, or operation results; in RestClient a
 * POST may also return an operation result taken from a 4xx answer instead of throwing.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.DistrictOrganizationListItem;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.Sponsor;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.ChangePassword;
import com.pelnonix.schoolinfocore.model.dto.v2.CleverLoginParams;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleLoginParams;
import com.pelnonix.schoolinfocore.model.dto.v2.LdapLoginParams;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNodePage;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalListItem;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationParams;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.AuthData;

import java.util.List;

/**
 * The backend's REST API. Every call blocks, so callers run it off the main thread. Failures
 * surface as {@link RestException}, or {@link NetworkUnreachableException} when the server
 * cannot be reached.
 */
public interface RestInterface {

    MyAlerts getMyAlerts(int orgId);

    ApiOperationResult updateMyAlerts(int orgId, MyAlerts myAlerts);

    DistrictSetupModel getDistrictSetupModel(int siteId);

    AppTheme getAppThemeForDistrict(int siteId);

    List<DistrictOrganizationListItem> getDistrictOrganizations(int siteId);

    List<DistrictOrganizationListItem> getDistrictClassOrganizations(int siteId, int classId);

    /**
     * Portal lookups chain: ids from the countries are passed to getPortalStates, and ids from the
     * states to getPortalOrganizations.
     */
    List<PortalListItem> getPortalCountries();

    List<PortalListItem> getPortalStates(int countryId);

    List<PortalListItem> getPortalOrganizations(int stateId);

    ApiOperationResult subscribe(int orgId, Subscription subscription);

    AppSettings getAppSettings(int orgId);

    /** One page of news, 1-based, ten items a page. */
    NewsDataNodePage getNewsPage(int orgId, int page);

    List<SupplyList> getSupplyLists(int orgId);

    /**
     * Tracking calls carry no data beyond the ids in the path; RestClient posts an empty JSON
     * object for them, as for sponsorHit.
     */
    ApiOperationResult trackBuySupplyList(int orgId, int supplyListId);

    Sponsor getRandomSponsor(int orgId);

    ApiOperationResult sponsorHit(int orgId, int sponsorId);

    /**
     * Sign-in and registration wrap AuthData in an operation result; RestClient sends the stored
     * AuthData's access token as a bearer header on later calls.
     */
    GenericApiOperationResult<AuthData> ldapLogin(LdapLoginParams params);

    GenericApiOperationResult<AuthData> cleverLogin(CleverLoginParams params);

    GenericApiOperationResult<AuthData> googleLogin(GoogleLoginParams params);

    GenericApiOperationResult<AuthData> register(RegistrationParams params);

    ApiOperationResult changePassword(ChangePassword changePassword);

    ApiOperationResult resetPassword(String email);

    /**
     * Takes no id: RestClient identifies the account only through the bearer token it attaches.
     */
    UserProfileModel getUserProfile();

    ApiOperationResult updateRole(int orgId, int roleId);
}
