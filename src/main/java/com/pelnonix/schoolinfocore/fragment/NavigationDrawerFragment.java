package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.MenuAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.service.OrganizationManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The navigation drawer: a list of the organization's menu sections built by MenuAdapter. A tap on
 * an item closes the drawer and hands the item's function, link, title, external flag and id to
 * the hosting activity. Items stay disabled after a tap until the host re-enables them or the
 * drawer is opened again, so a double tap cannot open two screens.
 */
@EFragment(R.layout.fragment_navigation_drawer)
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity hosting the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(AppSystemFunction appSystemFunction, String link, String name,
                                            boolean isExternal, int infoPageId);
    }

    @ViewById(R.id.navigationDrawerList)
    protected ListView drawerListView;

    @Bean
    protected MenuAdapter menuAdapter;

    @Bean
    protected OrganizationManager organizationManager;

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private boolean itemsEnabled = true;
    /**
     * The row moved to with the arrow keys; -1 until one is chosen.
     */
    private int focusedPosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NavigationDrawerCallbacks) {
            callbacks = (NavigationDrawerCallbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @AfterViews
    protected void afterViewsNavigationDrawerFragment() {
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
    }

    /**
     * Builds the menu from the current organization's settings and attaches the drawer.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        this.fragmentContainerView = getActivity().findViewById(fragmentId);
        setHasOptionsMenu(true);
        AppSettings appSettings = organizationManager.getAppSettings();
        if (appSettings != null) {
            menuAdapter.setupMenu(appSettings);
        }
        drawerListView.setAdapter(menuAdapter);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                setDrawerItemsEnabled(true);
            }
        });
    }

    /**
     * The toolbar's navigation icon arrives here as the home item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && drawerLayout != null) {
            toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void enableDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void disableDrawer() {
        if (drawerLayout != null) {
            closeDrawer();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void setDrawerItemsEnabled(boolean enabled) {
        itemsEnabled = enabled;
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && fragmentContainerView != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void toggleDrawer() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null && fragmentContainerView != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
    }

    /**
     * Moves the key focus to the next (down) or previous selectable row, skipping section headers.
     */
    public void adjustFocus(boolean down) {
        int count = menuAdapter.getCount();
        int position = focusedPosition;
        do {
            position += down ? 1 : -1;
        } while (position >= 0 && position < count && !menuAdapter.isEnabled(position));
        if (position >= 0 && position < count) {
            focusedPosition = position;
            drawerListView.setSelection(position);
        }
    }

    /**
     * Runs the row the arrow keys moved to, as a tap would.
     */
    public void executeSelected() {
        if (focusedPosition >= 0) {
            selectItem(focusedPosition);
        }
    }

    private void selectItem(int position) {
        if (!itemsEnabled || position < 0 || position >= menuAdapter.getCount()) {
            return;
        }
        Object item = menuAdapter.getItem(position);
        if (!(item instanceof DrawerItem)) {
            return;
        }
        DrawerItem drawerItem = (DrawerItem) item;
        setDrawerItemsEnabled(false);
        closeDrawer();
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(drawerItem.getFunction(), drawerItem.getLinkUrl(),
                    drawerItem.getTitle(), drawerItem.isOpenInExternalBrowser(), drawerItem.getItemId());
        }
    }
}
