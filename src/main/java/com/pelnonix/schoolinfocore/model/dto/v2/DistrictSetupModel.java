package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * The district quick-setup data of a site.
 */
public class DistrictSetupModel {

    private boolean enableQuickSetup;
    private DistrictModel districtModel;

    public boolean isEnableQuickSetup() {
        return enableQuickSetup;
    }

    public DistrictModel getDistrictModel() {
        return districtModel;
    }
}
