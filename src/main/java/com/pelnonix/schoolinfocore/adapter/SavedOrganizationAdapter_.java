/*
 * Wires SavedOrganizationAdapter for a given Context by assigning its service fields and context
 * and then running its init hook. It routes notifyList onto the UI thread and
 * loadOrganizationSubscriptions onto a background executor, which supplies the threading the
 * AndroidAnnotations @UiThread and @Background markers ask for.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SavedOrganizationAdapter_
		extends SavedOrganizationAdapter
{

	private android.content.Context context_;

	/**
	 * Private, so instances come only from getInstance_.
	 */
	private SavedOrganizationAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static SavedOrganizationAdapter_ getInstance_(Context context) {
		return new SavedOrganizationAdapter_(context);
	}

	private void init_() {
		// All services and the context are assigned before init(), because init immediately starts
		// a load that reads preferencesManager.
		preferencesManager = PreferencesManager_.getInstance_(context_);
		firebaseTokenService = FirebaseTokenService_.getInstance_(context_);
		restService = RestService_.getInstance_(context_);
		appSettingsService = AppSettingsService_.getInstance_(context_);
		context = context_;
		init();
	}

	/**
	 * Re-runs the whole wiring for a new Context, which also shows the progress indicator and
	 * starts another load.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	@Override
	protected void notifyList() {
		// Posted with zero delay, the parent's notifyList runs on the UI thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SavedOrganizationAdapter_.super.notifyList();
			}
		}, 0L);
	}

	@Override
	protected void loadOrganizationSubscriptions() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					SavedOrganizationAdapter_.super.loadOrganizationSubscriptions();
				} catch (Throwable e) {
					// Any throwable from the background load goes to the default
					// uncaught-exception handler instead of being lost on the executor thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
