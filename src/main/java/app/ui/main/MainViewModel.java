/*
 * Holds the main screen's observable UI values and turns a press of the login button into a login
 * or logout action on MainScreenState. The initial values come from string and color resources
 * read through the controller's activity, so that activity must be available when the view model
 * is built.
 */
package app.ui.main;

import androidx.lifecycle.ViewModel;

import app.deeplink.ActionPrefix;
import app.color.ColorUtils;
import app.state.ObservableValue;
import app.text.StringCompare;

import com.obdafen.android.R;

public final class MainViewModel extends ViewModel {
    public final MainScreenState controller;
    public final ObservableValue buttonText;
    public final ObservableValue userName;
    public final ObservableValue colorRes;
    public final ObservableValue isLoggedIn;
    public final ObservableValue progress;
    public final ObservableValue statusText;

    public MainViewModel(MainScreenState mainScreenState) {
        super();
        this.controller = mainScreenState;
        this.buttonText = new ObservableValue(loadString(R.string.launcher_login_hi_none));
        this.userName = new ObservableValue(loadString(R.string.launcher_login_hi));
        this.colorRes = new ObservableValue(ColorUtils.getColor(mainScreenState.activity, R.color.colorTertiary));
        this.isLoggedIn = new ObservableValue(Boolean.TRUE);
        this.progress = new ObservableValue(0);
        this.statusText = new ObservableValue(loadString(R.string.loading));
    }

    public final String loadString(int resId) {
        return this.controller.activity.getString(resId);
    }

    public final void toggleLogin() {
        ActionPrefix actionPrefix;
        // userName holds the button label that UserInfoContinuation sets. While it matches the
        // against_login text, a press means logout; any other text means login.
        if (StringCompare.isEqual((String) this.userName.value, loadString(R.string.against_login), false)) {
            actionPrefix = ActionPrefix.PLAY_LOGOUT;
        } else {
            actionPrefix = ActionPrefix.PLAY_LOGIN;
        }
        this.controller.handleAction(actionPrefix);
    }
}
