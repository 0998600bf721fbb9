/*
 * Binds one supply list retailer to a row view. The views are found once in the constructor, and
 * each bind sets the name, loads or clears the logo and replaces the row's click handler.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

/**
 * One retailer_view row: the retailer's logo and name; a tap hands the retailer to the listener.
 */
public class RetailerViewHolder extends SiaViewHolder {
    private final TextView name;
    private final ImageView logo;

    public RetailerViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.retailerName);
        logo = itemView.findViewById(R.id.retailerLogo);
    }

    /**
     * A null listener leaves the row without a click action.
     */
    public void bind(final SupplyListAffiliate retailer, final IClickListener<SupplyListAffiliate> listener) {
        name.setText(retailer.getName());
        // A logo id that is a relative path is loaded from the REST client's current server, and
        // an id that is already an http or https URL is loaded as given.
        if (!StringUtils.isNullOrEmpty(retailer.getLogoId())) {
            SiaGlide.load(itemView.getContext(), logo, UrlUtils.getFileResourceUrl(retailer.getLogoId()));
        } else {
            // Recycled rows would otherwise keep the logo of the retailer bound to them before.
            logo.setImageDrawable(null);
        }
        // The handler is replaced on every bind, so a recycled row never reports a click for the
        // retailer it showed before.
        itemView.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(retailer);
            }
        });
    }
}
