package com.pelnonix.schoolinfocore.service;

import org.androidannotations.annotations.EBean;

/**
 * Turns a menu link into the URL that is opened. The organization settings give no reach URL
 * template to wrap links in, so every link is opened as it is.
 */
@EBean
public class ReachUrlService {

    public String createReachUrl(String link) {
        return link;
    }
}
