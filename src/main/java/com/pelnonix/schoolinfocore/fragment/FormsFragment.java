/*
 * Lists the forms in a filterable list. Items load right after injection, and once the views exist
 * the tap handler and the recycler view are set up. The filter comes on through the initAdapter
 * callback. Each tap passes the form's URL and name to WebService.openUrlInApp, and onDestroy
 * releases the adapter.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.FormListItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.web.WebService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Lists the forms; a tap opens the form's URL through WebService (PDF viewer, Custom Tab or the
 * in-app web screen).
 */
@EFragment(R.layout.fragment_generic_list)
public class FormsFragment extends OfflineFragmentBase {

    @Bean
    protected FormListItemAdapter formListItemAdapter;
    @Bean
    protected WebService webService;

    @AfterInject
    protected void afterInjectFormsFragment() {
        // Loading starts before the views exist; initAdapter in afterViewsFormsFragment binds the
        // list later.
        formListItemAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsFormsFragment() {
        formListItemAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                FormDataNode form = (FormDataNode) model;
                // Every form is opened the same way, with its name and true passed alongside the
                // URL; no form type is checked here.
                webService.openUrlInApp(form.getUrl(), form.getName(), true);
            }
        });

        formListItemAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                enableFilter(formListItemAdapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        formListItemAdapter.onDestroy();
    }
}
