package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * GenericAdapter whose items come from a blocking load: beginLoad runs beginLoadInternal off the
 * UI thread and hands the result to loadFinished on the UI thread. A null result counts as a
 * failed load and shows an empty list.
 */
@EBean
public abstract class GenericAsyncAdapter<T extends ISiaCellModel> extends GenericAdapter<T> {
    @Bean
    protected RestService restClient;
    @Bean
    protected OrganizationManager organizationManager;

    private AsyncAdapterListener listener;

    public void setListener(AsyncAdapterListener listener) {
        this.listener = listener;
    }

    protected abstract List<T> beginLoadInternal();

    @Background
    public void beginLoad() {
        if (listener != null) {
            listener.loadingStarted();
        }
        loadFinished(beginLoadInternal());
    }

    @UiThread
    public void loadFinished(List<T> items) {
        setItems(items != null ? items : new ArrayList<T>());
        notifyDataSetChanged();
        if (listener != null) {
            List<String> errors = items != null ? Collections.<String>emptyList()
                    : Collections.singletonList(context.getString(R.string.something_went_wrong_try_again));
            listener.loadingFinished(items != null, errors);
        }
    }
}
