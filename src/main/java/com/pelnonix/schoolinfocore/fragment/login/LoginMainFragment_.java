/*
 * Subclass of LoginMainFragment that carries out its annotations at runtime. It fetches each
 * injected service through getInstance_, binds the view fields and click handlers once the view
 * exists, and reroutes the UI-thread and background methods to AndroidAnnotations executors.
 * Control runs from onCreate to init_, which sets up the services and the listener, then to
 * onCreateView, which inflates. onViewCreated then triggers onViewChanged, which binds the views
 * and only then calls loginMainFragmentAfterViews. onDestroyView clears the content view and every
 * view field, so the views stay null until the next onViewChanged.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.LoginService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginMainFragment_ extends LoginMainFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * A notifier owned by this fragment; onViewCreated fires it, which runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. It is null before creation and after onDestroyView, and while
     * null, internalFindViewById returns null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this fragment's
        // own notifier is swapped in around init_ and the previous one is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the service fields are already set when the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller assigns; a missing id or a destroyed
        // view yields null.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the base class supplies a view it is used; otherwise the fragment's layout is
        // inflated without attaching to the container, leaving that to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_login_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing these drops references to destroyed views; posted tasks such as the
        // height-matching Runnable must therefore handle null fields.
        super.onDestroyView();
        contentView_ = null;
        loginButton = null;
        skipButton = null;
        bottomSection = null;
        helpButton = null;
        bottomSeparator = null;
        forgotPasswordButton = null;
        loginWithCleverButton = null;
        registerButton = null;
        username = null;
        password = null;
        loginError = null;
        googleSignInButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each service is fetched from its getInstance_ with the hosting activity as context.
        appSettingsService = AppSettingsService_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        loginService = LoginService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the base class has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment; build() on the returned builder yields a
     * LoginMainFragment_ carrying the builder's arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by its id in the content view; an id absent from the layout
        // leaves the field null.
        loginButton = ((Button) hasViews.internalFindViewById(R.id.loginLoginButton));
        skipButton = ((Button) hasViews.internalFindViewById(R.id.loginSkipButton));
        bottomSection = ((LinearLayout) hasViews.internalFindViewById(R.id.bottomSection));
        helpButton = ((Button) hasViews.internalFindViewById(R.id.loginHelpButton));
        bottomSeparator = hasViews.internalFindViewById(R.id.loginBottomSeparator);
        forgotPasswordButton = ((Button) hasViews.internalFindViewById(R.id.loginForgotPasswordButton));
        loginWithCleverButton = ((ImageButton) hasViews.internalFindViewById(R.id.loginLoginWithCleverButton));
        registerButton = ((Button) hasViews.internalFindViewById(R.id.loginRegisterButton));
        username = ((AppCompatEditText) hasViews.internalFindViewById(R.id.loginUsername));
        password = ((AppCompatEditText) hasViews.internalFindViewById(R.id.loginPassword));
        loginError = ((TextView) hasViews.internalFindViewById(R.id.loginError));
        googleSignInButton = ((SignInButton) hasViews.internalFindViewById(R.id.googleSignInButton));
        {
            // Each listener is attached only if its view exists and just forwards the click to the
            // matching handler in LoginMainFragment.
            View view = hasViews.internalFindViewById(R.id.loginLoginButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginMainFragment_.this.onLoginClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.loginLoginWithCleverButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginMainFragment_.this.loginWithCleverClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.googleSignInButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginMainFragment_.this.googleSignInClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.loginSkipButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginMainFragment_.this.onSkipLoginClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.loginHelpButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginMainFragment_.this.onHelpClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.loginForgotPasswordButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginMainFragment_.this.onForgotPasswordClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.loginRegisterButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginMainFragment_.this.onRegisterClick();
                    }

                }
                );
            }
        }
        // Called last so loginMainFragmentAfterViews sees every view field already bound.
        loginMainFragmentAfterViews();
    }

    @Override
    protected void toggleControls(final boolean enabled) {
        // Hands the base method to UiThreadExecutor with an empty id and zero delay, so calls from
        // startLogin's background thread touch views on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginMainFragment_.super.toggleControls(enabled);
            }

        }
        , 0);
    }

    @Override
    protected void clearError() {
        // Same main-thread routing as toggleControls.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginMainFragment_.super.clearError();
            }

        }
        , 0);
    }

    @Override
    protected void showError(final String error) {
        // Same main-thread routing; error is captured as a final so the task can pass it on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginMainFragment_.super.showError(error);
            }

        }
        , 0);
    }

    @Override
    protected void startLogin() {
        // Runs the base startLogin through BackgroundExecutor. Any Throwable is handed to the
        // default uncaught-exception handler instead of ending inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginMainFragment_.super.startLogin();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LoginMainFragment>
    {


        @Override
        public LoginMainFragment build() {
            // Creates this subclass rather than LoginMainFragment so the wiring above takes
            // effect, and attaches the arguments collected by the builder.
            LoginMainFragment_ fragment_ = new LoginMainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
