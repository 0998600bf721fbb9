/*
 * Shows a tree of app-store link nodes as a list, with one fragment instance per level. Injection
 * loads the adapter's items, using the parent node when one was set, and view setup wires the
 * clicks. A click on an empty node does nothing, a node with children opens a new instance with
 * that node as parent, and a leaf goes to openApp. openApp launches the Android app by a package
 * id taken from the node's Android URL, or else opens the node's other URL in a WebFragment. After
 * the first pause, items reload on every resume.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.adapter.AppStoreLinkAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class AppStoreLinksFragment extends OfflineFragmentBase {
    /**
     * Parent whose child nodes are listed. It must be set before afterInject runs for the adapter
     * to see it.
     */
    private AppStoreLinkDataNode parentAppNode;

    /**
     * Stays false until the first onPause, so the first resume does not repeat the load that
     * afterInject already did. It is never cleared, so each later resume reloads.
     */
    private boolean needsRefreshOnResume;

    @Bean
    protected AppStoreLinkAdapter appStoreLinkAdapter;

    /**
     * Sets the parent app node to look for inner nodes in
     */
    public void setParentAppNode(AppStoreLinkDataNode parentAppNode) {
        this.parentAppNode = parentAppNode;
    }

    @AfterInject
    protected void afterInjectAppStoreLinksFragment() {
        // With no parent, setParentNode is skipped and the adapter loads without one.
        if (parentAppNode != null) {
            appStoreLinkAdapter.setParentNode(parentAppNode);
        }
        appStoreLinkAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsAppStoreLinksFragment() {
        appStoreLinkAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel clickedItem, SiaCell clickedItemView) {
                AppStoreLinkDataNode appNode = (AppStoreLinkDataNode)clickedItem;

                if (appNode.isEmpty()) {
                    return;
                }

                if (!appNode.isLeaf()) {
                    //open another instance of this view with appNode as parent
                    AppStoreLinksFragment fr = AppStoreLinksFragment_.builder().build();
                    fr.setParentAppNode(appNode);
                    // The tag carries the node id, so each level pushed onto the host gets its own
                    // tag.
                    mainActivity.openFragment(fr, true, "AppStoreLinks_" + appNode.getNodeId());

                }else{
                    // Leaves opened from the list always ask for leave-app confirmation when they
                    // fall back to a web URL.
                    openApp(mainActivity,appNode, true);
                }
            }
        });

        // Hands the adapter a callback that turns on filtering over this adapter.
        appStoreLinkAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                enableFilter(appStoreLinkAdapter);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        if (appStoreLinkAdapter != null && needsRefreshOnResume) {
            appStoreLinkAdapter.loadItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        needsRefreshOnResume = true;
    }

    /**
     * Returns true only when the Android URL yields a package id and startApp was called. A web
     * fallback, a URL without '=', or a node with neither URL returns false. When both URLs are
     * set, the Android URL wins.
     */
    public static boolean openApp(MainActivity activity, AppStoreLinkDataNode appNode, boolean leaveAppConfirmationRequired) {
        boolean openedNative;
        if (!StringUtils.isNullOrEmpty(appNode.getAndroidUrl())) {
            // The package id is the text between the first '=' and the next '&'. For
            // "…details?id=com.example.app&hl=en", the first split gives "com.example.app&hl" and
            // the second gives "com.example.app".
            String[] param = appNode.getAndroidUrl().split("=");
            if (param.length > 1) {
                startApp(activity, param[1].split("&")[0]);
                openedNative = true;
            } else {
                openedNative = false;
            }
        } else if (!StringUtils.isNullOrEmpty(appNode.getOtherUrl())) {
            String title = appNode.getName();
            // A node without a name gets the generic Website string as its page title.
            if (StringUtils.isNullOrEmpty(title)) {
                title = activity.getString(R.string.Website);
            }

            WebFragment.openUrl(activity, title, appNode.getOtherUrl(), leaveAppConfirmationRequired);
            openedNative = false;
        } else {
            openedNative = false;
        }
        return openedNative;
    }

    public static void startApp(Activity activity, String appId) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appId);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appId));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

}
