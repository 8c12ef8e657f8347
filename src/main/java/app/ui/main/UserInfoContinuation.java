/*
 * A coroutine body that refreshes the main screen from a user token. It parses the user data,
 * picks the login button label and the greeting, updates the support state and URLs in
 * MainScreenState, and shows or hides the header image. It then either shows the first-login alarm
 * prompt or starts a data refresh, and ends by pushing the label, greeting, color and flag into
 * MainViewModel. Results go into shared fields of MainScreenState, and later steps in the same run
 * read them back, such as the header image step reading lastUrl.
 */
package app.ui.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.F_2;

import app.check.Checks;
import app.color.ColorUtils;
import app.coroutines.AppDispatchers;
import app.coroutines.CoroutineLauncher;
import app.databinding.HomeContentBinding;
import app.menu.MainBindingBase;
import app.dispatch.MainDispatcherHolder;
import app.log.Logs;
import app.logging.LogTree;
import app.mobile.AppEnvironment;
import app.mobile.DialogHelper;
import app.mobile.SharedUtils;
import app.mobile.WebViewHelper;
import app.scheduler.SchedulerDispatcher;
import app.state.ObservableValue;
import app.util.AndroidUtils;

import com.obdafen.android.R;
import com.obdafen.android.data.dto.UserDataDto;
import com.obdafen.android.ui.main.MainActivity;
import com.google.android.gms.internal.measurement.h2_2;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class UserInfoContinuation extends SuspendLambda implements Function2 {
    public final MainScreenState controller;
    public final String userToken;

    public UserInfoContinuation(MainScreenState controller, String userToken, Continuation continuation) {
        super(2, continuation);
        this.controller = controller;
        this.userToken = userToken;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new UserInfoContinuation(this.controller, this.userToken, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UserInfoContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        MainScreenState mainScreenState = this.controller;
        MainActivity mainActivity = mainScreenState.activity;
        com.bumptech.glide.d_2.w(mainActivity);
        // A null result means there is no usable user data, and every later branch then takes its
        // logged-out path.
        UserDataDto userData = AppEnvironment.parseUserData(this.userToken);
        String loginText = mainActivity.getString(R.string.launcher_login_hi);
        String userName;
        String greetingText;
        // Only a non-empty user name switches the label to against_login and formats the greeting
        // with that name; an empty name is treated like no user.
        if (userData != null && (userName = userData.getUserNm()) != null && userName.length() != 0) {
            loginText = mainActivity.getString(R.string.against_login);
            String nameFormat = mainActivity.getString(R.string.launcher_login_hi_name);
            greetingText = String.format(nameFormat, Arrays.copyOf(new Object[]{userData.getUserNm()}, 1));
        } else {
            com.bumptech.glide.d_2.w(mainActivity).t();
            greetingText = mainActivity.getString(R.string.launcher_login_hi_none);
        }
        F_2 supportState = mainScreenState.supportState;
        String userId;
        // Support status needs a non-empty user id; without one, the flag and both URLs are
        // cleared and dialog suppression is reset.
        if (userData != null && (userId = userData.getUserId()) != null && userId.length() != 0) {
            AndroidUtils.setValue(supportState, Boolean.FALSE);
            String supportYn = userData.getSupportYn();
            // The flag is true only when supportYn is exactly "Y"; "N", null or empty all give
            // false.
            AndroidUtils.setValue(supportState, supportYn != null && supportYn.length() != 0 && Intrinsics.areEqual(userData.getSupportYn(), "Y"));
            // The resolved flag is logged under SubscribedThanks, and when it is TRUE both URLs
            // are logged too.
            LogTree supportLog = Logs.tree;
            supportLog.tag("SubscribedThanks");
            LogTree.log(supportState.d());
            if (Intrinsics.areEqual(supportState.d(), Boolean.TRUE)) {
                String supportUrl = userData.getSupportUrl();
                // Empty strings are stored as null, so this path never leaves an empty URL in
                // MainScreenState.
                if (supportUrl == null || supportUrl.length() == 0) {
                    supportUrl = null;
                }
                mainScreenState.supportUrl = supportUrl;
                String supportImgUrl = userData.getSupportImgUrl();
                if (supportImgUrl == null || supportImgUrl.length() == 0) {
                    supportImgUrl = null;
                }
                // The image URL goes into lastUrl, which the header icon step below reads.
                mainScreenState.lastUrl = supportImgUrl;
                supportLog.tag("SubscribedThanks");
                LogTree.log(mainScreenState.supportUrl);
                supportLog.tag("SubscribedThanks");
                LogTree.log(mainScreenState.lastUrl);
            } else {
                mainScreenState.supportUrl = null;
                mainScreenState.lastUrl = null;
            }
        } else {
            AndroidUtils.setValue(supportState, Boolean.FALSE);
            mainScreenState.supportUrl = null;
            mainScreenState.lastUrl = null;
            mainScreenState.isDialogSuppressed = false;
        }
        // lastUrl now holds the support image URL, so the icon is shown and loaded only for
        // supporters who have a non-empty image URL.
        String imageUrl = mainScreenState.lastUrl;
        MainBindingBase mainBindingBase = mainScreenState.mainBinding;
        HomeContentBinding homeContent;
        AppCompatImageView headerIcon;
        // The header icon is null when the binding or its home content is missing, and then both
        // visibility and loading are skipped.
        if (mainBindingBase != null && (homeContent = mainBindingBase.homeContent) != null) {
            headerIcon = homeContent.headerIcon;
        } else {
            headerIcon = null;
        }
        if (imageUrl != null && imageUrl.length() != 0) {
            if (headerIcon != null) {
                headerIcon.setVisibility(View.VISIBLE);
            }
            if (headerIcon != null) {
                // The activity is checked before Glide builds a request manager for it.
                Checks.checkNotNull("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).", mainActivity);
                com.bumptech.glide.l_2 requestManager = com.bumptech.glide.b_2.a(mainActivity).r.c(mainActivity);
                String supportImgUrl = mainScreenState.lastUrl;
                requestManager.getClass();
                Context requestContext = requestManager.o;
                com.bumptech.glide.b_2 glide = requestManager.n;
                // Builds a Drawable request for the URL and loads it into the header icon.
                new com.bumptech.glide.j_2(glide, requestManager, Drawable.class, requestContext).w(supportImgUrl).u(headerIcon);
            }
        } else if (headerIcon != null) {
            headerIcon.setVisibility(View.GONE);
        }
        LogTree historyLog = Logs.tree;
        Context applicationContext = mainActivity.getApplicationContext();
        SharedUtils sharedUtils = WebViewHelper.getSharedUtils(applicationContext);
        historyLog.getClass();
        // The current login-history flag is logged before it is tested.
        LogTree.log(Boolean.valueOf(sharedUtils.prefs.getBoolean("existLoginHistory", false)));
        if (userData != null && !WebViewHelper.getSharedUtils(mainActivity.getApplicationContext()).prefs.getBoolean("existLoginHistory", false)) {
            // first login on this device
            WebViewHelper.getSharedUtils(mainActivity).putBoolean("existLoginHistory", true);
            String fourteenAndAbove = userData.getFourteenAndAbove();
            // isBusy is true only when fourteenAndAbove is exactly "Y", and it is passed to the
            // alarm prompt.
            mainScreenState.isBusy = fourteenAndAbove != null && fourteenAndAbove.length() != 0 && Intrinsics.areEqual(userData.getFourteenAndAbove(), "Y");
            LogTree.log();
            new DialogHelper(mainActivity).showAlarmPrompt(new PushSettingCallback(1, mainScreenState), mainScreenState.isBusy);
        } else if (userData != null) {
            // loads the dispatcher holder before the main scope is created
            SchedulerDispatcher defaultDispatcher = AppDispatchers.defaultDispatcher;
            // On later logins with user data, the refresh runs in a new main-dispatcher scope
            // instead of the prompt, and token info is set on the activity.
            CoroutineLauncher.launch(CoroutineLauncher.newScope(MainDispatcherHolder.dispatcher), null, new RefreshDataTask(mainScreenState, null), 3);
            mainActivity.setTokenInfo();
        }
        // The view model is updated only when both the binding and its view model exist.
        MainBindingBase binding = mainScreenState.mainBinding;
        if (binding != null) {
            MainViewModel mainViewModel = binding.viewModel;
            if (mainViewModel != null) {
                mainViewModel.buttonText.set(greetingText);
                mainViewModel.userName.set(loginText);
                // Comparing with launcher_login_hi tells whether the login label is still showing,
                // as it is for a user with no name.
                boolean showsLogin = Intrinsics.areEqual(loginText, mainActivity.getString(R.string.launcher_login_hi));
                ObservableValue colorRes = mainViewModel.colorRes;
                ObservableValue isLoggedIn = mainViewModel.isLoggedIn;
                MainScreenState viewModelController = mainViewModel.controller;
                // While the login label shows, isLoggedIn is set to TRUE with the tertiary color;
                // otherwise it is FALSE with the blue color.
                if (showsLogin) {
                    isLoggedIn.set(Boolean.TRUE);
                    int color = ColorUtils.getColor(viewModelController.activity, R.color.colorTertiary);
                    colorRes.set(new Integer(color));
                } else {
                    int color = ColorUtils.getColor(viewModelController.activity, R.color.bluePrimary);
                    colorRes.set(new Integer(color));
                    isLoggedIn.set(Boolean.FALSE);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
