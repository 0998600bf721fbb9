package com.pelnonix.schoolinfocore.model.local;

/**
 * The kind of screen or action a drawer menu item opens.
 */
public enum AppSystemFunction {
    Home,
    Newsfeed,
    Calendars,
    Contacts,
    Map,
    QuickLinks,
    AppStoreLinks,
    Documents,
    Pictures,
    TipLine,
    Web,
    StudentId,
    HallPass,
    MyAlerts,
    OpenResource,
    MyProfile,
    About,
    SupplyLists,
    Forms,
    Language,
    MySites,
    MyAssignments,
    Sponsors,
    InfoPage,
    OkaloosaMyGrades,
    ShareApp
}
