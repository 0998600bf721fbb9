package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.pelnonix.schoolinfocore.activity.DistrictSetupActivity;

/**
 * Base of the district setup fragments: holds the hosting DistrictSetupActivity, set on attach so
 * it is there for the fragments' after-inject methods.
 */
public abstract class DistrictSetupFragmentBase extends Fragment {
    protected DistrictSetupActivity districtSetupActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        districtSetupActivity = (DistrictSetupActivity) context;
    }
}
