/*
 * Builds the navigation drawer's sections from managed app settings, each section backed by its
 * own MenuItemAdapter of DrawerItem rows. setupMenu adds sections in a fixed order: My Schools
 * first for multi-site apps, then one section for each managed menu section that keeps at least
 * one valid item, then My Schools last for portal apps, and finally My Profile whenever login is
 * enabled. An icon is either a drawable resource id looked up by name, with a built-in fallback,
 * or an icon string passed straight to DrawerItem.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuItem;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuSection;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.ResourceUrlParser;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class MenuAdapter extends SeparatedListAdapter {

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected PreferencesManager preferencesManager;

    public void setupMenu(AppSettings managedSettings) {
        // Setup the prefix menu items
        if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.MULTI_SITE) {
            addMySchoolsSection();
        }

        boolean homeAdded = false;
        for (MenuSection menuSection : managedSettings.getMenuSections()) {

            MenuItemAdapter menuItemAdapter = MenuItemAdapter_.getInstance_(context);
            List<DrawerItem> menuItems = new ArrayList<>();

            // Home goes only into the first managed section, and only when the theme uses the grid
            // menu; that section then always has an item, so it is shown even if every managed
            // item in it is invalid.
            if (!homeAdded && managedSettings.getAppTheme().isUseGridMenu()) {
                homeAdded = true;
                String title = StringUtils.capitalizeFirstLetter(context.getString(R.string.Home));
                menuItems.add(new DrawerItem(R.drawable.grid_icon, title, AppSystemFunction.Home, null, false, 0));
            }

            // Setup the menu items to be shown
            for (MenuItem managedMenuItem : menuSection.getMenuItems()) {
                // Items missing a function, icon or name, or the extra data their function needs,
                // are dropped without notice.
                if (!isMenuItemValid(managedMenuItem)) {
                    continue;
                }

                String title = StringUtils.capitalizeFirstLetter(managedMenuItem.getName());
                if (managedMenuItem.isLocalIcon()) {
                    // The generic slide menu icon is kept if the resource lookup throws or finds
                    // no drawable (id 0).
                    int iconId = R.drawable.slide_menu_icon;
                    try {
                        // getIdentifier resolves the icon string as a drawable name in this app's
                        // package.
                        iconId = context.getResources().getIdentifier(managedMenuItem.getIcon(), "drawable", context.getPackageName());
                    } catch (Exception ex) {

                    }
                    if (iconId == 0) {
                        iconId = R.drawable.slide_menu_icon;
                    }

                    menuItems.add(new DrawerItem(iconId, title, managedMenuItem.getSystemFunction(),
                            managedMenuItem.getLinkUrl(), managedMenuItem.isOpenInExternalBrowser(), managedMenuItem.getItemId()));
                } else {
                    // Non-local icons keep the raw icon string, which DrawerItem receives in place
                    // of a resource id.
                    menuItems.add(new DrawerItem(managedMenuItem.getIcon(), title, managedMenuItem.getSystemFunction(),
                            managedMenuItem.getLinkUrl(), managedMenuItem.isOpenInExternalBrowser(), managedMenuItem.getItemId()));
                }
            }

            // A section whose items were all dropped adds no header at all.
            if (menuItems.size() > 0) {
                // Adapt the menu items for use in the drawer
                menuItemAdapter.setItems(menuItems);
                addSection(menuSection.getHeader(), menuItemAdapter);
            }
        }

        // Setup the suffix menu items
        if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.PORTAL) {
            // Portal apps get My Schools after the managed sections; multi-site apps got it before
            // them.
            addMySchoolsSection();
        }

        // Any login type other than NONE adds the profile section, which is the last section
        // setupMenu adds.
        if (deploymentConfiguration.getLoginType() != DeploymentConfiguration.LoginType.NONE) {
            addMyProfileSection();
        }
    }

    /**
     * Builds a one-item section under an empty header, using the theme's profile icon string when
     * set and the built-in profile drawable otherwise.
     */
    private void addMyProfileSection() {
        MenuItemAdapter menuItemAdapter = MenuItemAdapter_.getInstance_(context);
        List<DrawerItem> menuItems = new ArrayList<>();

        String title = context.getString(R.string.my_profile);
        String icon = organizationManager.getAppTheme().getProfileIcon();
        if (StringUtils.isNullOrEmpty(icon)) {
            menuItems.add(new DrawerItem(R.drawable.my_profile_icon, title, AppSystemFunction.MyProfile, null, false, 0));
        } else {
            menuItems.add(new DrawerItem(icon, title, AppSystemFunction.MyProfile, null, false, 0));
        }
        menuItemAdapter.setItems(menuItems);

        String sectionName = "";
        addSection(sectionName, menuItemAdapter);
    }

    /**
     * Builds a one-item section whose header is the same text as its item. The icon is the saved
     * selector icon string when present; otherwise the deployment's drawable name is resolved to
     * an id, and nav_schools is used when that name is unset, the lookup throws or it returns 0.
     */
    private void addMySchoolsSection() {
        MenuItemAdapter menuItemAdapter = MenuItemAdapter_.getInstance_(context);
        List<DrawerItem> menuItems = new ArrayList<>();

        String defaultTitle = context.getString(R.string.My_Schools);

        String title;

        // Check to see if the organization has customized this value, otherwise fall back to the config value, then finally to default value.
        if (!StringUtils.isNullOrEmpty(preferencesManager.getOrganizationSelectorMenuTitle())) {
            title = preferencesManager.getOrganizationSelectorMenuTitle();
        } else {
            title = defaultTitle;
            if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getMySitesTextResourceName())) {
                title = Utils.getStringResourceByName(context, deploymentConfiguration.getMySitesTextResourceName());
            }
        }

        if (!StringUtils.isNullOrEmpty(preferencesManager.getOrganizationSelectorMenuIcon())) {
            menuItems.add(new DrawerItem(preferencesManager.getOrganizationSelectorMenuIcon(), title, AppSystemFunction.MySites, null, false, 0));
        } else {
            int iconId;
            if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getMySitesIcon())) {
                try {
                    iconId = context.getResources().getIdentifier(deploymentConfiguration.getMySitesIcon(), "drawable", context.getPackageName());
                } catch (Exception ex) {
                    iconId = R.drawable.nav_schools;
                }
                if (iconId == 0) {
                    iconId = R.drawable.nav_schools;
                }
            } else {
                iconId = R.drawable.nav_schools;
            }

            menuItems.add(new DrawerItem(iconId, title, AppSystemFunction.MySites, null, false, 0));
        }

        menuItemAdapter.setItems(menuItems);
        addSection(title, menuItemAdapter);
    }

    /**
     * Returns true only when function, icon and name are all present, a Web item has a link URL,
     * and an OpenResource item's link passes ResourceUrlParser; other functions need nothing more.
     * Example: a Web item named News that has an icon but an empty link is rejected.
     */
    private boolean isMenuItemValid(MenuItem menuItem) {
        // Check for basic menu item validity
        if (menuItem.getSystemFunction() == null || StringUtils.isNullOrEmpty(menuItem.getIcon()) || StringUtils.isNullOrEmpty(menuItem.getName())) {
            return false;
        }

        // Some menu item types are invalid without additional information
        if (menuItem.getSystemFunction() == AppSystemFunction.Web && StringUtils.isNullOrEmpty(menuItem.getLinkUrl())) {
            return false;
        } else if (menuItem.getSystemFunction() == AppSystemFunction.OpenResource && !ResourceUrlParser.isValidResourceUrl(menuItem.getLinkUrl())) {
            return false;
        }

        return true;
    }
}
