/*
 * Implements each RestInterface call as a blocking OkHttp request against one base URL, with Gson
 * from GsonProvider turning bodies into typed results. Endpoint methods build a path and go
 * through get or post; these build the request in newRequest, which attaches the stored access
 * token, then execute and decode it in read. read turns transport failures into
 * NetworkUnreachableException and unusable answers into RestException, posts
 * RefreshTokenExpiredEvent on a 401 to an authorized request, and lets POSTs return an operation
 * result parsed from a 4xx body. getJson and postForm serve package callers that want raw JSON, or
 * status and body without interpretation.
 */
package com.pelnonix.schoolinfocore.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pelnonix.schoolinfocore.event.RefreshTokenExpiredEvent;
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
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * {@link RestInterface} over OkHttp against one base URL, JSON through {@link GsonProvider}.
 * A 4xx answer that carries an operation result is returned as that result; other failures throw.
 */
class RestClient implements RestInterface {

    /**
     * UTF-8 JSON content type for every request made through post; postForm sends form encoding
     * instead.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client shared by all instances, so connections are pooled across calls; a connect over
     * 15 seconds or a read over 30 seconds ends in an IOException, which call reports as
     * NetworkUnreachableException.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private static final Type OPERATION_RESULT = ApiOperationResult.class;
    /**
     * Gson needs these TypeTokens to keep generic arguments; with a plain List class the elements
     * would not be read as the DTO types.
     */
    private static final Type AUTH_RESULT = new TypeToken<GenericApiOperationResult<AuthData>>() { }.getType();
    private static final Type DISTRICT_ORGS = new TypeToken<List<DistrictOrganizationListItem>>() { }.getType();
    private static final Type PORTAL_ITEMS = new TypeToken<List<PortalListItem>>() { }.getType();
    private static final Type SUPPLY_LISTS = new TypeToken<List<SupplyList>>() { }.getType();

    private final String baseUrl;
    private final PreferencesManager preferencesManager;

    RestClient(String baseUrl, PreferencesManager preferencesManager) {
        // One trailing slash is stripped because every path starts with "/": a base ending in "/"
        // plus "/api/register" would otherwise hold a double slash. Only one is removed, and a
        // null base URL throws here.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        // May be null, in which case newRequest sends no Authorization header.
        this.preferencesManager = preferencesManager;
    }

    /** Status code and body text of a call whose status the caller interprets itself. */
    static final class RawResponse {
        final int code;
        final String body;

        RawResponse(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    @Override
    public MyAlerts getMyAlerts(int orgId) {
        return get("/api/orgs/" + orgId + "/myalerts", MyAlerts.class);
    }

    @Override
    public ApiOperationResult updateMyAlerts(int orgId, MyAlerts myAlerts) {
        return post("/api/orgs/" + orgId + "/myalerts", myAlerts, OPERATION_RESULT);
    }

    @Override
    public DistrictSetupModel getDistrictSetupModel(int siteId) {
        return get("/api/sites/" + siteId + "/districtsetup", DistrictSetupModel.class);
    }

    @Override
    public AppTheme getAppThemeForDistrict(int siteId) {
        return get("/api/sites/" + siteId + "/theme", AppTheme.class);
    }

    @Override
    public List<DistrictOrganizationListItem> getDistrictOrganizations(int siteId) {
        return get("/api/sites/" + siteId + "/organizations", DISTRICT_ORGS);
    }

    @Override
    public List<DistrictOrganizationListItem> getDistrictClassOrganizations(int siteId, int classId) {
        return get("/api/sites/" + siteId + "/classes/" + classId + "/organizations", DISTRICT_ORGS);
    }

    @Override
    public List<PortalListItem> getPortalCountries() {
        return get("/api/portal/countries", PORTAL_ITEMS);
    }

    @Override
    public List<PortalListItem> getPortalStates(int countryId) {
        return get("/api/portal/countries/" + countryId + "/states", PORTAL_ITEMS);
    }

    @Override
    public List<PortalListItem> getPortalOrganizations(int stateId) {
        return get("/api/portal/states/" + stateId + "/organizations", PORTAL_ITEMS);
    }

    @Override
    public ApiOperationResult subscribe(int orgId, Subscription subscription) {
        return post("/api/orgs/" + orgId + "/subscription", subscription, OPERATION_RESULT);
    }

    @Override
    public AppSettings getAppSettings(int orgId) {
        return get("/api/orgs/" + orgId + "/settings", AppSettings.class);
    }

    @Override
    public NewsDataNodePage getNewsPage(int orgId, int page) {
        // The page number goes into the query string; for example page 2 of org 7 requests
        // /api/orgs/7/news?page=2.
        return get("/api/orgs/" + orgId + "/news?page=" + page, NewsDataNodePage.class);
    }

    @Override
    public List<SupplyList> getSupplyLists(int orgId) {
        return get("/api/orgs/" + orgId + "/supplylists", SUPPLY_LISTS);
    }

    @Override
    public ApiOperationResult trackBuySupplyList(int orgId, int supplyListId) {
        // A null body is sent as "{}", so this tracking call, like sponsorHit, still POSTs a JSON
        // object.
        return post("/api/orgs/" + orgId + "/supplylists/" + supplyListId + "/buy", null, OPERATION_RESULT);
    }

    @Override
    public Sponsor getRandomSponsor(int orgId) {
        return get("/api/orgs/" + orgId + "/sponsors/random", Sponsor.class);
    }

    @Override
    public ApiOperationResult sponsorHit(int orgId, int sponsorId) {
        return post("/api/orgs/" + orgId + "/sponsors/" + sponsorId + "/hit", null, OPERATION_RESULT);
    }

    @Override
    public GenericApiOperationResult<AuthData> ldapLogin(LdapLoginParams params) {
        return post("/api/login/ldap", params, AUTH_RESULT);
    }

    @Override
    public GenericApiOperationResult<AuthData> cleverLogin(CleverLoginParams params) {
        return post("/api/login/clever", params, AUTH_RESULT);
    }

    @Override
    public GenericApiOperationResult<AuthData> googleLogin(GoogleLoginParams params) {
        return post("/api/login/google", params, AUTH_RESULT);
    }

    @Override
    public GenericApiOperationResult<AuthData> register(RegistrationParams params) {
        return post("/api/register", params, AUTH_RESULT);
    }

    @Override
    public ApiOperationResult changePassword(ChangePassword changePassword) {
        return post("/api/account/changepassword", changePassword, OPERATION_RESULT);
    }

    @Override
    public ApiOperationResult resetPassword(String email) {
        // A one-entry map serializes to a JSON object holding only that field.
        return post("/api/account/resetpassword", Collections.singletonMap("email", email), OPERATION_RESULT);
    }

    @Override
    public UserProfileModel getUserProfile() {
        // No id in the path: RestClient identifies the account only through the bearer token
        // newRequest attaches.
        return get("/api/account/profile", UserProfileModel.class);
    }

    @Override
    public ApiOperationResult updateRole(int orgId, int roleId) {
        // For example roleId 5 posts {"roleId":5}.
        return post("/api/orgs/" + orgId + "/role", Collections.singletonMap("roleId", roleId), OPERATION_RESULT);
    }

    /** A JSON object from a GET, for callers that keep the raw JSON (the content cache). */
    JsonObject getJson(String path) {
        // Goes through the GET path, so any non-2xx status throws instead of returning JSON.
        return get(path, JsonObject.class);
    }

    /** Posts a form and hands back status and body unread. */
    RawResponse postForm(String path, Map<String, String> fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Null values are sent as empty fields rather than dropped.
            form.add(field.getKey(), field.getValue() == null ? "" : field.getValue());
        }
        Request request = newRequest(path).post(form.build()).build();
        // Unlike read, no status is checked here and a 401 posts no RefreshTokenExpiredEvent; only
        // an unreachable server or an unreadable body throws, and the response closes once its
        // body is read.
        try (Response response = call(request)) {
            return new RawResponse(response.code(), bodyText(response));
        }
    }

    private <T> T get(String path, Type type) {
        // GETs never accept an error body: every non-2xx status becomes an exception.
        return read(newRequest(path).get().build(), type, false);
    }

    /** POSTs the body as JSON; operation results also come back from a 4xx answer. */
    private <T> T post(String path, Object body, Type type) {
        String json = body == null ? "{}" : GsonProvider.getGson().toJson(body);
        return read(newRequest(path).post(RequestBody.create(JSON, json)).build(), type, true);
    }

    private Request.Builder newRequest(String path) {
        Request.Builder builder = new Request.Builder().url(baseUrl + path);
        // Auth data is read for each request, so a saved or cleared token takes effect on the next
        // call.
        AuthData authData = preferencesManager == null ? null : preferencesManager.getAuthData();
        // A null or empty token sends the request without authorization.
        if (authData != null && authData.getAccessToken() != null && !authData.getAccessToken().isEmpty()) {
            builder.header("Authorization", "Bearer " + authData.getAccessToken());
        }
        return builder;
    }

    private <T> T read(Request request, Type type, boolean resultOnClientError) {
        try (Response response = call(request)) {
            // The body is read before the status is checked so it is available for 4xx parsing;
            // the try-with-resources closes the response on every path.
            String body = bodyText(response);
            if (!response.isSuccessful()) {
                // The server no longer accepts the token this request carried: the sign-in expired.
                if (response.code() == 401 && request.header("Authorization") != null) {
                    // Posted before the 4xx handling below, so it also fires when a POST then
                    // returns a parsed result for that 401; requests sent without a token never
                    // trigger it.
                    Bus.post(new RefreshTokenExpiredEvent());
                }
                // Example: a POST answered 400 with an operation-result body returns that result;
                // a 400 with an HTML page fails parsing, and a 500 is never parsed, so both end in
                // the RestException below.
                if (resultOnClientError && response.code() >= 400 && response.code() < 500) {
                    try {
                        T result = GsonProvider.getGson().fromJson(body, type);
                        // Gson gives null for an empty body, which is then also reported as the
                        // HTTP error.
                        if (result != null) {
                            return result;
                        }
                    } catch (JsonParseException ignored) {
                        // not an operation result: reported as the HTTP error below
                    }
                }
                throw new RestException("HTTP " + response.code() + " for " + request.method() + " " + request.url());
            }
            try {
                // A 2xx answer with an empty body returns null rather than throwing.
                return GsonProvider.getGson().fromJson(body, type);
            } catch (JsonParseException e) {
                // JsonSyntaxException is a JsonParseException, so malformed JSON ends here as
                // well.
                throw new RestException("Unreadable response for " + request.url(), e);
            }
        }
    }

    private static Response call(Request request) {
        try {
            return HTTP.newCall(request).execute();
        } catch (IOException e) {
            // Every IOException, including timeouts and refused connections, is reported as the
            // server being unreachable.
            throw new NetworkUnreachableException("Cannot reach " + request.url(), e);
        }
    }

    private static String bodyText(Response response) {
        ResponseBody body = response.body();
        try {
            // A missing body reads as the empty string; string() loads the whole body into memory.
            return body == null ? "" : body.string();
        } catch (IOException e) {
            throw new RestException("Reading the response failed for " + response.request().url(), e);
        }
    }
}
