/*
 * Concrete activity that carries out the annotation wiring declared on
 * OrganizationSelectorActivity, and is the class that intents actually start. Before the parent's
 * onCreate, it fills every bean field and the title extra, then calls the after-inject hook. Every
 * setContentView binds the view fields and calls the after-views hook. The background and
 * UI-thread methods are routed through the annotation library's executors, and IntentBuilder_
 * starts the activity from a Context or from either kind of Fragment.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SavedOrganizationAdapter_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.StartupService_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrganizationSelectorActivity_ extends OrganizationSelectorActivity implements HasViews, OnViewChangedListener {

  /**
   * Each instance has its own notifier, which delivers the "views are ready" signal from
   * setContentView to onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public static final String TITLE_EXTRA = "title";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This notifier is installed as the current one so that the registration inside init_ attaches
    // to it. The previous notifier is restored after the parent's onCreate, so it does not stay
    // installed.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // The beans and the after-inject hook are ready before the parent's onCreate runs. This also
    // means they run even when that onCreate redirects to StarterActivity.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The unchecked cast trusts the caller's view type; a wrong type surfaces as a
    // ClassCastException at the caller's assignment.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    appSettingsService = AppSettingsService_.getInstance_(this);
    preferencesManager = PreferencesManager_.getInstance_(this);
    organizationAdapter = SavedOrganizationAdapter_.getInstance_(this);
    organizationManager = OrganizationManager_.getInstance_(this);
    firebaseTokenService = FirebaseTokenService_.getInstance_(this);
    restService = RestService_.getInstance_(this);
    deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
    networkCheckerService = NetworkCheckerService_.getInstance_(this);
    appThemeService = AppThemeService_.getInstance_(this);
    startupService = StartupService_.getInstance_(this);
    toaster = Toaster_.getInstance_(this);
    // Extras are read before the after-inject hook, so title is already set when that hook runs.
    injectExtras_();
    afterInjectOrganizationSelectorActivity();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each of the three setContentView overloads fires the notifier after the layout is set. That
    // calls onViewChanged and, through it, the parent's after-views setup.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static OrganizationSelectorActivity_.IntentBuilder_ intent(Context context) {
    return new OrganizationSelectorActivity_.IntentBuilder_(context);
  }

  public static OrganizationSelectorActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new OrganizationSelectorActivity_.IntentBuilder_(fragment);
  }

  public static OrganizationSelectorActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
    return new OrganizationSelectorActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A view id that is missing from the layout leaves its field null, and the after-views code
    // would then fail when it uses that field.
    organizationsList = ((RecyclerView) hasViews.internalFindViewById(R.id.organizationsList) );
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.orgSelectorToolbar) );
    container = ((FrameLayout) hasViews.internalFindViewById(R.id.organizationSelectorMainContainer) );
    containerBackground = ((LinearLayout) hasViews.internalFindViewById(R.id.organizationSelectorBackground) );
    progressIndicator = ((LinearLayout) hasViews.internalFindViewById(R.id.orgSelectorProgress) );
    afterViewsOrganizationSelectorActivity();
  }

  private void injectExtras_() {
    // When there are no extras or no title key, title keeps its previous value, null on a fresh
    // instance.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(TITLE_EXTRA)) {
        title = extras_.getString(TITLE_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reading the extras keeps title in step with the intent that was most recently set.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void showProgress() {
    // The parent's show and hide bodies are handed to UiThreadExecutor with no delay, so a caller
    // on any thread gets the view changes run on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        OrganizationSelectorActivity_.super.showProgress();
      }
    }, 0L);
  }

  @Override
  public void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        OrganizationSelectorActivity_.super.hideProgress();
      }
    }, 0L);
  }

  @Override
  protected void removeOrganizationDone(final int organizationId) {
    // Lets the background removal finish its local cleanup and adapter refresh on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        OrganizationSelectorActivity_.super.removeOrganizationDone(organizationId);
      }
    }, 0L);
  }

  @Override
  protected void removeOrganization(final int organizationId) {
    // The parent's network call runs on the background executor with no delay and empty id and
    // serial. Because the parent catches every Exception, only Errors reach the default uncaught
    // exception handler here.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

      @Override
      public void execute() {
        try {
          OrganizationSelectorActivity_.super.removeOrganization(organizationId);
        } catch (final Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * The chained builder methods add extras to the intent. startForResult chooses which object
   * launches it.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<OrganizationSelectorActivity_.IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, OrganizationSelectorActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), OrganizationSelectorActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), OrganizationSelectorActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A support Fragment is tried first, then a platform Fragment with the last options, then an
      // Activity through ActivityCompat. A plain Context falls back to startActivity, which passes
      // no request code, so no result comes back.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Stores the value under TITLE_EXTRA, which injectExtras_ later copies into the title field.
     */
    public OrganizationSelectorActivity_.IntentBuilder_ title(String title) {
      return super.extra(TITLE_EXTRA, title);
    }

  }

}
