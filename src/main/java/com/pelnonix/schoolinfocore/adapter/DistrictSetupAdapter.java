/*
 * Turns a flat list of portal organizations into a grouped RecyclerView list, with a header row
 * before each named group, and reports which organizations the user has selected.
 * loadOrganizations groups and sorts off the UI thread and hands the result to updateList, which
 * swaps the contents of the shared items list on the UI thread. The view type, holder and binding
 * for each position all follow from the row stored at that position in items, and the same list
 * backs getAdapterData for the sticky header handler.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.comparator.PortalAppModelComparator;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupGroupHeader;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupGroupItem;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupListItem;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.viewholder.DistrictSetupGroupHeaderViewHolder;
import com.pelnonix.schoolinfocore.viewholder.DistrictSetupItemViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class DistrictSetupAdapter extends SiaRecyclerViewAdapterBase<SiaViewHolder> implements StickyHeaderHandler {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    @RootContext
    protected Context context;
    /**
     * Rows in display order, with headers and organization rows interleaved; in the shown code
     * only updateList changes its contents.
     */
    private final List<DistrictSetupListItem> items = new ArrayList<>();
    /**
     * Must be set before the first header holder is created, because onCreateViewHolder reads its
     * navbar colors at that moment.
     */
    private AppTheme appTheme;

    public void setAppTheme(AppTheme appTheme) {
        this.appTheme = appTheme;
    }

    @Background
    public void loadOrganizations(List<PortalAppModel> organizationModelList) {
        updateList(groupOrganizations(organizationModelList));
    }

    /**
     * Groups by class name, orders groups by the sort rank of each group's first member and then
     * by name, and emits a header for each named group followed by its members. Example: A (class
     * High, rank 2), B (no class, rank 1) and C (class Elem, rank 1) give groups null, Elem and
     * High; rank puts High last and the null name wins the tie, so rows are B, header Elem, C,
     * header High, A.
     */
    private List<DistrictSetupListItem> groupOrganizations(List<PortalAppModel> organizationModelList) {
        List<DistrictSetupListItem> groupedItems = new ArrayList<>();

        // Group the organizations
        Map<String, List<PortalAppModel>> groupedModels = new HashMap<>();
        // HashMap accepts a null key, so organizations without a class name share one group.
        for (PortalAppModel organizationModel : organizationModelList) {
            if (groupedModels.containsKey(organizationModel.getOrganizationClassName())) {
                groupedModels.get(organizationModel.getOrganizationClassName()).add(organizationModel);
            } else {
                List<PortalAppModel> newModelList = new ArrayList<>();
                newModelList.add(organizationModel);
                groupedModels.put(organizationModel.getOrganizationClassName(), newModelList);
            }
        }

        // Sort the groups
        List<Map.Entry<String, List<PortalAppModel>>> sortableGroupedModels = new LinkedList<>(groupedModels.entrySet());
        Collections.sort(sortableGroupedModels, new Comparator<Map.Entry<String, List<PortalAppModel>>>() {
            @Override
            public int compare(Map.Entry<String, List<PortalAppModel>> o1,
                               Map.Entry<String, List<PortalAppModel>> o2) {
                // A group's list is created only when its first member arrives, so get(0) always
                // has an element; the rank comes from whichever member came first in the input.
                int result = Integer.valueOf(o1.getValue().get(0).getOrganizationClassSortRank()).compareTo(o2.getValue().get(0).getOrganizationClassSortRank());

                if (result != 0) {
                    return result;
                }

                // A group with no class name comes first among the groups of its rank.
                String name1 = o1.getValue().get(0).getOrganizationClassName();
                String name2 = o2.getValue().get(0).getOrganizationClassName();
                return name1 == null ? (name2 == null ? 0 : -1) : (name2 == null ? 1 : name1.compareTo(name2));
            }
        });

        // Format the groups for the list
        for (Map.Entry<String, List<PortalAppModel>> orgGroup : sortableGroupedModels) {
            String className = orgGroup.getKey();
            // Null or empty class names get no header, so their members sit directly after the
            // previous group or at the top.
            if (!StringUtils.isNullOrEmpty(className)) {
                groupedItems.add(new DistrictSetupGroupHeader(className));
            }

            // Sorts the group list built above, so the caller's input list keeps its order.
            Collections.sort(orgGroup.getValue(), new PortalAppModelComparator());
            for (PortalAppModel organization : orgGroup.getValue()) {
                groupedItems.add(new DistrictSetupGroupItem(organization));
            }
        }

        return groupedItems;
    }

    /**
     * Walks rows in display order, skips headers and returns the models whose selected flag is
     * set; empty when nothing is loaded or selected.
     */
    public List<PortalAppModel> getSelectedOrganizations() {
        List<PortalAppModel> selectedOrganizations = new ArrayList<>();

        for (DistrictSetupListItem item : items) {
            if (item instanceof DistrictSetupGroupItem) {
                DistrictSetupGroupItem groupItem = (DistrictSetupGroupItem) item;
                if (groupItem.getModel().isSelected()) {
                    selectedOrganizations.add(groupItem.getModel());
                }
            }
        }

        return selectedOrganizations;
    }

    @UiThread
    protected void updateList(List<DistrictSetupListItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public SiaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_ITEM builds a header holder.
        if (viewType == DistrictSetupAdapter.VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.district_organization, parent, false);
            return new DistrictSetupItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.district_organization_group_header, parent, false);
            return new DistrictSetupGroupHeaderViewHolder(view, appTheme.getNavbarColor(), appTheme.getNavbarTextColor());
        }
    }

    @Override
    public void onBindViewHolder(SiaViewHolder holder, int position) {
        holder.setDisableAnimation(true);

        DistrictSetupListItem listItem = items.get(position);
        // The casts hold because each holder was created from the view type of the row at this
        // position.
        if (holder instanceof DistrictSetupItemViewHolder) {
            ((DistrictSetupItemViewHolder) holder).bind(((DistrictSetupGroupItem) listItem).getModel());
        } else if (holder instanceof DistrictSetupGroupHeaderViewHolder) {
            ((DistrictSetupGroupHeaderViewHolder) holder).bind((DistrictSetupGroupHeader) listItem);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public List<?> getAdapterData() {
        // Returns the live items list rather than a copy, so the handler sees every replacement
        // made by updateList.
        return items;
    }
}
