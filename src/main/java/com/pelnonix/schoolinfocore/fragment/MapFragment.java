/*
 * Shows the locations in two tabs and keeps them in step through the Bus. The list comes either
 * from a background cache read or from LocationsChangedEvent; both store it and post
 * LocationsReadyEvent, whose main-thread handler rebuilds the markers. Each level of the Locations
 * tab is a LocationListFragment that posts folder or selection events. This fragment is registered
 * while resumed and answers them: a folder pushes a new level on the child back stack, and a
 * selection switches to the Map tab and scrolls to that marker. The list, selection and current
 * tab live in fields, so a view rebuild reuses them.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.LocationAdapter;
import com.pelnonix.schoolinfocore.adapter.LocationAdapter_;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.event.LocationFolderNavigationEvent;
import com.pelnonix.schoolinfocore.event.LocationSelectedEvent;
import com.pelnonix.schoolinfocore.event.LocationsReadyEvent;
import com.pelnonix.schoolinfocore.event.content.LocationsChangedEvent;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.view.MapInfoWindow;
import com.pelnonix.schoolinfocore.view.MapInfoWindow_;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Locations in two tabs. "Map" shows a marker (a MapInfoWindow: pin, name, address) for every
 * location; Google Maps cannot run in this app's host, so the markers are listed in a plain view
 * instead of on a map. "Locations" lists the location tree: each folder opens on this fragment's
 * child back stack, whose first entry (the top level) always stays; a location opens its marker
 * on the Map tab.
 */
@EFragment(R.layout.fragment_map)
public class MapFragment extends ContentFragmentBase {

    /**
     * These values serve as the tab tags and as currentTabId. TAB_LOCATIONS also names the top
     * level's child back stack entry and prefixes every folder entry.
     */
    public static final String TAB_MAP = "Map";
    public static final String TAB_LOCATIONS = "Locations";

    @Bean
    protected ContentManager contentManager;

    @ViewById(R.id.mapTabs)
    protected TabLayout tabs;
    @ViewById(R.id.mapView)
    protected ScrollView mapView;
    @ViewById(R.id.mapMarkers)
    protected LinearLayout markersContainer;
    @ViewById(R.id.locationsContainer)
    protected View locationsContainer;

    /**
     * Starts on the Map tab and keeps the last shown tab, so afterViews reselects it when the
     * views are rebuilt.
     */
    private String currentTabId = TAB_MAP;
    /**
     * Volatile because loadLocations writes it on a background thread while showMarkers reads it
     * on the main thread.
     */
    private volatile List<LocationDataNode> locations;
    /**
     * Set by a location tap. Its marker is scrolled to on every marker rebuild until another
     * location is chosen.
     */
    private LocationDataNode selectedLocation;

    public String getCurrentTabId() {
        return currentTabId;
    }

    @AfterViews
    protected void afterViewsMapFragment() {
        // The second argument selects the tab as it is added, so only the tab matching
        // currentTabId starts selected.
        tabs.addTab(tabs.newTab().setText(R.string.map_tab).setTag(TAB_MAP), TAB_MAP.equals(currentTabId));
        tabs.addTab(tabs.newTab().setText(R.string.locations_tab).setTag(TAB_LOCATIONS), TAB_LOCATIONS.equals(currentTabId));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Called directly because the initial selection happened before the listener was attached,
        // so the listener never saw it.
        showTab(currentTabId);

        // The top level is added only when the container is empty, so a view rebuild keeps the
        // existing child stack instead of stacking a second top level.
        if (getChildFragmentManager().findFragmentById(R.id.locationsContainer) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.locationsContainer, LocationListFragment.newInstance(null))
                    .addToBackStack(TAB_LOCATIONS)
                    .commit();
        }

        // When locations are already held, the markers are rebuilt at once without a new cache
        // read.
        if (locations != null) {
            showMarkers();
        } else {
            loadLocations();
        }
    }

    /**
     * Selects the tab with this id ("Map" or "Locations").
     */
    public void selectTab(String tabId) {
        // The tab's own select() fires onTabSelected, which calls showTab; a tab that is already
        // selected is skipped, so nothing is redone.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null && tabId.equals(tab.getTag()) && !tab.isSelected()) {
                tab.select();
            }
        }
    }

    private void showTab(String tabId) {
        // Only the visibility changes, so the Locations child stack keeps its state while the Map
        // tab is shown.
        currentTabId = tabId;
        mapView.setVisibility(TAB_MAP.equals(tabId) ? View.VISIBLE : View.GONE);
        locationsContainer.setVisibility(TAB_LOCATIONS.equals(tabId) ? View.VISIBLE : View.GONE);
    }

    @Background
    protected void loadLocations() {
        // A null read leaves the field untouched and posts nothing, so the markers stay as they
        // were.
        List<LocationDataNode> loaded = contentManager.getContent(LocationDataNode.class, true);
        if (loaded != null) {
            locations = loaded;
            // Posting moves the rebuild to the main thread through the MAIN-mode handler. If the
            // fragment is not registered at that moment, the showMarkers call in onResume covers
            // it.
            Bus.post(new LocationsReadyEvent());
        }
    }

    @Subscribe
    public void onLocationsChanged(LocationsChangedEvent event) {
        // The list is stored here, and the view work is passed on through LocationsReadyEvent,
        // whose handler runs on the main thread.
        locations = event.getItems();
        Bus.post(new LocationsReadyEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationsReady(LocationsReadyEvent event) {
        showMarkers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationFolderNavigation(LocationFolderNavigationEvent event) {
        // Ignores events without a folder and those arriving while the fragment is not added, when
        // its child manager is not in use.
        if (event.getFolder() == null || !isAdded()) {
            return;
        }
        // The new level slides in from the right, and the reverse pair plays on back. A folder
        // with node id 7 is pushed as "Locations_7".
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.locationsContainer, LocationListFragment.newInstance(event.getFolder()))
                .addToBackStack(TAB_LOCATIONS + "_" + event.getFolder().getNodeId())
                .commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationSelected(LocationSelectedEvent event) {
        // The selection is stored before the view check, so a later showMarkers still scrolls to
        // it once the views exist.
        selectedLocation = event.getLocation();
        if (tabs == null) {
            return;
        }
        // Switching to the Map tab first and then rebuilding puts the chosen marker in view and
        // scrolls to it.
        selectTab(TAB_MAP);
        showMarkers();
    }

    /**
     * One marker per location that is not a folder; the selected location's marker is scrolled to.
     */
    private void showMarkers() {
        // Called from onResume and from the event handlers, which may run before the views or the
        // locations exist.
        if (markersContainer == null || locations == null) {
            return;
        }
        // Every call rebuilds all marker views from scratch.
        markersContainer.removeAllViews();
        List<LocationDataNode> markers = new ArrayList<>();
        // Markers come out in tree order: a top level of [Gym, Building A{Room 1, Room 2}] gives
        // Gym, Room 1, Room 2.
        collectMarkers(markers, locations);
        MapInfoWindow selectedWindow = null;
        for (LocationDataNode location : markers) {
            MapInfoWindow window = MapInfoWindow_.build(getContext());
            window.bind(location, null);
            markersContainer.addView(window);
            // Matched by node id rather than identity, so the selection still finds its marker
            // after the list is replaced by a changed copy.
            if (selectedLocation != null && selectedLocation.getNodeId() == location.getNodeId()) {
                selectedWindow = window;
            }
        }
        if (selectedWindow != null) {
            final View target = selectedWindow;
            // Posted so that the scroll runs after the new children are laid out and getTop holds
            // their real position.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    mapView.smoothScrollTo(0, target.getTop());
                }
            });
        }
    }

    private static void collectMarkers(List<LocationDataNode> markers, List<LocationDataNode> nodes) {
        for (LocationDataNode node : nodes) {
            // Folders with null children add nothing; the recursion goes as deep as the tree.
            if (node.isLeaf()) {
                markers.add(node);
            } else if (node.getChildren() != null) {
                collectMarkers(markers, node.getChildren());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so events posted while paused are not received here.
        Bus.register(this);
        // Locations loaded before this registration posted their ready event unheard.
        showMarkers();
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    /**
     * One level of the Locations tab: the top level or a folder's children, filterable. A folder
     * tap posts LocationFolderNavigationEvent, a location tap LocationSelectedEvent.
     */
    public static class LocationListFragment extends Fragment {

        private LocationDataNode folder;
        private LocationAdapter adapter;

        public static LocationListFragment newInstance(LocationDataNode folder) {
            LocationListFragment fragment = new LocationListFragment();
            // A null folder means the top level.
            fragment.folder = folder;
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each level builds its own adapter, so levels load and filter independently; loading
            // starts before the view is created.
            adapter = LocationAdapter_.getInstance_(getContext());
            if (folder != null) {
                adapter.setParentNode(folder);
            }
            adapter.loadItems();
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_generic_list, container, false);
            // Pull-to-refresh is turned off on every level.
            view.findViewById(R.id.genericListRefreshLayout).setEnabled(false);
            final EditText filter = view.findViewById(R.id.genericListFilter);
            RecyclerView recyclerView = view.findViewById(R.id.genericRecyclerView);

            adapter.setSiaCellClickListener(new ISiaCellClickListener() {
                @Override
                public void onClick(ISiaCellModel model, SiaCell cell) {
                    LocationDataNode location = (LocationDataNode) model;
                    if (location.isLeaf()) {
                        Bus.post(new LocationSelectedEvent(location));
                    } else {
                        Bus.post(new LocationFolderNavigationEvent(location));
                    }
                }
            });
            adapter.initAdapter(recyclerView, new Runnable() {
                @Override
                public void run() {
                    // The filter field is shown and wired only when initAdapter runs this
                    // callback. Each text change filters only this level's adapter.
                    filter.setVisibility(View.VISIBLE);
                    filter.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            adapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
            });
            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The level's adapter is released when the level fragment is destroyed, as when it is
            // popped off the child stack.
            adapter.onDestroy();
        }
    }
}
