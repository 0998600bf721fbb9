package com.pelnonix.schoolinfocore.model.dto;

/**
 * Level of a portal drill-down row.
 */
public enum PortalOrganizationSelectorListItemType {
    Country,
    State,
    Organization
}
