/*
 * Drives the first-run home setting screen, where a switch chooses between kids mode and normal
 * mode, and logged-in users in normal mode also pick content categories. onCreate reads the stored
 * mode and login state, wires the views and calls updateLayout, which shows one of three body
 * panels and refreshes the setting button. For logged-in users, loadCategories fills the category
 * view and then loadPersonalCategories applies the user's saved selection. The setting button
 * saves the mode locally and logs it to the server. Logged-in normal mode closes only after the
 * category upload succeeds; the other cases close at once. Close and back go through checks that
 * warn before unsaved changes are dropped.
 */
package com.obdafen.android.components;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdafen.common.preference.AppPreferences;
import com.obdafen.common.util.AnimationBinder;
import com.obdafen.common.util.DeviceInfo;
import com.obdafen.common.util.Encryptor;
import com.obdafen.android.R;
import com.obdafen.android.listener.ToggleActionListener;
import com.obdafen.android.components.popup.AlertPopup;
import com.obdafen.common.util.AppVersion;
import com.obdafen.android.ui.AnimatedToggleSwitchHome;
import com.obdafen.android.ui.NotoMediumTextView;
import com.obdafen.android.ui.SelectCategoryView;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.networkmanager.dto.CategoryListDto;
import com.obdafen.mediaplayer.networkmanager.dto.PersonalCategoryListDto;
import com.obdafen.mediaplayer.networkmanager.dto.StandardResultDto;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

/**
 * <pre>
 * @desc 처음 동작 설정 화면
 * com.obdafen.android.components
 * HomeSettingActivity.java
 *
 * </pre>
 */
public class HomeSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton = null;
    private LinearLayout buttonArea = null;
    private NotoMediumTextView settingButton = null;
    private NotoMediumTextView loginButton = null;
    private AnimatedToggleSwitchHome homeModeSwitch = null;

    private LinearLayout normalSettingBody = null;
    private LinearLayout loginSettingBody = null;
    private LinearLayout kidsModeSettingBody = null;

    private SelectCategoryView categoryView = null;

    /**
     * Holds the mode currently chosen on the switch. It starts from the stored preference and is
     * written back to AppPreferences only by saveKidsModeSettings, so comparing the two shows
     * whether the choice is unsaved.
     */
    private boolean kidsMode = false;
    private boolean loggedIn = false;
    /**
     * Comma-separated category list last loaded from the server. It stays empty when no saved data
     * exists, and confirmCancelCategories compares it with the current selection string to detect
     * edits.
     */
    private String savedCategories = "";

    /**
     * Each category tap re-evaluates the setting button, since in logged-in normal mode the button
     * requires at least one selection.
     */
    public View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateSettingButton();
        }
    };


    /**
     * The switch reports the new value on click, and it calls back again when its slide animation
     * starts; only that second callback redraws the panels and the button.
     */
    private ToggleActionListener toggleListener = new ToggleActionListener() {

        @Override
        public void onToggleClicked(boolean toggleValue) {
            kidsMode = toggleValue;
        }

        @Override
        public void onToggleAnimationStart(boolean toggleValue) {
            // The body panels swap once the switch reports that its slide has started.
            updateLayout();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homesetting);

        // The switch is set to the stored mode, and login state is read before updateLayout, so
        // the first panel shown matches the saved state.
        kidsMode = AppPreferences.getInstance().isKidsMode();
        if (!isTranslucentStatusSupported()) {
            findViewById(R.id.view_top_space).setVisibility(View.GONE);
        }

        closeButton = (ImageView) findViewById(R.id.iv_homesetting_close);

        buttonArea = (LinearLayout) findViewById(R.id.layout_btn_area);

        settingButton = (NotoMediumTextView) findViewById(R.id.btn_setting);
        loginButton = (NotoMediumTextView) findViewById(R.id.btn_setting_login);

        normalSettingBody = (LinearLayout) findViewById(R.id.layout_normal_setting_body);
        loginSettingBody = (LinearLayout) findViewById(R.id.layout_login_setting_body);
        kidsModeSettingBody = (LinearLayout) findViewById(R.id.layout_kidsmode_setting_body);

        categoryView = (SelectCategoryView) findViewById(R.id.view_setting_select_category);
        categoryView.setCategoryClickListener(categoryClickListener);

        homeModeSwitch = (AnimatedToggleSwitchHome) findViewById(R.id.ts_select_home_mode);
        homeModeSwitch.setUserActionListener(toggleListener);
        homeModeSwitch.setSelectedView(kidsMode);

        closeButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        loggedIn = AppPreferences.getInstance().isLoggedIn();
        updateLayout();

        // Categories are fetched only for logged-in users. The full list loads first, and its
        // success handler then requests the user's saved selection.
        if (loggedIn) {
            loadCategories();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1003: 로그인 화면 요청 코드
        if (requestCode == 1003) {

            if (resultCode == RESULT_OK) {
                loggedIn = true;

                loadPushInfo(false, null);

            } else {
                loggedIn = false;
            }

            //로그인에 성공여부와 관계 없이, 레이아웃 셋팅
            updateLayout();

            // After a successful login the category lists are fetched, the same as on a logged-in
            // start.
            if (loggedIn) {
                loadCategories();
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Kids mode and logged-out users always get an enabled button with white text. In logged-in
     * normal mode the selection must be non-null and non-empty; for example, zero selected
     * categories disables the button and draws its text in white with the 4D alpha prefix.
     */
    private void updateSettingButton() {
        if (kidsMode || !loggedIn) {
            settingButton.setEnabled(true);
            settingButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            if (categoryView.getSelectedCategorys() != null) {
                if (categoryView.getSelectedCategorys().size() > 0) {
                    settingButton.setEnabled(true);
                    settingButton.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    settingButton.setEnabled(false);
                    settingButton.setTextColor(Color.parseColor("#4DFFFFFF"));
                }
            } else {
                settingButton.setEnabled(false);
                settingButton.setTextColor(Color.parseColor("#4DFFFFFF"));
            }
        }
    }


    /**
     * Exactly one body panel is visible. Kids mode takes priority over login state; otherwise
     * logged-in users see the category body and logged-out users see the login body. The button
     * bar color follows the mode, and the setting button state is refreshed last.
     */
    private void updateLayout() {
        buttonArea.setBackgroundColor(AnimationBinder.getColor(this, kidsMode ? R.color.workthrough_btn_bg_kidsmode_color : R.color.workthrough_btn_bg_normal_color));
        if (kidsMode) {//kidszone mode 설정
            normalSettingBody.setVisibility(View.GONE);
            loginSettingBody.setVisibility(View.GONE);
            kidsModeSettingBody.setVisibility(View.VISIBLE);
        } else {
            kidsModeSettingBody.setVisibility(View.GONE);
            if (loggedIn) {//로그인 상태
                normalSettingBody.setVisibility(View.VISIBLE);
                loginSettingBody.setVisibility(View.GONE);
            } else {// 비로그인 상태
                normalSettingBody.setVisibility(View.GONE);
                loginSettingBody.setVisibility(View.VISIBLE);
            }
        }
        updateSettingButton();
    }


    /**
     * 전체 카테고리 요청
     */
    private void loadCategories() {
        NetowrkManager.getInstance().loaderCategoryList(this, new NetowrkManager.DataListener<CategoryListDto>() {
            @Override
            public void onSuccess(CategoryListDto categoryListDto) {
                // A null response or a false status counts as a service error. The popup's confirm
                // button retries the same request, and its other button leaves through
                // requestExit.
                if (categoryListDto == null || !categoryListDto.getStatus()) {

                    String title = getString(R.string.popup_title_serviceerror);
                    String msg = getString(R.string.popup_serviceerror_retry_msg);

                    AlertPopup dialog = new AlertPopup(HomeSettingActivity.this, title, msg, 4, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getTag().equals(AlertPopup.CONFIRM)) {
                                loadCategories();
                            } else {
                                requestExit();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // With a zero count nothing is shown and the personal list is not requested,
                    // because the saved selection is applied only after the full list is in the
                    // view.
                    if (categoryListDto.getCategoryCount() > 0) {
                        categoryView.setCategoryListView(categoryListDto);
                        loadPersonalCategories();
                    }
                }
            }

            // A network failure offers the same retry or exit choice as a service error.
            @Override
            public void onError(String msg) {
                String title = getString(R.string.popup_title_networkerror);
                String description = getString(R.string.popup_networkerror_retry_msg);

                AlertPopup dialog = new AlertPopup(HomeSettingActivity.this, title, description, 4, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getTag().equals(AlertPopup.CONFIRM)) {
                            loadCategories();
                        } else {
                            requestExit();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 로그인 후 저장한 카테고리 리스트 가져오기
     */
    private void loadPersonalCategories() {
        // The user id is encrypted before it is sent. If encryption throws, the exception is only
        // printed and the request still goes out.
        String userId = AppVersion.getUserId();
        String uid = null;
        try {
            Encryptor enc = new Encryptor();
            uid = enc.encrypt(userId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String param = uid + "&isSecure=Y";
        NetowrkManager.getInstance().loaderPersonalCategoryList(this, param, new NetowrkManager.DataListener<PersonalCategoryListDto>() {

            @Override
            public void onSuccess(PersonalCategoryListDto resultDto) {
                if (resultDto == null || !resultDto.getStatus()) {

                    String title = getString(R.string.popup_title_serviceerror);
                    String msg = getString(R.string.popup_serviceerror_retry_msg);

                    AlertPopup dialog = new AlertPopup(HomeSettingActivity.this, title, msg, 4, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getTag().equals(AlertPopup.CONFIRM)) {
                                loadPersonalCategories();
                            } else {
                                requestExit();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // The selection is restored only when the server reports stored data. For
                    // example, a stored value "a,b" becomes the array {"a","b"} for categoryView,
                    // and savedCategories keeps the joined form for the later change check.
                    if (resultDto.getDataExists()) {
                        savedCategories = resultDto.getSettedCategories();
                        String[] categorys = savedCategories.split(",");
                        categoryView.setData(categorys);
                        updateSettingButton();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                String title = getString(R.string.popup_title_networkerror);
                String message = getString(R.string.popup_networkerror_retry_msg);

                AlertPopup dialog = new AlertPopup(HomeSettingActivity.this, title, message, 4, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getTag().equals(AlertPopup.CONFIRM)) {
                            loadPersonalCategories();
                        } else {
                            requestExit();
                        }
                    }
                });
                dialog.show();
            }
        });


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_homesetting_close:
                onCloseRequested();
                break;

            // The mode is saved locally and the mode log is sent first. In logged-in normal mode
            // the screen then waits for the category upload started inside saveKidsModeSettings,
            // whose success callback sets RESULT_OK and finishes.
            case R.id.btn_setting:
                saveKidsModeSettings();
                uploadSettings();
                // 로그인한 일반모드는 카테고리 저장 응답 후 종료
                if (kidsMode || !loggedIn) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }

                break;

            case R.id.btn_setting_login:
                startActivityForResult(new Intent(this, LoginActivity.class), 1003);
                break;
        }
    }

    /**
     * Back goes through the same unsaved-change checks as the close icon.
     */
    @Override
    public void onBackPressed() {
        onCloseRequested();
    }

    /**
     * Kids mode and logged-out users have only the mode to lose, so finishWithCheck compares it
     * with the stored value. Logged-in normal mode also checks the category selection.
     */
    public void onCloseRequested() {
        if (kidsMode) { //키즈존 선택 했을 때
            finishWithCheck();
        } else { //일반모드 선택 했을 때
            if (loggedIn) {
                confirmCancelCategories();
            } else {
                finishWithCheck();
            }
        }
    }


    /**
     * There are three outcomes. An empty selection shows popup type 1, whose confirm leaves the
     * screen open because the handler finishes only with a non-empty selection. An unchanged
     * selection and mode finishes at once. Any other change shows popup type 2, whose confirm
     * finishes without saving.
     */
    public void confirmCancelCategories() {
        String title;
        String msg;
        int type;

        if (categoryView.getSelectedCategorys() == null || categoryView.getSelectedCategorys().size() == 0) {
            title = getString(R.string.home_setting_popup_select_title);
            msg = getString(R.string.home_setting_popup_select_msg);
            type = 1;
        } else {
            if (savedCategories.equals(categoryView.getSelectedListToString()) && kidsMode == AppPreferences.getInstance().isKidsMode()) {
                finish();
                return;
            } else {
                title = getString(R.string.home_setting_popup_cancel_title);
                msg = getString(R.string.home_setting_popup_cancel_msg);
                type = 2;
            }
        }

        AlertPopup dialog = new AlertPopup(HomeSettingActivity.this, title, msg, type, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag().equals(AlertPopup.CONFIRM)) {
                    if (!(categoryView.getSelectedCategorys() == null || categoryView.getSelectedCategorys().size() == 0))
                        finish();
                }
            }
        });

        dialog.show();
    }


    /**
     * Closing here discards the switch position. When it differs from the stored mode a confirm
     * popup comes first, and only its confirm button closes the screen.
     */
    public void finishWithCheck() {
        if (kidsMode != AppPreferences.getInstance().isKidsMode()) {
            String title = getString(R.string.home_setting_popup_cancel_title);
            String msg = getString(R.string.home_setting_popup_cancel_msg);

            AlertPopup dialog = new AlertPopup(HomeSettingActivity.this, title, msg, 2, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getTag().equals(AlertPopup.CONFIRM)) {
                        finish();
                    }
                }
            });

            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Preferences are written only when the chosen mode differs from the stored one. A switch in
     * either direction also zeroes the timeout start, end and count, so the kids mode timeout
     * state starts fresh.
     */
    private void saveKidsModeSettings() {
        if (kidsMode) {
            if (!AppPreferences.getInstance().isKidsMode()) {
                AppPreferences.getInstance().setKidsMode(true);
                AppPreferences.getInstance().setKidsModeTimeOutStart(0L);
                AppPreferences.getInstance().setKidsModeTimeOutEnd(0L);
                AppPreferences.getInstance().setTimeOutCount(0);
            }
        } else {
            if (true == AppPreferences.getInstance().isKidsMode()) {
                AppPreferences.getInstance().setKidsMode(false);
                AppPreferences.getInstance().setKidsModeTimeOutStart(0L);
                AppPreferences.getInstance().setKidsModeTimeOutEnd(0L);
                AppPreferences.getInstance().setTimeOutCount(0);
            }

            // The category upload applies only to logged-in normal mode, and its success callback
            // is what closes the screen in that case.
            if (loggedIn) {
                uploadSelectedCategories();
            }
        }
    }

    /**
     * Sends the selection, the encrypted user id and the device key as a parameter map. On success
     * the activity returns RESULT_OK and finishes. A null or unsuccessful response, or a network
     * failure, shows a popup that offers a retry or requestExit.
     */
    private void uploadSelectedCategories() {
        Map<String, String> params = new HashMap<>();

        String uid = null;
        try {
            String userId = AppVersion.getUserId();
            Encryptor enc = new Encryptor();
            uid = enc.encrypt(userId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("userId", uid);
        params.put("isSecure", "Y");
        params.put("categorys", categoryView.getSelectedListToString());
        params.put("pictDs", "S");
        params.put("appOsDs", "android");
        params.put("mobId", DeviceInfo.getInstance().getDeviceKey());

        NetowrkManager.getInstance().loaderSaveCategoryList(this, params, new NetowrkManager.DataListener<StandardResultDto>() {

            @Override
            public void onSuccess(StandardResultDto resultDto) {
                if (resultDto == null || !resultDto.getSuccess()) {

                    String title = getString(R.string.popup_title_serviceerror);
                    String msg = getString(R.string.popup_serviceerror_retry_msg);

                    AlertPopup dialog = new AlertPopup(HomeSettingActivity.this, title, msg, 4, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getTag().equals(AlertPopup.CONFIRM)) {
                                uploadSelectedCategories();
                            } else {
                                requestExit();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }

            @Override
            public void onError(String msg) {
                String title = getString(R.string.popup_title_networkerror);
                String message = getString(R.string.popup_networkerror_retry_msg);

                AlertPopup dialog = new AlertPopup(HomeSettingActivity.this, title, message, 4, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getTag().equals(AlertPopup.CONFIRM)) {
                            uploadSelectedCategories();
                        } else {
                            requestExit();
                        }
                    }
                });
                dialog.show();
            }
        });
    }


    /**
     * Logs the chosen mode, "K" for kids mode and "G" otherwise, with the encrypted user id and
     * the device key. Both callbacks are empty, so the outcome has no effect on this screen and
     * closing never waits for it.
     */
    private void uploadSettings() {
        Map<String, String> params = new HashMap<>();

        String uid = null;
        try {
            String userId = AppVersion.getUserId();
            Encryptor enc = new Encryptor();
            uid = enc.encrypt(userId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("userId", uid);
        params.put("isSecure", "Y");
        params.put("mnDs", kidsMode ? "K" : "G");
        params.put("pictDs", "M");
        params.put("appOsDs", "android");
        params.put("mobId", DeviceInfo.getInstance().getDeviceKey());

        NetowrkManager.getInstance().loaderMainSetLog(this, params, new NetowrkManager.DataListener<StandardResultDto>() {

            @Override
            public void onSuccess(StandardResultDto resultDto) {

            }

            @Override
            public void onError(String msg) {
            }
        });
    }


}
