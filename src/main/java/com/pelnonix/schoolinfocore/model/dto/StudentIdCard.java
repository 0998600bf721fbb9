package com.pelnonix.schoolinfocore.model.dto;

/**
 * A registered student ID card; the app only checks whether one is stored.
 */
public class StudentIdCard {
}
