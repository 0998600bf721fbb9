package com.pelnonix.schoolinfocore.service;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Fetches one organization's content of one type as raw JSON
 * ({@code {"type": ..., "items": [...]}}), the form the content cache stores.
 */
@EBean
public class ContentRestClient {

    @Bean
    protected RestService restService;

    /** The content under {@code parentNodeId}, or the whole tree when it is null. */
    public JsonObject getContent(int orgId, Integer parentNodeId, ContentCacheType type) {
        String path = "/api/orgs/" + orgId + "/content/" + type.name();
        if (parentNodeId != null) {
            path += "?parentNodeId=" + parentNodeId;
        }
        return restService.client().getJson(path);
    }
}
