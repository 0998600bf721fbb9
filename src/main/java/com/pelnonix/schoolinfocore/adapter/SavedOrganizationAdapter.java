/*
 * Lists the organizations saved in preferences, sorted by name. Loading starts as soon as
 * dependencies are injected and shows a progress indicator until the list is ready. The saved
 * organizations are read and sorted on a background thread, handed to the inherited item list, and
 * then the view is notified on the UI thread. refresh repeats the same load.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class SavedOrganizationAdapter extends GenericAdapter<SavedOrganization>{

	@Bean
	protected PreferencesManager preferencesManager;
	@Bean
	protected FirebaseTokenService firebaseTokenService;
	@Bean
	protected RestService restService;
	@Bean
	protected AppSettingsService appSettingsService;

	@AfterInject
	protected void init(){
		ProgressIntentReceiver.broadcastProgressShowIntent(context);
		loadOrganizationSubscriptions();
	}

	public void refresh(){
		// Reloads from preferences; the progress indicator is not shown again on this path.
		loadOrganizationSubscriptions();
	}

	@UiThread
	protected void notifyList(){
		notifyDataSetChanged();
		ProgressIntentReceiver.broadcastProgressHideIntent(context);
	}

	@Background
	protected void loadOrganizationSubscriptions(){
		List<SavedOrganization> savedOrganizations = preferencesManager.getSavedOrganizations();
		// Sorts in place before setItems, so the adapter receives the list already ordered.
		sortSavedOrganizations(savedOrganizations);
		setItems(savedOrganizations);
		notifyList();
		ProgressIntentReceiver.broadcastProgressHideIntent(context);
	}

	private void sortSavedOrganizations(List<SavedOrganization> organizations){
		//Sort by name
		Collections.sort(organizations, new Comparator<SavedOrganization>(){
			@Override
			public int compare(SavedOrganization o1, SavedOrganization o2){
				// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
				// uppercase letters come first.
				return o1.getName().compareTo(o2.getName());
			}
		});
	}
}
