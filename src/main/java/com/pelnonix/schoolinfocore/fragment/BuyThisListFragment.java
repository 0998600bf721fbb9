/*
 * Lists the retailers that can fill a supply list and sends the user to the chosen retailer's URL.
 * The caller sets the retailers and the supply list before the fragment is created. Injection then
 * loads the retailers into the adapter, and view setup writes the header and wires the clicks.
 * Depending on an app setting, a click either asks for confirmation and opens the external
 * browser, or opens the URL in a WebFragment. In both cases it records the buy click on a
 * background thread.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.RetailerAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_buy_this_list)
public class BuyThisListFragment extends ContentFragmentBase {
    /**
     * Read once, at injection. Replacing the list afterwards does not reach the adapter.
     */
    private List<SupplyListAffiliate> retailers;
    /**
     * Must be non-null for view setup and for every click. Its name fills the header and the web
     * page title, and its id goes to tracking.
     */
    private SupplyList supplyList;

    @ViewById(R.id.buyThisListHeader)
    protected TextView header;

    @ViewById(R.id.buyThisListRetailerList)
    protected RecyclerView retailersView;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected RetailerAdapter retailerAdapter;

    @Bean
    protected RestService restService;

    /**
     * Sets the retailers to use as buyers
     */
    public void setRetailers(List<SupplyListAffiliate> retailers) {
        this.retailers = retailers;
    }

    /**
     * Sets the supply list being purchased
     */
    public void setSupplyList(SupplyList supplyList) {
        this.supplyList = supplyList;
    }

    @AfterInject
    protected void afterInjectBuyThisListFragment() {
        // A null or empty list leaves the adapter with no retailers loaded.
        if (retailers != null && retailers.size() > 0) {
            retailerAdapter.loadRetailers(retailers);
        }
    }

    @AfterViews
    protected void afterViewsBuyThisListFragment() {
        header.setText(String.format(getString(R.string.select_a_retailer_to_order_the_list), supplyList.getName()));

        retailerAdapter.setClickListener(new IClickListener<SupplyListAffiliate>() {
            @Override
            public void onClick(SupplyListAffiliate model) {
                // In browser mode, tracking fires only when the user taps Open. Cancel closes the
                // dialog and records nothing.
                if (organizationManager.getAppSettings().isOpenSupplyListBuyListInBrowser()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.Leave_App);
                    builder.setMessage(R.string.Opening_External_Browser);
                    builder.setPositiveButton(R.string.Open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            trackSupplyListBuyButton(supplyList.getId());
                            Utils.openUrlInBrowser(mainActivity, model.getUrl());
                        }
                    });
                    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // In-app mode tracks and opens at once, using the supply list name as the page
                    // title.
                    trackSupplyListBuyButton(supplyList.getId());
                    WebFragment.openUrl(mainActivity, supplyList.getName(), model.getUrl());
                }
            }
        });

        retailerAdapter.initAdapter(retailersView);
    }

    @Background
    protected void trackSupplyListBuyButton(int supplyListId) {
        try {
            restService.instance().trackBuySupplyList(organizationManager.getCurrentOrgId(), supplyListId);
        }catch (Exception exception){
            // Swallow the error, as we don't need to do anything if tracking fails
        }
    }
}
