package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * How an organization's users sign in.
 */
public enum LoginMethod {
    LDAP,
    SIA
}
