/*
 * STAND-IN: the app's backend server, not the real service. A small HTTP server (JDK
 * com.sun.net.httpserver + Gson) on 127.0.0.1 that serves every endpoint the app's REST client
 * calls (RestInterface, ContentRestClient, LoginService, file resources), from
 * stubs/backend/data.json, loaded at start and changed in memory by writes.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in: {@link #start(int)} it, point the app at {@link #baseUrl()}.
 * Paths and shapes follow the app's REST client; JSON keys are the app models' field names.
 */
public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String BAD_LOGIN = "The user name or password is incorrect.";
    private static final int NEWS_PAGE_SIZE = 10;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final File filesDir;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private BackendServer(int port, File dataFile) throws IOException {
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        this.filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on {@code port} (0 = a free port) with the data file found as {@link #dataFile()} says. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port, dataFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live data, changed by writes; callers read it under its own lock. */
    public JsonObject data() {
        return data;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer backend = start(port);
        System.out.println("Backend stand-in listening on " + backend.baseUrl());
    }

    /** System property {@code backend.data}, else stubs/backend/data.json in the working directory or a parent. */
    private static File dataFile() {
        String property = System.getProperty("backend.data");
        if (property != null && !property.isEmpty()) {
            return new File(property);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/backend/data.json");
            if (candidate.isFile()) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/backend/data.json not found; set -Dbackend.data");
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String[] p = path.replaceAll("^/+|/+$", "").split("/");
            synchronized (data) {
                route(ex, method, p, query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, result(false, "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String[] p, Map<String, String> query) throws IOException {
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        if (get && p.length == 3 && is(p, 0, "api") && is(p, 1, "files")) {
            sendFile(ex, p[2]);
        } else if (get && p.length == 2 && is(p, 0, "pages") && p[1].endsWith(".html")) {
            sendFile(ex, p[1]);
        } else if (get && p.length == 2 && is(p, 0, "AppLogin") && is(p, 1, "CleverLogin")) {
            send(ex, 200, "text/html; charset=utf-8",
                    "<html><body><p>Clever sign-in finished.</p></body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (post && p.length == 1 && is(p, 0, "token")) {
            token(ex);
        } else if (p.length >= 4 && is(p, 0, "api") && is(p, 1, "sites")) {
            site(ex, get, p);
        } else if (get && p.length >= 3 && is(p, 0, "api") && is(p, 1, "portal")) {
            portal(ex, p);
        } else if (p.length >= 4 && is(p, 0, "api") && is(p, 1, "orgs")) {
            org(ex, get, post, p, query);
        } else if (post && p.length == 3 && is(p, 0, "api") && is(p, 1, "login")) {
            if (is(p, 2, "ldap")) {
                ldapLogin(ex, body(ex));
            } else if (is(p, 2, "clever")) {
                cleverLogin(ex, body(ex));
            } else if (is(p, 2, "google")) {
                googleLogin(ex, body(ex));
            } else {
                notFound(ex);
            }
        } else if (post && p.length == 2 && is(p, 0, "api") && is(p, 1, "register")) {
            register(ex, body(ex));
        } else if (p.length == 3 && is(p, 0, "api") && is(p, 1, "account")) {
            account(ex, get, post, p[2]);
        } else {
            notFound(ex);
        }
    }

    private static boolean is(String[] p, int i, String s) {
        return p.length > i && p[i].equals(s);
    }

    // ---- sites, portal ----

    private void site(HttpExchange ex, boolean get, String[] p) throws IOException {
        JsonObject site = obj(data.getAsJsonObject("sites"), p[2]);
        if (!get || site == null) {
            notFound(ex);
        } else if (p.length == 4 && is(p, 3, "districtsetup")) {
            sendJson(ex, 200, site.get("districtSetup"));
        } else if (p.length == 4 && is(p, 3, "theme")) {
            sendJson(ex, 200, site.get("theme"));
        } else if (p.length == 4 && is(p, 3, "organizations")) {
            sendJson(ex, 200, withoutKey(site.getAsJsonArray("organizations"), "organizations"));
        } else if (p.length == 6 && is(p, 3, "classes") && is(p, 5, "organizations")) {
            JsonObject cls = findById(site.getAsJsonArray("organizations"), "id", toInt(p[4]));
            if (cls == null || !cls.has("organizations")) {
                notFound(ex);
            } else {
                sendJson(ex, 200, cls.get("organizations"));
            }
        } else {
            notFound(ex);
        }
    }

    private void portal(HttpExchange ex, String[] p) throws IOException {
        JsonArray countries = data.getAsJsonArray("portal");
        if (p.length == 3 && is(p, 2, "countries")) {
            sendJson(ex, 200, portalItems(countries, "Country"));
        } else if (p.length == 5 && is(p, 2, "countries") && is(p, 4, "states")) {
            JsonObject country = findById(countries, "id", toInt(p[3]));
            if (country == null) {
                notFound(ex);
            } else {
                sendJson(ex, 200, portalItems(country.getAsJsonArray("states"), "State"));
            }
        } else if (p.length == 5 && is(p, 2, "states") && is(p, 4, "organizations")) {
            for (JsonElement country : countries) {
                JsonObject state = findById(country.getAsJsonObject().getAsJsonArray("states"), "id", toInt(p[3]));
                if (state != null) {
                    sendJson(ex, 200, portalItems(state.getAsJsonArray("organizations"), "Organization"));
                    return;
                }
            }
            notFound(ex);
        } else {
            notFound(ex);
        }
    }

    private static JsonArray portalItems(JsonArray source, String type) {
        JsonArray items = new JsonArray();
        for (JsonElement e : source) {
            JsonObject item = new JsonObject();
            item.add("id", e.getAsJsonObject().get("id"));
            item.add("name", e.getAsJsonObject().get("name"));
            item.addProperty("type", type);
            items.add(item);
        }
        return items;
    }

    // ---- organizations ----

    private void org(HttpExchange ex, boolean get, boolean post, String[] p, Map<String, String> query)
            throws IOException {
        String orgId = p[2];
        if (obj(data.getAsJsonObject("orgs"), orgId) == null) {
            notFound(ex);
            return;
        }
        String what = p[3];
        if (get && p.length == 4 && what.equals("settings")) {
            sendJson(ex, 200, settings(orgId));
        } else if (get && p.length == 4 && what.equals("news")) {
            int page = toInt(query.getOrDefault("page", "1"));
            JsonObject result = new JsonObject();
            result.add("items", slice(content(orgId, "NEWS"), (page - 1) * NEWS_PAGE_SIZE, NEWS_PAGE_SIZE));
            sendJson(ex, 200, result);
        } else if (get && p.length == 5 && what.equals("content")) {
            content(ex, orgId, p[4], query.get("parentNodeId"));
        } else if (what.equals("myalerts") && p.length == 4) {
            myAlerts(ex, orgId, post ? body(ex) : null);
        } else if (get && p.length == 4 && what.equals("supplylists")) {
            sendJson(ex, 200, content(orgId, "SUPPLY_LISTS"));
        } else if (post && p.length == 6 && what.equals("supplylists") && is(p, 5, "buy")) {
            count("supplyListBuys", orgId + "/" + p[4]);
            sendJson(ex, 200, result(true, null));
        } else if (get && p.length == 5 && what.equals("sponsors") && is(p, 4, "random")) {
            JsonArray sponsors = content(orgId, "SPONSORS");
            if (sponsors.size() == 0) {
                notFound(ex);
            } else {
                sendJson(ex, 200, sponsors.get(random.nextInt(sponsors.size())));
            }
        } else if (post && p.length == 6 && what.equals("sponsors") && is(p, 5, "hit")) {
            count("sponsorHits", orgId + "/" + p[4]);
            sendJson(ex, 200, result(true, null));
        } else if (post && p.length == 4 && what.equals("subscription")) {
            subscribe(ex, orgId, body(ex));
        } else if (post && p.length == 4 && what.equals("role")) {
            updateRole(ex, orgId, body(ex));
        } else {
            notFound(ex);
        }
    }

    private void content(HttpExchange ex, String orgId, String type, String parentNodeId) throws IOException {
        JsonArray items = content(orgId, type);
        if (parentNodeId != null) {
            JsonObject parent = findNode(items, toInt(parentNodeId));
            if (parent == null) {
                notFound(ex);
                return;
            }
            items = parent.has("children") ? parent.getAsJsonArray("children") : new JsonArray();
        } else if (type.equals("NEWS")) {
            items = slice(items, 0, NEWS_PAGE_SIZE);
        }
        JsonObject result = new JsonObject();
        result.addProperty("type", type);
        result.add("items", items);
        sendJson(ex, 200, result);
    }

    private void myAlerts(HttpExchange ex, String orgId, JsonObject update) throws IOException {
        JsonElement stored = orgValue(orgId, "myAlerts");
        JsonObject alerts = stored == null ? new JsonObject() : stored.getAsJsonObject().deepCopy();
        if (update != null) {
            for (Map.Entry<String, JsonElement> e : update.entrySet()) {
                alerts.add(e.getKey(), e.getValue());
            }
            data.getAsJsonObject("orgs").getAsJsonObject(orgId).add("myAlerts", alerts);
            sendJson(ex, 200, result(true, null));
            return;
        }
        if (alerts.has("categories") && alerts.has("subscribedCategoryIds")) {
            JsonArray subscribed = alerts.getAsJsonArray("subscribedCategoryIds");
            for (JsonElement category : alerts.getAsJsonArray("categories")) {
                category.getAsJsonObject().addProperty("subscribed", subscribed.contains(category.getAsJsonObject().get("id")));
            }
        }
        sendJson(ex, 200, alerts);
    }

    private void subscribe(HttpExchange ex, String orgId, JsonObject body) throws IOException {
        String deviceId = str(body, "deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            sendJson(ex, 400, result(false, "A device id is required."));
            return;
        }
        JsonObject subscriptions = data.getAsJsonObject("subscriptions");
        JsonArray devices = subscriptions.has(orgId) ? subscriptions.getAsJsonArray(orgId) : new JsonArray();
        subscriptions.add(orgId, devices);
        devices.remove(new JsonPrimitive(deviceId));
        if (body.has("subscribe") && body.get("subscribe").getAsBoolean()) {
            devices.add(deviceId);
        }
        sendJson(ex, 200, result(true, null));
    }

    private void updateRole(HttpExchange ex, String orgId, JsonObject body) throws IOException {
        JsonObject user = authorizedUser(ex);
        if (user == null) {
            return;
        }
        int roleId = body.has("roleId") ? body.get("roleId").getAsInt() : 0;
        JsonObject authOptions = settings(orgId).getAsJsonObject("authOptions");
        if (findById(authOptions.getAsJsonArray("allRoles"), "id", roleId) == null) {
            sendJson(ex, 400, result(false, "Unknown role."));
            return;
        }
        JsonArray connected = user.getAsJsonArray("connectedOrganizations");
        JsonObject link = findById(connected, "orgId", toInt(orgId));
        if (link == null) {
            link = new JsonObject();
            link.addProperty("orgId", toInt(orgId));
            connected.add(link);
        }
        link.addProperty("roleId", roleId);
        sendJson(ex, 200, result(true, null));
    }

    // ---- sign-in and account ----

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        JsonObject user = findUser(form.get("username"));
        if (!"password".equals(form.get("grant_type")) || user == null || !str(user, "password").equals(form.get("password"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", BAD_LOGIN);
            sendJson(ex, 400, error);
            return;
        }
        sendJson(ex, 200, authData(user));
    }

    private void ldapLogin(HttpExchange ex, JsonObject params) throws IOException {
        JsonObject user = findUser(str(params, "username"));
        if (user == null || !str(user, "password").equals(str(params, "password"))) {
            sendJson(ex, 400, result(false, BAD_LOGIN));
        } else {
            sendJson(ex, 200, authResult(user));
        }
    }

    private void cleverLogin(HttpExchange ex, JsonObject params) throws IOException {
        signInFromTable(ex, "cleverCodes", str(params, "code"), "Clever sign-in failed.");
    }

    private void googleLogin(HttpExchange ex, JsonObject params) throws IOException {
        signInFromTable(ex, "googleTokens", str(params, "idToken"), "Google sign-in failed.");
    }

    /** Signs in the user that data.json's table (key to user name) gives for the key; else 400 with the message. */
    private void signInFromTable(HttpExchange ex, String table, String key, String failure) throws IOException {
        JsonObject users = data.getAsJsonObject(table);
        JsonObject user = key != null && users.has(key) ? findUser(users.get(key).getAsString()) : null;
        if (user == null) {
            sendJson(ex, 400, result(false, failure));
        } else {
            sendJson(ex, 200, authResult(user));
        }
    }

    private void register(HttpExchange ex, JsonObject params) throws IOException {
        String email = str(params, "email");
        String password = str(params, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            sendJson(ex, 400, result(false, "Email and password are required."));
        } else if (findUser(email) != null) {
            sendJson(ex, 400, result(false, "An account with this email already exists."));
        } else if (!password.equals(str(params, "confirmPassword"))) {
            sendJson(ex, 400, result(false, "Passwords do not match."));
        } else {
            JsonObject user = new JsonObject();
            user.addProperty("userName", email);
            user.addProperty("password", password);
            user.addProperty("firstName", str(params, "firstName"));
            user.addProperty("lastName", str(params, "lastName"));
            user.addProperty("email", email);
            JsonArray connected = new JsonArray();
            if (params.has("orgId") && params.has("roleId")) {
                JsonObject link = new JsonObject();
                link.add("orgId", params.get("orgId"));
                link.add("roleId", params.get("roleId"));
                connected.add(link);
            }
            user.add("connectedOrganizations", connected);
            data.getAsJsonArray("users").add(user);
            sendJson(ex, 200, authResult(user));
        }
    }

    private void account(HttpExchange ex, boolean get, boolean post, String what) throws IOException {
        if (post && what.equals("resetpassword")) {
            boolean known = findUser(str(body(ex), "email")) != null;
            sendJson(ex, known ? 200 : 400, result(known, known ? "A password reset email has been sent." : "No account uses this email."));
            return;
        }
        if (!(get && what.equals("profile")) && !(post && what.equals("changepassword"))) {
            notFound(ex);
            return;
        }
        JsonObject user = authorizedUser(ex);
        if (user == null) {
            return;
        }
        if (get) {
            JsonObject profile = new JsonObject();
            profile.add("firstName", user.get("firstName"));
            profile.add("lastName", user.get("lastName"));
            profile.add("email", user.get("email"));
            JsonObject appProfile = new JsonObject();
            appProfile.addProperty("forbidChanges", user.has("forbidChanges") && user.get("forbidChanges").getAsBoolean());
            profile.add("appProfile", appProfile);
            profile.add("connectedOrganizations", user.get("connectedOrganizations"));
            sendJson(ex, 200, profile);
            return;
        }
        JsonObject change = body(ex);
        if (!str(user, "password").equals(str(change, "currentPassword"))) {
            sendJson(ex, 400, result(false, "The current password is incorrect."));
        } else if (str(change, "newPassword") == null || str(change, "newPassword").isEmpty()) {
            sendJson(ex, 400, result(false, "A new password is required."));
        } else {
            user.addProperty("password", str(change, "newPassword"));
            user.addProperty("requirePasswordChange", false);
            sendJson(ex, 200, result(true, null));
        }
    }

    /** The user of the request's bearer token, or null after answering 401. */
    private JsonObject authorizedUser(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String userName = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
        JsonObject user = userName == null ? null : findUser(userName);
        if (user == null) {
            sendJson(ex, 401, result(false, "Authorization has been denied for this request."));
        }
        return user;
    }

    private JsonObject authData(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(user, "userName"));
        JsonObject auth = new JsonObject();
        auth.addProperty("accessToken", token);
        auth.addProperty("refreshToken", UUID.randomUUID().toString());
        auth.add("userName", user.get("userName"));
        auth.addProperty("expiresIn", 86400);
        auth.addProperty("requirePasswordChange", user.has("requirePasswordChange") && user.get("requirePasswordChange").getAsBoolean());
        return auth;
    }

    private JsonObject authResult(JsonObject user) {
        JsonObject result = result(true, null);
        result.add("result", authData(user));
        return result;
    }

    private JsonObject findUser(String userName) {
        if (userName == null) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (userName.equalsIgnoreCase(str(e.getAsJsonObject(), "userName"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- data helpers ----

    private String defaultOrgId() {
        return data.get("defaultOrgId").getAsString();
    }

    /** The organization's own settings laid key by key over the default organization's. */
    private JsonObject settings(String orgId) {
        JsonObject settings = orgValue(defaultOrgId(), "settings").getAsJsonObject().deepCopy();
        JsonElement own = obj(data.getAsJsonObject("orgs"), orgId).get("settings");
        if (own != null) {
            for (Map.Entry<String, JsonElement> e : own.getAsJsonObject().entrySet()) {
                settings.add(e.getKey(), e.getValue());
            }
        }
        return settings;
    }

    /** An organization's own value, else the default organization's. */
    private JsonElement orgValue(String orgId, String key) {
        JsonObject orgs = data.getAsJsonObject("orgs");
        JsonObject org = obj(orgs, orgId);
        if (org != null && org.has(key)) {
            return org.get(key);
        }
        JsonObject fallback = obj(orgs, defaultOrgId());
        return fallback == null ? null : fallback.get(key);
    }

    private JsonArray content(String orgId, String type) {
        JsonElement own = obj(data.getAsJsonObject("orgs"), orgId).get("content");
        JsonElement all = own != null ? own : orgValue(defaultOrgId(), "content");
        JsonElement items = all == null ? null : all.getAsJsonObject().get(type);
        return items == null ? new JsonArray() : items.getAsJsonArray();
    }

    private void count(String counter, String key) {
        JsonObject counts = data.getAsJsonObject("counters").getAsJsonObject(counter);
        counts.addProperty(key, counts.has(key) ? counts.get(key).getAsInt() + 1 : 1);
    }

    private static JsonObject findNode(JsonArray nodes, int nodeId) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            if (node.has("nodeId") && node.get("nodeId").getAsInt() == nodeId) {
                return node;
            }
            if (node.has("children")) {
                JsonObject found = findNode(node.getAsJsonArray("children"), nodeId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonObject findById(JsonArray items, String key, int id) {
        if (items != null) {
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                if (item.has(key) && item.get(key).getAsInt() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    private static JsonArray withoutKey(JsonArray items, String key) {
        JsonArray copy = items.deepCopy();
        for (JsonElement e : copy) {
            e.getAsJsonObject().remove(key);
        }
        return copy;
    }

    private static JsonArray slice(JsonArray items, int from, int count) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < items.size() && i < from + count; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    private static JsonObject obj(JsonObject parent, String key) {
        JsonElement e = parent == null ? null : parent.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", message);
        return result;
    }

    // ---- HTTP helpers ----

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JsonElement e = text.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File file = new File(filesDir, name);
        if (!name.matches("[A-Za-z0-9][A-Za-z0-9._-]*") || !file.isFile()) {
            notFound(ex);
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void notFound(HttpExchange ex) throws IOException {
        sendJson(ex, 404, result(false, "Not found: " + ex.getRequestURI().getPath()));
    }

    /** Sends JSON with every "{base}" replaced by this server's URL. */
    private void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        String json = GSON.toJson(body == null ? JsonNull.INSTANCE : body).replace("{base}", baseUrl());
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
