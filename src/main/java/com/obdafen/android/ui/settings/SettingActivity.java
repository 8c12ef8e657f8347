/*
 * Shows a settings screen with three push-consent checkboxes (service, marketing, night), a
 * mobile-data toggle for video, a version label, and links to two web pages. On creation, if
 * signed in and online, it registers observers on the view model's save and push-info LiveData and
 * starts a background load. Server answers fill three in-memory flags and the checkboxes, and may
 * open consent prompts that lead to a save. Closing compares those flags with the values read from
 * preferences at construction; on a difference it saves first and finishes only after the save
 * result arrives.
 */
package com.obdafen.android.ui.settings;

import app.ui.main.PushSettingCallback;
import app.ui.main.FunctionObserver;
import app.ui.main.LazyFactory;

import core.PreferenceStore;
import core.ViewModelLazyProvider;

import app.settings.listeners.SettingActivityCompanion;
import app.settings.listeners.PushSetting;
import app.settings.listeners.BackPressCallback;
import app.settings.listeners.ViewModelSource;
import app.settings.listeners.SavePushSettingsTask;
import app.settings.listeners.LoadPushSettingsTask;
import app.settings.listeners.SettingClickListener;
import app.settings.listeners.ActionClickListener;
import app.settings.listeners.SettingToggleHandler;
import app.settings.listeners.SettingResultHandler;

import app.mobile.DialogController;
import app.mobile.WebViewHelper;
import app.mobile.AppEnvironment;
import app.mobile.DialogHelper;
import app.mobile.PrefLiveData;

import progress.ProgressDialog;

import lang.LazyProperty;
import lang.ParsedLink;
import lang.LazyUnsafeImpl;
import lang.Unit;

import collections.MapBuilder;

import android.app.Dialog;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelKt;

import reflect.ReflectionFactory;

import com.obdafen.android.data.dto.PushInfoResultDto;
import com.obdafen.android.data.dto.UserDataDto;
import com.obdafen.android.data.model.PushInfoModel;

import text.TextMatcher;

import coroutines.AppDispatchers;
import coroutines.CoroutineLauncher;

import java.util.Map;

import app.deeplink.ActionPrefix;
import app.deeplink.DeepLinkHandler;
import app.links.LinkFlagProvider;
import navigation.ActionRegistry;

import app.menu.SettingsBinding;

import common.CompatWrapper;

import views.ViewFinder;

import popup.DialogButton;
import popup.DialogContent;

import trace.Logs;

import logging.Logger2;

/**
 * Also serves as the click listener for the close button, the terms item and the privacy item,
 * which initView registers and onClick tells apart by view id.
 */
public final class SettingActivity extends Hilt_SettingActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";
    public static final SettingActivityCompanion Companion = new SettingActivityCompanion();
    /**
     * Resolves the SettingViewModel lazily on first getViewModel call, from the providers built in
     * the constructor.
     */
    private final LazyProperty viewModelDelegate;
    /**
     * Holds the mobile-data preference LiveData; it is created only on the first
     * getUseNetworkLiveData call, from setUseDataForWatchVideo.
     */
    private final LazyProperty useNetworkLiveDataDelegate;
    private final BackPressCallback callBack;
    /**
     * Set to true only by the close button when unsaved changes exist; the save-result handler
     * then finishes the screen after a successful save.
     */
    public boolean isChangeSettingCheck;
    /**
     * Fixed at construction; when false, the push checkboxes are disabled and no push data is
     * loaded or compared.
     */
    private final boolean isLoginState;
    private SettingsBinding binding;
    /**
     * Non-null from showProgressDialog until dismissProgressDialog; the save-result handler treats
     * a non-null value as a save this instance started.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned only in the constructor, so it reflects preferences as they were when the screen
     * opened, not values saved later.
     */
    private final Map<PushSetting, Boolean> preSettingData;
    /**
     * Mirrors the mobile-data checkbox as set by the LiveData observer and is written back to
     * preferences on each successful save.
     */
    private boolean isUseNetData;
    /**
     * Stays false until a push-info result with "Y" arrives; while false, saves send only the
     * service flag.
     */
    private boolean isFourteenAndAbove;
    /**
     * The service, marketing and night flags here are the working copy of the push settings that
     * the checkboxes, the comparison and the save all read.
     */
    private boolean isRcvServicePush;
    private boolean isRcvMarketingPush;
    private boolean isRcvNightPush;

    /**
     * Reads preferences and stored user data with this activity as context, so these values are
     * taken once per instance, before onCreate.
     */
    public SettingActivity() {
        this.viewModelDelegate = new ViewModelLazyProvider(ReflectionFactory.getKotlinClass(SettingViewModel.class), new ViewModelSource(this, 1), new ViewModelSource(this, 0), new ViewModelSource(this, 2));
        LazyFactory lazyFactory = new LazyFactory(1, this);
        this.useNetworkLiveDataDelegate = new LazyUnsafeImpl(lazyFactory);
        UserDataDto userData = (UserDataDto) WebViewHelper.getSharedUtils(this).getObject(UserDataDto.class, "userData");
        String userId = userData != null ? userData.getUserId() : null;
        // A missing user record, a null id or an empty id all count as signed out; only a
        // non-empty id such as "u1" gives true.
        this.isLoginState = !(userId == null || userId.length() == 0);
        // Push settings as last stored, used to detect unsaved changes
        this.preSettingData = MapBuilder.mapOf(
                new ParsedLink(PushSetting.RCV_SERVICE_PUSH, WebViewHelper.getSharedUtils(this).prefs.getBoolean("settingReceiveServiceAlarm", false)),
                new ParsedLink(PushSetting.RCV_MARKETING_PUSH, WebViewHelper.getSharedUtils(this).prefs.getBoolean("settingReceiveAdAlarm", false)),
                new ParsedLink(PushSetting.RCV_NIGHT_PUSH, WebViewHelper.getSharedUtils(this).prefs.getBoolean("settingReceiveNightAlarm", false))
        );
        // The back-press callback is created here but registered with the dispatcher in onCreate.
        this.callBack = new BackPressCallback(this);
    }

    /**
     * Skips finish when the activity is already finishing or destroyed, so a second close request
     * after a save does nothing.
     */
    public final void finishActivity() {
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    /**
     * Returns whether the working push flags differ from the values stored when the screen opened;
     * signed-out users never have changes.
     */
    public final boolean isChangeSettingValue() {
        if (!isLoginState) return false;
        Map<PushSetting, Boolean> current = MapBuilder.mapOf(
                new ParsedLink(PushSetting.RCV_SERVICE_PUSH, isRcvServicePush),
                new ParsedLink(PushSetting.RCV_MARKETING_PUSH, isRcvMarketingPush),
                new ParsedLink(PushSetting.RCV_NIGHT_PUSH, isRcvNightPush)
        );
        Logs.logger.tag(TAG);
        Logger2.debug(preSettingData, current);
        // Maps compare entry by entry: stored {service true, marketing false, night false} against
        // current {true, true, false} differs, so this returns true and closing triggers a save.
        return !current.equals(preSettingData);
    }

    private final SettingViewModel getViewModel() {
        return (SettingViewModel) viewModelDelegate.getValue();
    }

    private final LiveData getUseNetworkLiveData() {
        return (LiveData) useNetworkLiveDataDelegate.getValue();
    }

    /**
     * Wraps the mobile-data preference as LiveData, defaulting to false when the key was never
     * written.
     */
    private static final PrefLiveData useNetworkLiveDataDelegate_lambda_0(SettingActivity settingActivity) {
        PreferenceStore sharedUtils = WebViewHelper.getSharedUtils(settingActivity);
        Boolean defaultValue = false;
        return new PrefLiveData(sharedUtils.prefs, "settingUseDataForWatchVideo", defaultValue);
    }

    /**
     * Public entry that builds the same preference LiveData as the private helper above.
     */
    public static PrefLiveData createUseNetworkLiveData(SettingActivity activity) {
        return useNetworkLiveDataDelegate_lambda_0(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callBack);
        int viewId = 2131492893;
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent and not attached; the root itself later becomes the content
        // view and must be a ConstraintLayout for the cast below.
        View rootView = inflater.inflate(viewId, null, false);
        // Every required child view must exist before the binding is created
        int id = 2131296332;
        if ((AppCompatTextView) ViewFinder.findChildView(rootView, 2131296332) != null) {
            id = 2131296342;
            if ((AppCompatTextView) ViewFinder.findChildView(rootView, 2131296342) != null) {
                id = 2131296424;
                if ((AppCompatTextView) ViewFinder.findChildView(rootView, 2131296424) != null) {
                    id = 2131296558;
                    SettingSwitchItemView useDataItem = (SettingSwitchItemView) ViewFinder.findChildView(rootView, 2131296558);
                    if (useDataItem != null) {
                        id = 2131296708;
                        SettingItemView privacyItem = (SettingItemView) ViewFinder.findChildView(rootView, 2131296708);
                        if (privacyItem != null) {
                            id = 2131296719;
                            SettingSwitchItemView adAlarmItem = (SettingSwitchItemView) ViewFinder.findChildView(rootView, 2131296719);
                            if (adAlarmItem != null) {
                                id = 2131296720;
                                SettingSwitchItemView nightAlarmItem = (SettingSwitchItemView) ViewFinder.findChildView(rootView, 2131296720);
                                if (nightAlarmItem != null) {
                                    id = 2131296721;
                                    SettingSwitchItemView serviceAlarmItem = (SettingSwitchItemView) ViewFinder.findChildView(rootView, 2131296721);
                                    if (serviceAlarmItem != null) {
                                        id = 2131296763;
                                        AppCompatImageView closeButton = (AppCompatImageView) ViewFinder.findChildView(rootView, 2131296763);
                                        if (closeButton != null) {
                                            id = 2131296767;
                                            if ((ConstraintLayout) ViewFinder.findChildView(rootView, 2131296767) != null) {
                                                id = 2131296828;
                                                SettingItemView termsItem = (SettingItemView) ViewFinder.findChildView(rootView, 2131296828);
                                                if (termsItem != null) {
                                                    id = 2131296878;
                                                    if ((AppCompatTextView) ViewFinder.findChildView(rootView, 2131296878) != null) {
                                                        id = 2131296881;
                                                        SettingItemView versionItem = (SettingItemView) ViewFinder.findChildView(rootView,
                                                                2131296881);
                                                        if (versionItem != null) {
                                                            ConstraintLayout layout;
                                                            // The binding is built only after all thirteen
                                                            // lookups succeed, keeping only the views the rest
                                                            // of the screen uses.
                                                            binding = new SettingsBinding(layout = (ConstraintLayout) rootView, useDataItem,
                                                                    privacyItem, adAlarmItem, nightAlarmItem, serviceAlarmItem, closeButton, termsItem, versionItem);
                                                            setContentView(layout);
                                                            // initView reads this.binding, so it must run after
                                                            // the binding is assigned and the content is set.
                                                            initView();
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; the resource name of the failing id goes
        // into the message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Wires click listeners, then, when online, either loads push data (signed in) or locks the
     * push rows (signed out), and fills the version and mobile-data rows. Offline it only shows
     * the network error popup, leaving those rows unset.
     */
    private final Object initView() {
        SettingsBinding binding = this.binding;
        binding.closeButton.setOnClickListener(this);
        binding.termsItem.setOnClickListener(this);
        binding.privacyItem.setOnClickListener(this);
        // A network type of 0 is treated as offline here, as in saveSettingChanges.
        if (WebViewHelper.getNetworkManager(this).getNetworkType() != 0) {
            if (isLoginState) {
                setObserver();
                // setObserver runs first so the handlers for the view model's LiveData are
                // registered before the load is started.
                getPushData();
            } else {
                // Signed out: each push row's checkbox is disabled and its overlay view is shown
                // with a click listener, so taps reach the overlay.
                setPushBtnDim(this.binding.serviceAlarmItem.findViewById(2131296764));
                setPushBtnDim(this.binding.adAlarmItem.findViewById(2131296764));
                setPushBtnDim(this.binding.nightAlarmItem.findViewById(2131296764));
                setTransparentBtn(this.binding.serviceAlarmItem.findViewById(2131296867));
                setTransparentBtn(this.binding.adAlarmItem.findViewById(2131296867));
                setTransparentBtn(this.binding.nightAlarmItem.findViewById(2131296867));
            }
            setVersionInfo();
            return setUseDataForWatchVideo();
        }
        showNetworkErrorPop();
        return Unit.INSTANCE;
    }

    /**
     * Dismisses only a dialog that is still showing, but always clears the field, which marks the
     * save as no longer in flight.
     */
    private final void dismissProgressDialog() {
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            Logger2.info();
            Dialog d1 = progressDialog;
            d1.dismiss();
        }
        Logger2.info();
        progressDialog = null;
    }

    /**
     * Starts loading push settings in the view model's scope on the background dispatcher; the
     * first argument false differs from the true passed for a save.
     */
    private final void getPushData() {
        SettingViewModel vm = getViewModel();
        Map params = WebViewHelper.getNetworkManager(this).buildPushParams(false, null, null, null);
        CoroutineLauncher.launch(ViewModelKt.getViewModelScope(vm), AppDispatchers.background, new LoadPushSettingsTask(vm, params, null), 2);
    }

    /**
     * Hides one header image while keeping its space (visibility 4 is View.INVISIBLE) and shows
     * the version text with a fixed string.
     */
    private final AppCompatTextView setVersionInfo() {
        SettingsBinding binding = this.binding;

        View versionInfoLayout = binding.versionItem;
        AppCompatImageView tvVersionHeader = versionInfoLayout.findViewById(2131296762);
        tvVersionHeader.setVisibility(4);
        AppCompatTextView tvVersion = versionInfoLayout.findViewById(2131296880);
        tvVersion.setVisibility(0);
        tvVersion.setText("4.2.4");

        return tvVersion;
    }

    /**
     * Null-safe, as the rows may lack the child view; disabling does not change the checked state.
     */
    private final void setPushBtnDim(View view) {
        if (view != null) {
            view.setEnabled(false);
        }
    }

    /**
     * Makes the overlay visible and gives it a click listener; a null view is skipped.
     */
    private final void setTransparentBtn(View view) {
        if (view != null) {
            view.setVisibility(0);
        }
        if (view != null) {
            view.setOnClickListener(new ActionClickListener(0, this));
        }
    }

    /**
     * Shows a short toast (duration 0) with a fixed string resource; the view argument is unused.
     */
    private static final void showTransparentBtnToast(SettingActivity activity, View view) {
        String msg = activity.getString(2131820828);
        Toast.makeText(activity, msg, 0).show();
    }

    public static void onTransparentBtnClick(SettingActivity activity, View view) {
        showTransparentBtnToast(activity, view);
    }

    /**
     * Signed in: checks the box, copies its state into the service flag and installs the click
     * listener; signed out: only disables it.
     */
    private final AppCompatCheckBox setServiceAlarmInfo(boolean isChecked) {
        SettingsBinding binding = this.binding;

        View serviceLayout = binding.serviceAlarmItem;
        AppCompatCheckBox cbServiceAlarm = serviceLayout.findViewById(2131296764);
        if (isLoginState) {
            cbServiceAlarm.setChecked(isChecked);
            isRcvServicePush = cbServiceAlarm.isChecked();
            cbServiceAlarm.setOnClickListener(new SettingClickListener(this, cbServiceAlarm, 2));
            return cbServiceAlarm;
        }
        cbServiceAlarm.setEnabled(false);
        return cbServiceAlarm;
    }

    /**
     * Click handler for the service box: copies the new checked state into the flag, which is
     * saved only later by a save.
     */
    private static final void setServiceAlarmInfo$lambda$11$lambda$10$lambda$9(SettingActivity activity,
            AppCompatCheckBox box, View view) {
        activity.isRcvServicePush = box.isChecked();
    }

    public static void onServiceAlarmClick(SettingActivity activity, AppCompatCheckBox box, View view) {
        setServiceAlarmInfo$lambda$11$lambda$10$lambda$9(activity, box, view);
    }

    /**
     * Besides setting the box and flag, enables or disables the night row to match, which may also
     * clear the night flag.
     */
    private final AppCompatCheckBox setAdAlarmInfo(boolean isChecked) {
        SettingsBinding binding = this.binding;

        View adLayout = binding.adAlarmItem;
        AppCompatCheckBox cbAdAlarm = adLayout.findViewById(2131296764);
        if (isLoginState) {
            cbAdAlarm.setChecked(isChecked);
            isRcvMarketingPush = cbAdAlarm.isChecked();
            setNightAlarmBtnDim(cbAdAlarm.isChecked());
            cbAdAlarm.setOnClickListener(new SettingClickListener(this, cbAdAlarm, 3));
            return cbAdAlarm;
        }
        cbAdAlarm.setEnabled(false);
        return cbAdAlarm;
    }

    /**
     * Click handler for the marketing box: records the new state, updates the night row, then
     * makes the box unclickable while the info dialog about the change is shown.
     */
    private static final void setAdAlarmInfo$lambda$14$lambda$13$lambda$12(SettingActivity activity,
            AppCompatCheckBox box, View view) {
        activity.isRcvMarketingPush = box.isChecked();
        activity.setNightAlarmBtnDim(box.isChecked());
        box.setClickable(false);
        activity.showAdAlarmInfoDialog(box, 2131820841);
    }

    public static void onAdAlarmClick(SettingActivity activity, AppCompatCheckBox box, View view) {
        setAdAlarmInfo$lambda$14$lambda$13$lambda$12(activity, box, view);
    }

    // Night push is only available while marketing push is on
    private final void setNightAlarmBtnDim(boolean isEnable) {
        SettingsBinding binding = this.binding;
        AppCompatCheckBox cbNightAlarm = binding.nightAlarmItem.findViewById(2131296764);

        // Example: unchecking marketing calls this with false, so night becomes unchecked, its
        // flag false, and its box disabled; checking marketing only re-enables night without
        // checking it.
        if (!isEnable) {
            cbNightAlarm.setChecked(false);
            isRcvNightPush = false;
        }
        cbNightAlarm.setEnabled(isEnable);
    }

    /**
     * Signed in: applies the state and installs the click listener; signed out: only disables the
     * box.
     */
    private final AppCompatCheckBox setNightAlarmInfo(boolean isChecked) {
        SettingsBinding binding = this.binding;
        View nightLayout = binding.nightAlarmItem;
        AppCompatCheckBox cbNightAlarm = nightLayout.findViewById(2131296764);

        if (isLoginState) {
            cbNightAlarm.setChecked(isChecked);
            isRcvNightPush = cbNightAlarm.isChecked();
            cbNightAlarm.setOnClickListener(new SettingClickListener(this, cbNightAlarm, 0));
            return cbNightAlarm;
        }
        cbNightAlarm.setEnabled(false);
        return cbNightAlarm;
    }

    /**
     * Click handler for the night box: records the state and blocks further clicks while the info
     * dialog is shown, as for marketing.
     */
    private static final void setNightAlarmInfo$lambda$17$lambda$16$lambda$15(SettingActivity activity,
            AppCompatCheckBox box, View view) {
        activity.isRcvNightPush = box.isChecked();
        box.setClickable(false);
        activity.showAdAlarmInfoDialog(box, 2131820842);
    }

    public static void onNightAlarmClick(SettingActivity activity, AppCompatCheckBox box, View view) {
        setNightAlarmInfo$lambda$17$lambda$16$lambda$15(activity, box, view);
    }

    /**
     * Removes earlier observers first, so calling this again does not stack duplicate handlers for
     * save results and push info.
     */
    private final void setObserver() {
        getViewModel().saveResult.removeObservers(this);
        SettingResultHandler runnable = new SettingResultHandler(this, 0);
        getViewModel().saveResult.observe(this, new FunctionObserver(runnable, 1));
        getViewModel().pushInfo.removeObservers(this);
        SettingResultHandler runnable2 = new SettingResultHandler(this, 1);
        getViewModel().pushInfo.observe(this, new FunctionObserver(runnable2, 1));
    }

    /**
     * Offline (network type 0) only shows the error popup. Online, the progress dialog is shown
     * before launching, which the result handler relies on to accept the outcome.
     */
    public final void saveSettingChanges() {
        if (WebViewHelper.getNetworkManager(this).getNetworkType() != 0) {
            showProgressDialog();
            SettingViewModel vm = getViewModel();
            // For under-14 users the marketing and night values are passed as null: with service
            // true this sends (true, true, null, null) instead of all three flags.
            Map params = WebViewHelper.getNetworkManager(this).buildPushParams(
                    true,
                    isRcvServicePush,
                    isFourteenAndAbove ? isRcvMarketingPush : null,
                    isFourteenAndAbove ? isRcvNightPush : null
            );
            CoroutineLauncher.launch(ViewModelKt.getViewModelScope(vm), AppDispatchers.background, new SavePushSettingsTask(vm, params, null), 2);
            return;
        }
        showNetworkErrorPop();
    }

    /**
     * Under-14 layout: service keeps its normal behaviour, marketing is forced unchecked and
     * disabled with replacement text, and the night row is hidden (visibility 8 is View.GONE).
     */
    private final void setUnderFourteenYearsOldView() {
        SettingsBinding binding = this.binding;
        setServiceAlarmInfo(isRcvServicePush);
        View adLayout = binding.adAlarmItem;
        AppCompatCheckBox cbAdAlarm = adLayout.findViewById(2131296764);

        cbAdAlarm.setEnabled(false);
        cbAdAlarm.setChecked(false);
        AppCompatTextView tvAdText = adLayout.findViewById(2131296810);
        tvAdText.setText(getString(2131820848));

        View nightLayout = binding.nightAlarmItem;
        nightLayout.setVisibility(8);
    }

    /**
     * Builds a deep link from the out-to-web action prefix and the encoded URL and lets the
     * registered handler open it; if none resolves, nothing happens.
     */
    private final void goSettingWebPage(String url) {
        try {
            LinkFlagProvider handler = ActionRegistry.getLinkProvider();
            String prefix = ActionPrefix.PLAY_OUT_LINK_TO_WEB.prefix;
            WebViewHelper.getEnvironment();
            DeepLinkHandler action = handler.resolveAction(prefix + "?url=" + AppEnvironment.encodeUrl(url));
            if (action != null) {
                action.handle(this);
                return;
            }
        } catch (Exception e) {
            Logger2.error();
        }
    }

    /**
     * Binds the mobile-data checkbox to the preference LiveData and writes clicks straight to
     * preferences, which is why this toggle never counts as an unsaved change in
     * isChangeSettingValue.
     */
    private final AppCompatCheckBox setUseDataForWatchVideo() {
        SettingsBinding binding = this.binding;
        LiveData liveData = getUseNetworkLiveData();
        // Clears earlier observers of the shared LiveData before adding a new one, so repeated
        // calls leave a single handler.
        liveData.removeObservers(this);
        View useDataLayout = binding.useDataItem;
        AppCompatCheckBox cbUseData = useDataLayout.findViewById(2131296764);
        LiveData liveData2 = getUseNetworkLiveData();
        SettingToggleHandler runnable = new SettingToggleHandler(0, cbUseData, this);
        liveData2.observe(this, new FunctionObserver(runnable, 1));
        cbUseData.setOnClickListener(new SettingClickListener(this, cbUseData, 1));
        return cbUseData;
    }

    /**
     * LiveData handler: puts the preference value into the box and the isUseNetData field.
     */
    private static final Unit setUseDataForWatchVideo$lambda$8$lambda$7$lambda$5(AppCompatCheckBox box,
            SettingActivity activity, Boolean value) {
        Logs.logger.tag(TAG);
        Logger2.debug(value);
        box.setChecked(value);
        activity.isUseNetData = box.isChecked();
        return Unit.INSTANCE;
    }

    public static Unit onUseNetworkChanged(AppCompatCheckBox box, SettingActivity activity, Boolean value) {
        return setUseDataForWatchVideo$lambda$8$lambda$7$lambda$5(box, activity, value);
    }

    /**
     * Click handler: writes the box's new state to the preference immediately, without waiting for
     * a save.
     */
    private static final void setUseDataForWatchVideo$lambda$8$lambda$7$lambda$6(SettingActivity activity,
            AppCompatCheckBox box, View view) {
        WebViewHelper.getSharedUtils(activity).putBoolean("settingUseDataForWatchVideo", box.isChecked());
    }

    public static void onUseDataClick(SettingActivity activity, AppCompatCheckBox box, View view) {
        setUseDataForWatchVideo$lambda$8$lambda$7$lambda$6(activity, box, view);
    }

    /**
     * Builds a notice for a marketing or night change: one of two status strings, chosen by the
     * box's state, plus today's date, formatted into the given resource. The date is also passed
     * to the highlight dialog with a colour span, and the box is handed to the dialog through the
     * wrapper.
     */
    private final void showAdAlarmInfoDialog(AppCompatCheckBox cb, int resId) {
        String statusText = cb.isChecked() ? getString(2131820844) : getString(2131820843);

        WebViewHelper.getEnvironment();
        String currentDate = AppEnvironment.currentDateString();
        String message = String.format(getString(resId, statusText, currentDate));

        CompatWrapper r = new CompatWrapper(5, cb);
        DialogController dialogController = WebViewHelper.getDialogController(this);
        String title = getString(2131820845);
        String buttonText = getString(2131820630);
        ForegroundColorSpan span = new ForegroundColorSpan(-65536);
        // An empty or missing button text yields no button rather than a blank one.
        DialogButton button = buttonText != null && buttonText.length() != 0 ? new DialogButton(buttonText) : null;
        dialogController.showHighlightDialog(true, currentDate, span,
                dialogController.content = new DialogContent(title, message, null, button), r);
    }

    /**
     * Shows a confirm dialog whose message resource is formatted with today's date; it has no
     * callback.
     */
    private final void showPushRcvAgreePop() {
        DialogController dialogController = WebViewHelper.getDialogController(this);
        String title = getString(2131820805);
        String msg = getString(2131820806);
        WebViewHelper.getEnvironment();
        String currentDate = AppEnvironment.currentDateString();
        String formattedMsg = String.format(msg, currentDate);
        dialogController.showConfirmDialog(title, formattedMsg, null);
    }

    /**
     * Shows a message dialog with one button, passing this activity in a wrapper as its callback.
     */
    private final void showNetworkErrorPop() {
        DialogController ctrl = WebViewHelper.getDialogController(this);
        String txtText = getString(2131820782);
        String d = getString(2131820630);
        ctrl.showMessageDialog(
                false,
                null,
                txtText,
                null,
                d,
                new CompatWrapper(6, this)
        );
    }

    /**
     * Creates and shows a dialog only when none exists; an existing dialog that is showing is left
     * as is, and so is one that exists but is no longer showing.
     */
    private final void showProgressDialog() {
        Logger2.info();
        final Dialog o = progressDialog;
        if (o != null) {
            boolean showing = o.isShowing();
            if (showing) {
                Logger2.info();
                return;
            }
        }
        if (progressDialog == null) {
            Logger2.info();
            ProgressDialog newDialog = new ProgressDialog(this);
            progressDialog = newDialog;
            newDialog.show();
        }
    }

    /**
     * A null view gives a null id and matches no branch.
     */
    @Override
    public void onClick(View view) {
        Integer id = view != null ? view.getId() : null;
        // Close button: with unsaved changes it sets the flag and saves, leaving the finish to the
        // save-result handler; without changes it finishes at once.
        if (id != null && id == 2131296763) {
            if (isChangeSettingValue()) {
                isChangeSettingCheck = true;
                saveSettingChanges();
            } else {
                finishActivity();
            }
            return;
        }
        // The terms and privacy ids are the ones used for termsItem and privacyItem in onCreate.
        if (id != null && id == 2131296828) {
            goSettingWebPage("https://sso.example/policy/termsInfo");
            return;
        }
        if (id != null && id == 2131296708) {
            goSettingWebPage("https://sso.example/policy/privacy?fsdc=");
        }
    }

    /**
     * Handles the result of a save this screen started (its progress dialog is up), so a result
     * redelivered to a recreated screen is not written. On success every flag is written to
     * preferences, and night is stored as false whenever marketing is off. The checkboxes are then re-applied from the
     * fields and the progress dialog is dismissed. The activity finishes only if the save came
     * from the close button. On failure only the dialog is dismissed, so the unsaved flags remain
     * and the screen stays open.
     */
    private static final Unit setObserver$lambda$18(SettingActivity settingActivity, Boolean bool) {
        Logs.logger.tag(TAG);
        Logger2.debug(bool);
        boolean isNetworkAvailable = bool;
        // Both conditions are needed: a success that arrives when no save from this instance is
        // showing its dialog falls to the else branch and only clears state.
        if (isNetworkAvailable && settingActivity.progressDialog != null) {
            WebViewHelper.getSharedUtils(settingActivity).putBoolean("settingUseDataForWatchVideo", settingActivity.isUseNetData);
            WebViewHelper.getSharedUtils(settingActivity).putBoolean("settingReceiveServiceAlarm", settingActivity.isRcvServicePush);
            WebViewHelper.getSharedUtils(settingActivity).putBoolean("settingReceiveAdAlarm", settingActivity.isRcvMarketingPush);
            // Example: marketing false and night true stores night as false; setAdAlarmInfo below
            // also clears the night flag through setNightAlarmBtnDim.
            WebViewHelper.getSharedUtils(settingActivity).putBoolean("settingReceiveNightAlarm", settingActivity.isRcvMarketingPush ? settingActivity.isRcvNightPush : false);
            settingActivity.setServiceAlarmInfo(settingActivity.isRcvServicePush);
            settingActivity.setAdAlarmInfo(settingActivity.isRcvMarketingPush);
            settingActivity.setNightAlarmInfo(settingActivity.isRcvNightPush);
            settingActivity.dismissProgressDialog();
            // Only the close-button path sets this flag, so saves from consent prompts keep the
            // screen open.
            if (settingActivity.isChangeSettingCheck) {
                settingActivity.finishActivity();
            }
        } else {
            settingActivity.dismissProgressDialog();
        }
        return Unit.INSTANCE;
    }

    public static Unit onSaveResult(SettingActivity activity, Boolean result) {
        return setObserver$lambda$18(activity, result);
    }

    /**
     * Handles loaded push info: derives the age flag, logs the consent values, and when the status
     * is true fills the flags from the server or asks for missing consent. A false status changes
     * nothing but the age flag.
     */
    private static final Unit setObserver$lambda$21(SettingActivity activity, PushInfoModel model) {
        String fourteenAndAbove = model.getFourteenAndAbove();
        // Only the exact string "Y" counts; null, empty or any other value means under 14.
        activity.isFourteenAndAbove = fourteenAndAbove != null && fourteenAndAbove.length() != 0
                && "Y".equals(model.getFourteenAndAbove());
        Logs.logger.tag(TAG);
        Logger2.debug();
        Logs.logger.tag(TAG);
        // The three consent values are read here only around the debug logging calls; the results
        // are not kept.
        PushInfoResultDto resultSet = model.getResultSet();
        if (resultSet != null) {
            resultSet.getRcvAgree();
        }
        Logger2.debug();
        Logs.logger.tag(TAG);
        PushInfoResultDto resultSet1 = model.getResultSet();
        if (resultSet1 != null) {
            resultSet1.getMktRcvAgree();
        }
        Logger2.debug();
        Logs.logger.tag(TAG);
        PushInfoResultDto resultSet2 = model.getResultSet();
        if (resultSet2 != null) {
            resultSet2.getNightRcvAgree();
        }
        Logger2.debug();
        if (model.getStatus()) {
            // Under 14 only the service consent is taken from the server before the restricted
            // layout is applied.
            if (!activity.isFourteenAndAbove) {
                PushInfoResultDto resultSet3 = model.getResultSet();
                activity.isRcvServicePush = TextMatcher.matches(resultSet3 != null ? resultSet3.getRcvAgree() : null, "Y", false);
                activity.setUnderFourteenYearsOldView();
            } else {
                PushInfoResultDto resultSet3 = model.getResultSet();
                String rcvAgree = resultSet3 != null ? resultSet3.getRcvAgree() : null;
                // An empty or missing service consent goes to the else branch, which opens the
                // consent prompt through a callback.
                if (rcvAgree != null && rcvAgree.length() != 0) {
                    PushInfoResultDto resultSet4 = model.getResultSet();
                    String rcvAgree1 = resultSet4 != null ? resultSet4.getRcvAgree() : null;
                    if (rcvAgree1 != null && rcvAgree1.length() != 0) {
                        PushInfoResultDto resultSet5 = model.getResultSet();
                        String mktRcvAgree = resultSet5 != null ? resultSet5.getMktRcvAgree() : null;
                        // Marketing consent was never answered: ask the user first
                        if (mktRcvAgree == null || mktRcvAgree.length() == 0) {
                            // The prompt's answer is handled by the lambda$20 handler, which keeps
                            // the server's service value, takes marketing and night from the
                            // answer, and saves; returning here skips applying server values.
                            new DialogHelper(activity)
                                    .showPushAgreePrompt((serviceAgree, marketingAgree, nightAgree) -> setObserver$lambda$21$lambda$20(activity, model,
                                    (boolean) serviceAgree, (boolean) marketingAgree, (boolean) nightAgree), true);
                            return Unit.INSTANCE;
                        }
                    }
                    // All three consent values are known: each is matched against "Y" and missing
                    // values become false.
                    PushInfoResultDto resultSet5 = model.getResultSet();
                    activity.isRcvServicePush = TextMatcher.matches(resultSet5 != null ? resultSet5.getRcvAgree() : null, "Y", false);
                    PushInfoResultDto resultSet6 = model.getResultSet();
                    activity.isRcvMarketingPush = TextMatcher.matches(resultSet6 != null ? resultSet6.getMktRcvAgree() : null, "Y",
                            false);
                    PushInfoResultDto resultSet7 = model.getResultSet();
                    activity.isRcvNightPush = TextMatcher.matches(resultSet7 != null ? resultSet7.getNightRcvAgree() : null, "Y", false);
                    activity.setServiceAlarmInfo(activity.isRcvServicePush);
                    activity.setAdAlarmInfo(activity.isRcvMarketingPush);
                    activity.setNightAlarmInfo(activity.isRcvNightPush);
                    // Server values become the stored baseline in preferences; preSettingData
                    // keeps the values read at construction.
                    WebViewHelper.getSharedUtils(activity).putBoolean("settingReceiveServiceAlarm", activity.isRcvServicePush);
                    WebViewHelper.getSharedUtils(activity).putBoolean("settingReceiveAdAlarm", activity.isRcvMarketingPush);
                    WebViewHelper.getSharedUtils(activity).putBoolean("settingReceiveNightAlarm", activity.isRcvNightPush);
                } else {
                    // The prompt reports its choices through the callback; the age flag is passed
                    // so it can adapt its options.
                    DialogHelper dialogHelper = new DialogHelper(activity);
                    boolean isFourteenAndAbove = activity.isFourteenAndAbove;
                    dialogHelper.showAdPrompt(new PushSettingCallback(2, activity), isFourteenAndAbove);
                }
            }
        }
        return Unit.INSTANCE;
    }

    public static Unit onPushInfoResult(SettingActivity activity, PushInfoModel model) {
        return setObserver$lambda$21(activity, model);
    }

    /**
     * Takes all three choices from a prompt, shows the agreement notice when marketing is
     * accepted, then saves.
     */
    private static final Unit setObserver$lambda$21$lambda$19(SettingActivity activity, boolean isRcvServicePush,
            boolean isRcvMarketingPush, boolean isRcvNightPush) {
        activity.isRcvServicePush = isRcvServicePush;
        activity.isRcvMarketingPush = isRcvMarketingPush;
        activity.isRcvNightPush = isRcvNightPush;
        if (isRcvMarketingPush) {
            activity.showPushRcvAgreePop();
        }
        // saveSettingChanges shows the progress dialog, so the save result is applied;
        // isChangeSettingCheck stays false, so the screen stays open.
        activity.saveSettingChanges();
        return Unit.INSTANCE;
    }

    public static Unit onPushAgreeSelected(SettingActivity activity, boolean isRcvServicePush, boolean isRcvMarketingPush,
            boolean isRcvNightPush) {
        return setObserver$lambda$21$lambda$19(activity, isRcvServicePush, isRcvMarketingPush, isRcvNightPush);
    }

    /**
     * Unlike the handler above, the service flag comes from the server response and only marketing
     * and night come from the prompt.
     */
    private static final Unit setObserver$lambda$21$lambda$20(SettingActivity activity, PushInfoModel model, boolean serviceAgree,
            boolean isRcvMarketingPush, boolean isRcvNightPush) {
        PushInfoResultDto resultSet = model.getResultSet();
        activity.isRcvServicePush = TextMatcher.matches(resultSet != null ? resultSet.getRcvAgree() : null, "Y", false);
        activity.isRcvMarketingPush = isRcvMarketingPush;
        activity.isRcvNightPush = isRcvNightPush;
        if (isRcvMarketingPush) {
            activity.showPushRcvAgreePop();
        }
        activity.saveSettingChanges();
        return Unit.INSTANCE;
    }

    @Override
    public void onDestroy() {
        Logs.logger.tag(TAG);
        Logger2.debug();
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        dismissProgressDialog();
        super.onDestroy();
    }
}
