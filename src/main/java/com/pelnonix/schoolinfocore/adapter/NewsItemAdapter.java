/*
 * Feeds news items into a RecyclerView after filtering them by the news categories the user has
 * enabled for the current organization. loadItems reads cached news when enabled categories are
 * stored. Otherwise it fetches the alert subscriptions in the background, stores them, and then
 * reads the cache. checkForNewContent polls the server off the UI thread and either pushes fresh
 * items or reports that content is up to date. Every path that shows items goes through
 * refreshFirstPage, which filters the list and substitutes a placeholder node when nothing
 * survives.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.NewsDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class NewsItemAdapter extends SiaCellAdapter<NewsDataNode>{

	@Bean
	protected PreferencesManager preferencesManager;
	@Bean
	protected RestService restService;

	public NewsItemAdapter(){
		// Sets the inherited disableSorting flag for this adapter.
		this.disableSorting = true;
	}

	@Override
	public void initAdapter(RecyclerView recyclerView, View noItemsView, Runnable afterInitAction){
		super.initAdapter(recyclerView, noItemsView, afterInitAction);
		// The item animator can be null when animations are turned off, so it is checked first;
		// added rows fade in over 1000 ms.
		if(recyclerView.getItemAnimator() != null){
			recyclerView.getItemAnimator().setAddDuration(1000);
		}
	}

	@UiThread
	public void refreshFirstPage(List<NewsDataNode> newsItems){
		// A null list leaves the current items unchanged.
		if(newsItems == null)
			return;
		// filterItems returns a new ArrayList, so the placeholder can be added below without
		// touching the caller's list.
		newsItems = filterItems(newsItems);

		if(newsItems.size() == 0){
			// When every item is filtered out, one placeholder node with id 0 and the organization
			// logo is shown instead of an empty list.
			NewsDataNode noItemsNode = new NewsDataNode();
			noItemsNode.setCategoriesStr("");
			noItemsNode.setImageId(organizationManager.getAppSettings().getImages().getLogo());
			noItemsNode.setNodeId(0);
			noItemsNode.setTitle(context.getString(R.string.No_News_Items));
			noItemsNode.setCreatedBy("");
			noItemsNode.setCreatedAtStr("");
			noItemsNode.setBodyHtml(context.getString(R.string.News_Check_Back_Later));
			noItemsNode.setStrippedBody(context.getString(R.string.News_Check_Back_Later));
			newsItems.add(noItemsNode);
		}

		refreshItems(newsItems);
	}

	@Override
	public void loadItems(){
		List<Integer> enabledNewsfeedCategories = preferencesManager.getEnabledNewsfeedCategories(organizationManager.getCurrentOrgId());
		// An empty stored list counts the same as none.
		if(enabledNewsfeedCategories != null && enabledNewsfeedCategories.size() > 0){
			refreshFirstPage(contentManager.getNews(true));	
		}else {
			// This runs in the background and ends by re-reading the news on the UI thread.
			downloadLatestAlertSettings();
		}
	}

	@Override
	@Background
	public void checkForNewContent(){
		// Runs on a background thread. refreshFirstPage is @UiThread, so it hops back to the UI
		// thread.
		GetContentOnlineResult<NewsDataNode> onlineResult = contentManager.getNewsOnline();
		if(onlineResult.hasNewContent()){
			refreshFirstPage(onlineResult.getItems());
		}else {
			onContentRefreshed();
			Bus.post(new ContentUpToDateEvent(getParameterClass()));
		}
	}

	@Background
	protected void downloadLatestAlertSettings(){
		try{
			// Any failure here, including a network error, is printed and swallowed. The news is
			// then re-read with whatever categories were stored before.
			MyAlerts alertSettings = restService.instance().getMyAlerts(organizationManager.getCurrentOrgId());
			preferencesManager.setEnabledNewsfeedCategories(organizationManager.getCurrentOrgId(), alertSettings.getSubscribedCategoryIds());
		}catch(Exception e){
			e.printStackTrace();
		}
		downloadLatestAlertSettingsFinished();
	}

	@UiThread
	protected void downloadLatestAlertSettingsFinished(){
		// Re-reads the news once the enabled categories have been stored, or failed to download.
		refreshFirstPage(contentManager.getNews(true));
	}

	private List<NewsDataNode> filterItems(List<NewsDataNode> newsItems){
		List<NewsDataNode> filteredItems = new ArrayList<>();

		List<Integer> enabledNewsfeedCategories = preferencesManager.getEnabledNewsfeedCategories(organizationManager.getCurrentOrgId());
		if(enabledNewsfeedCategories == null){
			// None stored yet: only items with no categories pass.
			enabledNewsfeedCategories = new ArrayList<>();
		}
		Set<Integer> itemCategoryIntersection;
		for(NewsDataNode newsItem : newsItems){
			// Items whose visibleUntil time has already passed are dropped before any category
			// check.
			if(newsItem.getVisibleUntil() != null && newsItem.getVisibleUntil().isBeforeNow()){
				continue;
			}
			// Uncategorized items are always shown.
			if(newsItem.getCategoryIds() == null || newsItem.getCategoryIds().size() == 0){
				filteredItems.add(newsItem);
			}else {
				// An item is kept if at least one of its categories is enabled. For example,
				// enabled {3, 5} with an item in [5, 9] gives {5} and keeps it, while an item in
				// [7] gives {} and drops it.
				itemCategoryIntersection = new HashSet<>(enabledNewsfeedCategories);
				itemCategoryIntersection.retainAll(newsItem.getCategoryIds());
				if(itemCategoryIntersection.size() > 0){
					filteredItems.add(newsItem);
				}
			}
		}

		return filteredItems;
	}

	public NewsDataNode getNewsItemById(int id){
		// Searches the inherited originalItems and returns the first node with that id, or null if
		// none matches.
		for(NewsDataNode item : originalItems){
			if(item.getNodeId() == id){
				return item;
			}
		}
		return null;
	}

	@Override
	public DataNodeDiffUtilCallback getDiffUtilCallback(List<NewsDataNode> oldList, List<NewsDataNode> newList){
		return new NewsDiffUtilCallback(oldList, newList);
	}

	@Override
	public Class<NewsDataNode> getParameterClass(){
		return NewsDataNode.class;
	}
}
