/*
 * Resolves a resource link to one content item and opens it, either by posting the matching open
 * event or by calling WebService. openResource parses the link and hands valid ones to
 * openInBackground, which AndroidAnnotations runs on a background thread, one request at a time in
 * the "openResource" serial queue. That method first searches the content ContentManager's
 * getContent returns. On a miss it records the target in the three pending fields, registers on
 * the bus and blocks in getContentOnline, so a change handler can open the item through
 * onContentChanged. The pending state is cleared and the registration dropped when the fetch
 * returns or throws.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.event.OpenSingleAppEvent;
import com.pelnonix.schoolinfocore.event.OpenSingleDocumentEvent;
import com.pelnonix.schoolinfocore.event.OpenSinglePictureEvent;
import com.pelnonix.schoolinfocore.event.content.AppStoreLinksChangedEvent;
import com.pelnonix.schoolinfocore.event.content.CalendarsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.DocumentsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.FormsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.InfoPagesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.LocationsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.PicturesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.QuickLinksChangedEvent;
import com.pelnonix.schoolinfocore.fragment.CalendarsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContactsFragment_;
import com.pelnonix.schoolinfocore.fragment.InfoPageFragment_;
import com.pelnonix.schoolinfocore.fragment.MapFragment_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.web.WebService;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * Opens the content item a resource link (see {@link ResourceUrlParser}) names. The item is looked
 * up in the cache first; otherwise the content is fetched, and the changed event that fetch posts
 * delivers the item to the handlers below while the request is pending.
 */
@EBean
public class ResourceViewerService {

    /**
     * Supplies both the content searched first and the blocking online fetch whose change events
     * can complete a pending request.
     */
    @Bean
    protected ContentManager contentManager;

    /**
     * Opens form and quick link URLs inside the app, titled with the link name.
     */
    @Bean
    protected WebService webService;

    /**
     * Type of the item a cache miss is waiting for, or null when nothing is pending; it is the
     * gate the change handlers test, so it is written after pendingId and pendingName and cleared
     * once the item opens or the fetch ends.
     */
    private volatile ContentCacheType pendingType;
    /**
     * Node id and display name of the pending item, read by onContentChanged only after it has
     * seen a matching pendingType.
     */
    private volatile int pendingId;
    private volatile String pendingName;

    /**
     * Links that are not resource links are ignored.
     */
    public void openResource(String link, String name) {
        ContentCacheType type = ResourceUrlParser.getResourceType(link);
        Integer id = ResourceUrlParser.getResourceId(link);
        // Both parts must be present, because openInBackground takes a primitive int and a null id
        // would fail on unboxing.
        if (type != null && id != null) {
            openInBackground(type, id, name);
        }
    }

    /**
     * The serial queue keeps two openings from running at once, so one cannot overwrite the
     * other's pending fields while a fetch is under way.
     */
    @Background(serial = "openResource")
    protected void openInBackground(ContentCacheType type, int id, String name) {
        Class<? extends DataNode> nodeClass = nodeClassOf(type);
        // When the item is found here it opens without any network call.
        if (open(type, id, name, contentManager.getContent(nodeClass, false))) {
            return;
        }
        pendingId = id;
        pendingName = name;
        // pendingType is written last: volatile ordering makes the id and name visible to any
        // handler thread that reads the matching type.
        pendingType = type;
        // Registering only for the length of the fetch means change events posted by unrelated
        // refreshes at other times are never received.
        Bus.register(this);
        try {
            // Blocks until the fetch finishes, and the item may open from inside this call through
            // a change handler; if the fetched list lacks the id, nothing opens.
            contentManager.getContentOnline(nodeClass);
        } finally {
            // Cleared even when the fetch throws, so a later event cannot open a stale request;
            // the exception still leaves the background task.
            pendingType = null;
            Bus.unregister(this);
        }
    }

    private void onContentChanged(ContentCacheType type, List<? extends DataNode> items) {
        // Nulling pendingType after a successful open makes any further event for the same type
        // during this fetch a no-op, so the item opens once.
        if (pendingType == type && open(type, pendingId, pendingName, items)) {
            pendingType = null;
        }
    }

    /**
     * False when the item is not among the items.
     */
    private boolean open(ContentCacheType type, int id, String name, List<? extends DataNode> items) {
        // For calendars, contacts and locations the lookup only confirms the id exists, since they
        // open their whole list screen titled with the link name; documents, pictures and apps
        // post the node itself, and info pages pass the id to their fragment.
        DataNode node = items == null ? null : DataNodeUtils.getDataNodeById(items, id);
        if (node == null) {
            return false;
        }
        // The casts rely on items having been loaded for nodeClassOf(type) or delivered by that
        // type's own change event.
        switch (type) {
            case DOCUMENTS:
                Bus.post(new OpenSingleDocumentEvent((DocumentDataNode) node));
                break;
            case PICTURES:
                Bus.post(new OpenSinglePictureEvent((PictureDataNode) node));
                break;
            case APP_STORE_LINKS:
                Bus.post(new OpenSingleAppEvent((AppStoreLinkDataNode) node));
                break;
            case INFO_PAGES:
                Bus.post(new OpenFragmentEvent(InfoPageFragment_.builder().title(name).infoPageId(id).build(), false));
                break;
            case FORMS:
                webService.openUrlInApp(((FormDataNode) node).getUrl(), name, true);
                break;
            case QUICK_LINKS:
                webService.openUrlInApp(((QuickLinkDataNode) node).getUrl(), name, true);
                break;
            case CALENDARS:
                Bus.post(new OpenFragmentEvent(CalendarsFragment_.builder().title(name).build(), false));
                break;
            case CONTACTS:
                Bus.post(new OpenFragmentEvent(ContactsFragment_.builder().title(name).build(), false));
                break;
            case LOCATIONS:
                Bus.post(new OpenFragmentEvent(MapFragment_.builder().title(name).build(), false));
                break;
            // Not reached for links accepted by ResourceUrlParser, whose nine openable types each
            // have a case above.
            default:
                return false;
        }
        return true;
    }

    /**
     * Maps each of the nine openable types to the node class ContentManager loads for it;
     * openResource only passes types ResourceUrlParser accepts, all of which are mapped, so the
     * default throw is not hit from there.
     */
    private static Class<? extends DataNode> nodeClassOf(ContentCacheType type) {
        switch (type) {
            case CONTACTS: return ContactDataNode.class;
            case DOCUMENTS: return DocumentDataNode.class;
            case FORMS: return FormDataNode.class;
            case CALENDARS: return CalendarDataNode.class;
            case LOCATIONS: return LocationDataNode.class;
            case PICTURES: return PictureDataNode.class;
            case APP_STORE_LINKS: return AppStoreLinkDataNode.class;
            case QUICK_LINKS: return QuickLinkDataNode.class;
            case INFO_PAGES: return InfoPageDataNode.class;
            default: throw new IllegalArgumentException("Not a resource type: " + type);
        }
    }

    /**
     * Each handler supplies its type because the event carries only items, and onContentChanged
     * drops any event whose type differs from pendingType; greenrobot EventBus calls subscribers
     * on the posting thread by default.
     */
    @Subscribe
    public void onContactsChanged(ContactsChangedEvent event) {
        onContentChanged(ContentCacheType.CONTACTS, event.getItems());
    }

    @Subscribe
    public void onDocumentsChanged(DocumentsChangedEvent event) {
        onContentChanged(ContentCacheType.DOCUMENTS, event.getItems());
    }

    @Subscribe
    public void onFormsChanged(FormsChangedEvent event) {
        onContentChanged(ContentCacheType.FORMS, event.getItems());
    }

    @Subscribe
    public void onCalendarsChanged(CalendarsChangedEvent event) {
        onContentChanged(ContentCacheType.CALENDARS, event.getItems());
    }

    @Subscribe
    public void onLocationsChanged(LocationsChangedEvent event) {
        onContentChanged(ContentCacheType.LOCATIONS, event.getItems());
    }

    @Subscribe
    public void onPicturesChanged(PicturesChangedEvent event) {
        onContentChanged(ContentCacheType.PICTURES, event.getItems());
    }

    @Subscribe
    public void onAppsChanged(AppStoreLinksChangedEvent event) {
        onContentChanged(ContentCacheType.APP_STORE_LINKS, event.getItems());
    }

    @Subscribe
    public void onQuickLinksChanged(QuickLinksChangedEvent event) {
        onContentChanged(ContentCacheType.QUICK_LINKS, event.getItems());
    }

    /**
     * A pending INFO_PAGES link completed here opens InfoPageFragment with the link's id.
     */
    @Subscribe
    public void onInfoPagesChanged(InfoPagesChangedEvent event) {
        onContentChanged(ContentCacheType.INFO_PAGES, event.getItems());
    }
}
