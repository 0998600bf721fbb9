package com.pelnonix.schoolinfocore.model.local;

/**
 * Where a signed-in session came from.
 */
public enum AuthSource {
    LDAP,
    SIA,
    Clever
}
