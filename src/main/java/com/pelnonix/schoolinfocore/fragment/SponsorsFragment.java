/*
 * On view creation the adapter gets a click listener and the list, and the sponsors are fetched
 * from ContentManager on a background thread and set on the adapter. A tap routes by sponsor: the
 * supply-list banner opens SupplyListsFragment, and any other sponsor opens its url and then
 * reports the hit to the server in the background. The adapter is on the bus only while the
 * fragment is resumed.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.support.v7.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SponsorAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.Sponsor;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The organization's sponsors under a random sponsor banner. A tap opens the sponsor's site (in
 * the browser when the sponsor or the organization asks for it, else in the app) and records the
 * hit; the supply-list sponsor opens the supply lists.
 */
@EFragment(R.layout.fragment_sponsors)
public class SponsorsFragment extends ContentFragmentBase {

    @Bean
    protected SponsorAdapter sponsorAdapter;
    @Bean
    protected ContentManager contentManager;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected RestService restService;

    @ViewById(R.id.sponsorsList)
    protected RecyclerView sponsorsList;

    @AfterViews
    protected void afterViewsSponsorsFragment() {
        sponsorAdapter.setClickListener(new IClickListener<Sponsor>() {
            @Override
            public void onClick(Sponsor sponsor) {
                openSponsor(sponsor);
            }
        });
        sponsorAdapter.initAdapter(sponsorsList);
        loadSponsors();
    }

    @Background
    protected void loadSponsors() {
        // Passes true to getSponsors; the adapter receives the result directly from this
        // background thread.
        sponsorAdapter.setSponsors(contentManager.getSponsors(true));
    }

    private void openSponsor(Sponsor sponsor) {
        if (sponsor.isSupplyListBanner()) {
            mainActivity.openFragment(SupplyListsFragment_.builder().title(getString(R.string.Supply_Lists)).build());
            // Returns before trackHit, so taps on the supply-list banner are not recorded.
            return;
        }
        AppSettings appSettings = organizationManager.getAppSettings();
        // Null app settings do not force the browser, so such a sponsor opens in the app unless
        // its own flag is set.
        if (sponsor.isOpenInBrowser() || (appSettings != null && appSettings.isOpenAllLinksInBrowser())) {
            Utils.openUrlInBrowser(mainActivity, sponsor.getUrl());
        } else {
            // The three-argument openUrl asks no leave-app confirmation, unlike the quick links.
            WebFragment.openUrl(mainActivity, sponsor.getName(), sponsor.getUrl());
        }
        // Recorded after the url is opened, whichever way it was opened.
        trackHit(sponsor.getId());
    }

    @Background
    protected void trackHit(int sponsorId) {
        // A failed report is only printed; the user sees nothing.
        try {
            restService.instance().sponsorHit(organizationManager.getCurrentOrgId(), sponsorId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bus.register(sponsorAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(sponsorAdapter);
    }
}
