/*
 * Holds final references to eight views of one screen: four SettingSwitchItemView rows, three
 * SettingItemView rows and an AppCompatImageView. Each is supplied once through the constructor
 * and exposed as a public field for callers to configure and read.
 */
package app.menu;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obdafen.android.ui.settings.SettingItemView;
import com.obdafen.android.ui.settings.SettingSwitchItemView;

public final class SettingsBinding {

    @NonNull
    public final SettingSwitchItemView notificationSwitch;

    @NonNull
    public final SettingItemView btnLogout;

    @NonNull
    public final SettingSwitchItemView darkModeSwitch;

    @NonNull
    public final SettingSwitchItemView wifiOnlySwitch;

    @NonNull
    public final SettingSwitchItemView autoPlaySwitch;

    @NonNull
    public final AppCompatImageView toolbarTitle;

    @NonNull
    public final SettingItemView btnAbout;

    @NonNull
    public final SettingItemView btnAccount;

    /**
     * Arguments follow the field declaration order. Four arguments share one type and three share
     * another, so passing two same-typed views in swapped order still compiles, and callers must
     * keep to this order.
     */
    public SettingsBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull SettingSwitchItemView notificationSwitch,
            @NonNull SettingItemView btnLogout,
            @NonNull SettingSwitchItemView darkModeSwitch,
            @NonNull SettingSwitchItemView wifiOnlySwitch,
            @NonNull SettingSwitchItemView autoPlaySwitch,
            @NonNull AppCompatImageView toolbarTitle,
            @NonNull SettingItemView btnAbout,
            @NonNull SettingItemView btnAccount) {
        this.notificationSwitch = notificationSwitch;
        this.btnLogout = btnLogout;
        this.darkModeSwitch = darkModeSwitch;
        this.wifiOnlySwitch = wifiOnlySwitch;
        this.autoPlaySwitch = autoPlaySwitch;
        this.toolbarTitle = toolbarTitle;
        this.btnAbout = btnAbout;
        this.btnAccount = btnAccount;
    }
}
