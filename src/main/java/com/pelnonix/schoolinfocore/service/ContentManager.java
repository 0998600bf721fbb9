/*
 * Reads and refreshes the current organization's content per type. Callers pass a DataNode class,
 * which typeOf turns into a ContentCacheType. load serves the cached row and falls back to fetch.
 * fetch asks ContentRestClient for the current organization's content and compares its items with
 * the cached ones. itemClassOf picks the Gson target class for each type, so typeOf, itemClassOf
 * and postChanged must cover the same types. The singleton registers on the bus after injection
 * and empties the whole cache when the resource set changes.
 */
package com.pelnonix.schoolinfocore.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.event.content.AppStoreLinksChangedEvent;
import com.pelnonix.schoolinfocore.event.content.CalendarsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.DocumentsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.FormsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.InfoPagesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.LocationsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.NewsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.PicturesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.QuickLinksChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ResourceSetChangedEvent;
import com.pelnonix.schoolinfocore.event.content.SponsorsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.Sponsor;
import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The current organization's content, read from the offline cache or fetched online. A fetch
 * compares the new items with the cached ones, stores them, and when they differ posts the
 * matching ...ChangedEvent. Cache rows hold a whole content response, {"type": ..., "items": [...]}.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ContentManager {

    @Bean
    protected ContentRestClient contentRestClient;

    @Bean
    protected ContentRepository contentRepository;

    @Bean
    protected OrganizationManager organizationManager;

    /**
     * Runs once the beans are injected; because the bean is a singleton, it stays registered, so
     * onResourceSetChanged sees every resource set change.
     */
    @AfterInject
    protected void registerOnBus() {
        Bus.register(this);
    }

    public List<NewsDataNode> getNews(boolean loadIfMissing) {
        return getContent(NewsDataNode.class, loadIfMissing);
    }

    public List<CalendarDataNode> getCalendars(boolean loadIfMissing) {
        return getContent(CalendarDataNode.class, loadIfMissing);
    }

    public GetContentOnlineResult<NewsDataNode> getNewsOnline() {
        return getContentOnline(NewsDataNode.class);
    }

    public GetContentOnlineResult<CalendarDataNode> getCalendarsOnline() {
        return getContentOnline(CalendarDataNode.class);
    }

    /**
     * Sponsors have no DataNode class, so they go straight to load with SPONSORS instead of going
     * through typeOf.
     */
    public List<Sponsor> getSponsors(boolean loadIfMissing) {
        return load(ContentCacheType.SPONSORS, loadIfMissing);
    }

    /**
     * The cached items; when none are cached and loadIfMissing is true, they are fetched online.
     * Null when there is nothing. DataNode itself stands for calendars.
     */
    public <T extends DataNode> List<T> getContent(Class<T> nodeClass, boolean loadIfMissing) {
        // A class not listed in typeOf throws IllegalArgumentException before the cache is read.
        return load(typeOf(nodeClass), loadIfMissing);
    }

    /**
     * Blocking. Never null: when the fetch fails, the result has no new content and the cached items.
     */
    public <T extends DataNode> GetContentOnlineResult<T> getContentOnline(Class<T> nodeClass) {
        return fetch(typeOf(nodeClass));
    }

    /**
     * The cache holds one organization's content: a new resource set makes all of it stale.
     */
    @Subscribe
    public void onResourceSetChanged(ResourceSetChangedEvent event) {
        // Wipes every type at once, sponsors included; the next load finds no row and fetches
        // again only when loadIfMissing is true.
        contentRepository.deleteAllContentCache();
    }

    private <T> List<T> load(ContentCacheType type, boolean loadIfMissing) {
        String cached = contentRepository.getContentCache(type);
        if (cached != null) {
            // A cached row with an empty items array yields an empty list and no fetch; a row
            // without an items array yields null.
            return parseItems(type, itemsOf(JsonParser.parseString(cached)));
        }
        // With nothing cached, loadIfMissing false returns null without touching the network; true
        // blocks on fetch and can still return null when the fetch fails.
        return loadIfMissing ? this.<T>fetch(type).getItems() : null;
    }

    private <T> GetContentOnlineResult<T> fetch(ContentCacheType type) {
        String cached = contentRepository.getContentCache(type);
        // The cache is read before the request, so the comparison below is against what was stored
        // before this fetch.
        JsonArray cachedItems = cached != null ? itemsOf(JsonParser.parseString(cached)) : null;
        JsonObject response = null;
        try {
            // A null parentNodeId asks for the whole tree. Every exception is caught and only
            // printed, so a failed request ends the same way as a response without items.
            response = contentRestClient.getContent(organizationManager.getCurrentOrgId(), null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonArray items = response != null ? itemsOf(response) : null;
        // A missing response, or one without an items array, leaves the cache alone and returns
        // the cached items, or null when nothing was cached.
        if (items == null) {
            return new GetContentOnlineResult<>(false, parseItems(type, cachedItems));
        }
        List<T> parsed = parseItems(type, items);
        // JsonArray equality compares element by element in order, so a reordered list counts as
        // changed. Example: cached [{"id":1}] and fetched [{"id":1}] store nothing and post
        // nothing. With no cache, even an empty fetched array differs from null, so it is saved
        // and posted.
        if (items.equals(cachedItems)) {
            return new GetContentOnlineResult<>(false, parsed);
        }
        // The whole response is stored, not only the items, so load reads the row back through
        // itemsOf.
        contentRepository.saveOrUpdateContentCache(type, response.toString());
        postChanged(type, parsed);
        return new GetContentOnlineResult<>(true, parsed);
    }

    /**
     * Returns null for anything that is not an object holding an items array, and callers treat
     * that as no content.
     */
    private static JsonArray itemsOf(JsonElement content) {
        if (content == null || !content.isJsonObject()) {
            return null;
        }
        JsonElement items = content.getAsJsonObject().get("items");
        return items != null && items.isJsonArray() ? items.getAsJsonArray() : null;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> parseItems(ContentCacheType type, JsonArray items) {
        if (items == null) {
            return null;
        }
        Class<?> itemClass = itemClassOf(type);
        List<T> list = new ArrayList<>();
        for (JsonElement item : items) {
            list.add((T) GsonProvider.getGson().fromJson(item, itemClass));
        }
        return list;
    }

    /**
     * Matches by class identity, so subclasses are not matched; DataNode itself maps to CALENDARS.
     */
    private static ContentCacheType typeOf(Class<?> nodeClass) {
        if (nodeClass == NewsDataNode.class) return ContentCacheType.NEWS;
        if (nodeClass == CalendarDataNode.class || nodeClass == DataNode.class) return ContentCacheType.CALENDARS;
        if (nodeClass == ContactDataNode.class) return ContentCacheType.CONTACTS;
        if (nodeClass == DocumentDataNode.class) return ContentCacheType.DOCUMENTS;
        if (nodeClass == FormDataNode.class) return ContentCacheType.FORMS;
        if (nodeClass == QuickLinkDataNode.class) return ContentCacheType.QUICK_LINKS;
        if (nodeClass == AppStoreLinkDataNode.class) return ContentCacheType.APP_STORE_LINKS;
        if (nodeClass == PictureDataNode.class) return ContentCacheType.PICTURES;
        if (nodeClass == InfoPageDataNode.class) return ContentCacheType.INFO_PAGES;
        if (nodeClass == LocationDataNode.class) return ContentCacheType.LOCATIONS;
        throw new IllegalArgumentException("No content type for " + nodeClass.getName());
    }

    /**
     * The class returned here decides what Gson builds for each cache type, so it must agree with
     * typeOf.
     */
    private static Class<?> itemClassOf(ContentCacheType type) {
        switch (type) {
            case NEWS: return NewsDataNode.class;
            case CALENDARS: return CalendarDataNode.class;
            case CONTACTS: return ContactDataNode.class;
            case DOCUMENTS: return DocumentDataNode.class;
            case FORMS: return FormDataNode.class;
            case QUICK_LINKS: return QuickLinkDataNode.class;
            case APP_STORE_LINKS: return AppStoreLinkDataNode.class;
            case PICTURES: return PictureDataNode.class;
            case INFO_PAGES: return InfoPageDataNode.class;
            case LOCATIONS: return LocationDataNode.class;
            case SPONSORS: return Sponsor.class;
            default: throw new IllegalArgumentException("Unsupported content type " + type);
        }
    }

    @SuppressWarnings("unchecked")
    private static void postChanged(ContentCacheType type, List<?> items) {
        switch (type) {
            case NEWS: Bus.post(new NewsChangedEvent((List<NewsDataNode>) items)); break;
            case CALENDARS: Bus.post(new CalendarsChangedEvent((List<CalendarDataNode>) items)); break;
            case CONTACTS: Bus.post(new ContactsChangedEvent((List<ContactDataNode>) items)); break;
            case DOCUMENTS: Bus.post(new DocumentsChangedEvent((List<DocumentDataNode>) items)); break;
            case FORMS: Bus.post(new FormsChangedEvent((List<FormDataNode>) items)); break;
            case QUICK_LINKS: Bus.post(new QuickLinksChangedEvent((List<QuickLinkDataNode>) items)); break;
            case APP_STORE_LINKS: Bus.post(new AppStoreLinksChangedEvent((List<AppStoreLinkDataNode>) items)); break;
            case PICTURES: Bus.post(new PicturesChangedEvent((List<PictureDataNode>) items)); break;
            case INFO_PAGES: Bus.post(new InfoPagesChangedEvent((List<InfoPageDataNode>) items)); break;
            case LOCATIONS: Bus.post(new LocationsChangedEvent((List<LocationDataNode>) items)); break;
            case SPONSORS: Bus.post(new SponsorsChangedEvent((List<Sponsor>) items)); break;
            default: break;
        }
    }
}
