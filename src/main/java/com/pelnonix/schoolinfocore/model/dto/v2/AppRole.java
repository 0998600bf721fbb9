package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * A user role of an organization (student, parent, ...).
 */
public class AppRole {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
