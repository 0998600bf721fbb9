package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupGroupHeader;

/**
 * Sticky group header of the district setup list: the organization class name on the navbar
 * colours.
 */
public class DistrictSetupGroupHeaderViewHolder extends SiaViewHolder {
    private final TextView title;

    public DistrictSetupGroupHeaderViewHolder(View view, int navbarColor, int navbarTextColor) {
        super(view);
        title = view.findViewById(R.id.districtSetupGroupHeaderTitle);
        view.setBackgroundColor(navbarColor);
        title.setTextColor(navbarTextColor);
    }

    public void bind(DistrictSetupGroupHeader header) {
        title.setText(header.getClassName());
    }
}
