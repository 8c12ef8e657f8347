/*
 * Builds the settings panel shown over the main screen. The version line always names the
 * installed version, and gains a second line with the latest version when AppConfig reports an
 * update. Its three buttons open the notice popup through the main activity, start the home
 * settings activity, or close the panel. The fragment registers itself as a back handler when its
 * view is made, and the close button removes that registration before it pops the back stack.
 */
package com.obdafen.android.components.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdafen.android.R;
import com.obdafen.android.components.HomeSettingActivity;
import com.obdafen.android.components.MainActivity;
import com.obdafen.common.AppConfig;
import com.obdafen.common.util.AppVersion;

/**
 * The settings over the main screen: the app's version (and a newer one, if out), the notice
 * settings and the home settings.
 */
public class SettingFragment extends Fragment implements MainActivity.BackHandler {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        String version = getString(R.string.setting_version, AppVersion.getVersionName(getActivity()));
        // The version text is built once, when the view is created, so an update reported later
        // shows only the next time the panel opens.
        if (AppConfig.isUpdateAvailable()) {
            version += "\n" + getString(R.string.setting_latest_version, AppConfig.getLatestVersion());
        }
        ((TextView) view.findViewById(R.id.setting_version)).setText(version);
        view.findViewById(R.id.setting_noti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showNotiSetPopup();
            }
        });
        view.findViewById(R.id.setting_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeSettingActivity.class));
            }
        });
        view.findViewById(R.id.setting_close).setOnClickListener(new View.OnClickListener() {
            // Without popBackHandler first, the activity would keep this fragment among its back
            // handlers after the panel is gone.
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).popBackHandler();
                getFragmentManager().popBackStack();
            }
        });
        ((MainActivity) getActivity()).addBackHandler(this);
        return view;
    }

    /**
     * This page has no steps of its own, so it always returns true, as HomeFragment and
     * VideoFragment do when they have nothing left to undo.
     */
    @Override
    public boolean handleBack() {
        return true;
    }
}
