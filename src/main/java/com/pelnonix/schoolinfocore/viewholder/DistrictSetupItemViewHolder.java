/*
 * Binds one organization row in a district setup list: it loads the logo, shows the name and keeps
 * a switch in step with the model's selected flag. The primary site is locked as selected, while
 * any other row flips its switch on each tap and writes the new state straight back into the
 * model.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.UrlUtils;

public class DistrictSetupItemViewHolder extends SiaViewHolder {
    private ImageView icon;
    private TextView name;
    private Switch selectedSwitch;

    public DistrictSetupItemViewHolder(View root) {
        super(root);

        icon = root.findViewById(R.id.orgIcon);
        name = root.findViewById(R.id.orgName);
        selectedSwitch = root.findViewById(R.id.orgSwitch);
    }

    public void bind(final PortalAppModel model) {
        SiaGlide.load(icon.getContext(), icon, UrlUtils.getFileResourceUrl(model.getLogoId()));
        name.setText(model.getName());
        // The switch never takes taps itself, so a tap on the row is the only path that changes
        // the selection, and switch and model can't drift apart.
        selectedSwitch.setClickable(false);

        if (model.isPrimarySite()) {
            selectedSwitch.setEnabled(false);
            selectedSwitch.setChecked(true);
            itemView.setClickable(false);
            // A holder can be bound again, so the listener left by an earlier non-primary bind is
            // cleared here and can't toggle this row.
            itemView.setOnClickListener(null);
            model.setSelected(true);
        } else {
            selectedSwitch.setEnabled(true);
            selectedSwitch.setChecked(model.isSelected());
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    selectedSwitch.setChecked(!selectedSwitch.isChecked());
                    model.setSelected(selectedSwitch.isChecked());
                }
            });
        }
    }
}
