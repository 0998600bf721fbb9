package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Outside links an organization's app uses.
 */
public class ExternalLinks {

    private String marketRedirectorLink;

    public String getMarketRedirectorLink() {
        return marketRedirectorLink;
    }
}
