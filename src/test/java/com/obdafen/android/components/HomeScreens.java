package com.obdafen.android.components;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdafen.android.R;
import com.obdafen.android.ui.CategoryView;
import com.obdafen.common.util.Encryptor;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the home setting and login tests read and click: the category chips and the popups. */
final class HomeScreens {
    private HomeScreens() {
    }

    /** Saves a user's interest categories on the stand-in server, as an earlier Save did. */
    static void savedOnServer(Context context, String id, String categories) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("userId", new Encryptor().encrypt(id));
        params.put("isSecure", "Y");
        params.put("categorys", categories);
        final boolean[] done = {false};
        NetowrkManager.getInstance().loaderSaveCategoryList(context, params, new NetowrkManager.DataListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> done[0]);
    }

    static List<CategoryView> chips(Activity activity) {
        List<CategoryView> found = new ArrayList<>();
        collect(activity.findViewById(R.id.view_setting_select_category), found);
        return found;
    }

    private static void collect(View view, List<CategoryView> found) {
        if (view instanceof CategoryView) found.add((CategoryView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    static CategoryView chip(Activity activity, String name) {
        for (CategoryView chip : chips(activity)) if (chip.getText().toString().equals(name)) return chip;
        throw new AssertionError("no chip " + name);
    }

    /** The names of the checked chips, in screen order, joined with commas. */
    static String checked(Activity activity) {
        StringBuilder names = new StringBuilder();
        for (CategoryView chip : chips(activity)) {
            if (chip.isSelected()) names.append(names.length() > 0 ? "," : "").append(chip.getText());
        }
        return names.toString();
    }

    /** Waits until all five chips of the stand-in's list are laid out with exactly these checked. */
    static void awaitChips(Activity activity, String checked) {
        await(() -> chips(activity).size() == 5 && checked(activity).equals(checked));
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A text of the popup on screen (its title or message). */
    static String popupText(int id) {
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no popup", dialog);
        assertTrue("popup closed", dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Clicks a popup button: R.id.popup_btn_confirm (tag 11) or R.id.popup_btn_cancel. */
    static void popupClick(int buttonId) {
        popupText(R.id.popup_title);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
