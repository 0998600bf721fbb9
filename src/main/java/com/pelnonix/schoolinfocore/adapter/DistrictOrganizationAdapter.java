/*
 * Loads the district's organizations for the configured site through the REST client. It fetches
 * either all of them or only those of one organization class, returning them as the item list
 * GenericAsyncAdapter loads.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.dto.DistrictOrganizationListItem;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestInterface;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class DistrictOrganizationAdapter extends GenericAsyncAdapter<DistrictOrganizationListItem> {

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    /**
     * Zero, the int default, means no class filter.
     */
    private int organizationClassId;

    public void setOrganizationClassId(int organizationClassId) {
        this.organizationClassId = organizationClassId;
    }

    @Override
    protected List<DistrictOrganizationListItem> beginLoadInternal() {

        // Any exception is printed and swallowed, so a failed request falls through to a null
        // return. In the class branch a null client also gives null.
        if (organizationClassId == 0) {
            try {
                return restClient.instance().getDistrictOrganizations(deploymentConfiguration.getSiteId());
            } catch (RestException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                RestInterface ri = restClient.instance();
                if (ri != null) {
                    return ri.getDistrictClassOrganizations(deploymentConfiguration.getSiteId(), organizationClassId);
                }
            } catch (RestException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
