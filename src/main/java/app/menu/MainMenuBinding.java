/*
 * Binds a scrolling main menu layout to a MainViewModel. The constructor finds the views and
 * creates one ClickListener per menu entry, each carrying an integer id that comes back to
 * onItemClick, which hands the entry to the view model's screen state. Three observable fields of
 * the model, a Boolean, a String and an Integer, drive the clickability, label and visibility of
 * two views. onFieldChange, setViewModel and invalidateAll record changes as bits in mDirtyFlags,
 * and executeBindings later consumes those bits and writes only the affected view properties, with
 * every access to the bits taken under this binding's own lock.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

import app.deeplink.ActionPrefix;
import app.mobile.WebViewHelper;
import main.DialogOptionListener;
import main.MainScreenState;
import app.ui.main.MainViewModel;

import prefs.PrefsStore;

import dialog.SheetCallback;
import dialog.SheetDialog;

import adapters.ActionRegistry;

import databinding.BindingUtils;
import databinding.FieldChangeListener;
import databinding.ObservableField;

import callback.ClickHandler;
import callback.ClickListener;

import com.obdafen.android.ui.main.MainActivity;
import com.obdafen.android.ui.settings.SettingActivity;
import com.obdafen.android.ui.thunder.ThunderCodeActivity;

/**
 * Implementing ClickHandler lets every listener built in the constructor call back into the single
 * onItemClick below, distinguished only by its id.
 */
public final class MainMenuBinding extends HomeBindingBase implements ClickHandler {
   /**
    * Each listener field forwards to onItemClick with a fixed id set in the constructor, for
    * example mAboutListener carries 15. The view it is attached to is chosen in executeBindings.
    */
   public final ClickListener mAboutListener;
   public final ClickListener mCsCenterListener;
   public final ClickListener mDialogListener;
   public final ClickListener mEventListener;
   public final ClickListener mFooterClickListener;
   /**
    * Footer row taken from binding slot 14 and held here rather than in the base class. It is
    * wired to the settings entry, id 14.
    */
   public final LinearLayout mFooterLayout;
   public final ClickListener mModingListener;
   public final ClickListener mMyPageListener;
   public final ClickListener mNewsListener;
   public final ClickListener mOnAirListener;
   public final ClickListener mScheduleListener;
   public final ClickListener mSettingsListener;
   public final ClickListener mSpaceListener;
   public final ClickListener mStoreListener;
   public final ClickListener mThunderListener;
   public final ClickListener mTopListener;
   public final ClickListener mTvListener;
   public final ClickListener mWithdrawalListener;
   // Dirty bits: 1 = clickable field, 2 = text field, 4 = visibility field, 8 = view model, 16 = listeners
   public long mDirtyFlags = -1L;
   /**
    * Maps view resource ids to slots 18 to 31 of the 32-slot array the constructor fills. Slots 0
    * to 17 do not appear in this table.
    */
   public static final SparseIntArray sViewIndexes = new SparseIntArray();

   static {
      sViewIndexes.put(2131296554, 18);
      sViewIndexes.put(2131296629, 19);
      sViewIndexes.put(2131296464, 20);
      sViewIndexes.put(2131296809, 21);
      sViewIndexes.put(2131296511, 22);
      sViewIndexes.put(2131296587, 23);
      sViewIndexes.put(2131296588, 24);
      sViewIndexes.put(2131296589, 25);
      sViewIndexes.put(2131296354, 26);
      sViewIndexes.put(2131296355, 27);
      sViewIndexes.put(2131296590, 28);
      sViewIndexes.put(2131296765, 29);
      sViewIndexes.put(2131296766, 30);
      sViewIndexes.put(2131296591, 31);
   }

   public MainMenuBinding(View root) {
      SparseIntArray viewIndexes = sViewIndexes;
      Object[] bindings = new Object[32];
      // Fills the array by slot. The casts below assume each slot holds the view type the layout
      // declares there and would throw ClassCastException otherwise.
      BindingUtils.bindViews(root, bindings, null, viewIndexes, true);
      AppCompatTextView textView15 = (AppCompatTextView)bindings[15];
      AppCompatImageView imageView1 = (AppCompatImageView)bindings[1];
      LinearLayout layout26 = (LinearLayout)bindings[26];
      ViewPager2 viewPager27 = (ViewPager2)bindings[27];
      AppCompatTextView textView5 = (AppCompatTextView)bindings[5];
      View view20 = (View)bindings[20];
      AppCompatTextView textView9 = (AppCompatTextView)bindings[9];
      AppCompatTextView textView22 = (AppCompatTextView)bindings[22];
      LinearLayout layout18 = (LinearLayout)bindings[18];
      AppCompatTextView textView2 = (AppCompatTextView)bindings[2];
      LinearLayout layout23 = (LinearLayout)bindings[23];
      LinearLayout layout24 = (LinearLayout)bindings[24];
      LinearLayout layout25 = (LinearLayout)bindings[25];
      LinearLayout layout28 = (LinearLayout)bindings[28];
      LinearLayout layout31 = (LinearLayout)bindings[31];
      LinearLayout layout13 = (LinearLayout)bindings[13];
      LinearLayout layout19 = (LinearLayout)bindings[19];
      AppCompatTextView textView4 = (AppCompatTextView)bindings[4];
      NestedScrollView scrollView0 = (NestedScrollView)bindings[0];
      AppCompatTextView textView8 = (AppCompatTextView)bindings[8];
      AppCompatTextView textView11 = (AppCompatTextView)bindings[11];
      AppCompatTextView textView7 = (AppCompatTextView)bindings[7];
      AppCompatTextView textView17 = (AppCompatTextView)bindings[17];
      View view29 = (View)bindings[29];
      View view30 = (View)bindings[30];
      LinearLayout layout12 = (LinearLayout)bindings[12];
      LinearLayout layout21 = (LinearLayout)bindings[21];
      super(root, textView15, imageView1, viewPager27, textView5, textView9, textView2, layout13, textView4, scrollView0, textView8, textView11, textView7, textView17,
            layout12, (AppCompatImageButton)bindings[3], (AppCompatTextView)bindings[6], (AppCompatTextView)bindings[10],
            (AppCompatTextView)bindings[16]);
      this.titleText.setTag(null);
      this.headerIcon.setTag(null);
      this.tabLabelFirst.setTag(null);
      this.tabLabelSecond.setTag(null);
      this.tabLabelThird.setTag(null);
      this.mFooterLayout = (LinearLayout)bindings[14];
      this.mFooterLayout.setTag(null);
      this.tabContainer.setTag(null);
      this.emptyText.setTag(null);
      this.scrollContent.setTag(null);
      this.sectionTitleA.setTag(null);
      this.sectionTitleB.setTag(null);
      this.sectionTitleC.setTag(null);
      this.sectionTitleD.setTag(null);
      this.bottomPanel.setTag(null);
      this.backButton.setTag(null);
      this.actionLabelA.setTag(null);
      this.noticeButton.setTag(null);
      this.actionLabelC.setTag(null);
      // Storing this binding on the root under a fixed tag key lets code that holds only the root
      // view get the binding back.
      root.setTag(2131296427, this);
      // The ids 1 to 17 given here must match the case labels in onItemClick. A listener whose id
      // has no case falls into default and does nothing.
      this.mEventListener = new ClickListener(this, 9);
      this.mDialogListener = new ClickListener(this, 17);
      this.mCsCenterListener = new ClickListener(this, 5);
      this.mModingListener = new ClickListener(this, 13);
      this.mScheduleListener = new ClickListener(this, 10);
      this.mTvListener = new ClickListener(this, 6);
      this.mThunderListener = new ClickListener(this, 3);
      this.mOnAirListener = new ClickListener(this, 11);
      this.mStoreListener = new ClickListener(this, 7);
      this.mAboutListener = new ClickListener(this, 15);
      this.mFooterClickListener = new ClickListener(this, 2);
      this.mSettingsListener = new ClickListener(this, 14);
      this.mNewsListener = new ClickListener(this, 8);
      this.mMyPageListener = new ClickListener(this, 4);
      this.mWithdrawalListener = new ClickListener(this, 16);
      this.mSpaceListener = new ClickListener(this, 12);
      this.mTopListener = new ClickListener(this, 1);
      // Must come after the listeners are created, because the first bind attaches them.
      // mDirtyFlags starts at -1, but this call replaces it with 16, and since 16 is part of every
      // mask in executeBindings, that single bit still makes the first pass bind listeners and all
      // three model fields.
      this.invalidateAll();
   }

   @Override
   public final void onItemClick(int id) {
      switch (id) {
         case 1: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               // Id 1 comes from headerIcon and shows the notice dialog with a null first argument
               // and true.
               model.screenState.showNoticeDialog(null, true);
            }
            break;
         }
         case 2: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               // Id 2 comes from tabLabelThird, which executeBindings makes clickable only while
               // the model's Boolean field is true.
               model.onButtonClick();
               return;
            }
            break;
         }
         case 3: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               MainScreenState state = model.screenState;
               state.closeDrawer();
               // The context comes from the helper's network manager for the screen's activity. If
               // it is null, no activity starts, but the drawer has already been closed.
               Context context = WebViewHelper.getNetworkManager(state.activity).context;
               if (context != null) {
                  context.startActivity(new Intent(context, ThunderCodeActivity.class));
                  return;
               }
            }
            break;
         }
         case 4: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               model.screenState.handleAction(ActionPrefix.PLAY_MYPAGE);
               return;
            }
            break;
         }
         case 5: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               model.screenState.handleAction(ActionPrefix.PLAY_CS_CENTER);
               return;
            }
            break;
         }
         case 6: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               model.screenState.handleAction(ActionPrefix.PLAY_TV);
               return;
            }
            break;
         }
         case 7: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               MainScreenState state = model.screenState;
               state.closeDrawer();
               // Id 7 (sectionTitleC) opens the store page for a fixed package name through the
               // network manager.
               WebViewHelper.getNetworkManager(state.activity).launchStoreUri("kr.ebs.bandi");
               return;
            }
            break;
         }
         case 8: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               model.screenState.handleAction(ActionPrefix.PLAY_NEWS);
               return;
            }
            break;
         }
         case 9: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               model.screenState.handleAction(ActionPrefix.PLAY_EVENT);
               return;
            }
            break;
         }
         case 10: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               model.screenState.handleAction(ActionPrefix.PLAY_SCHEDULE);
               return;
            }
            break;
         }
         case 11: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               model.screenState.handleAction(ActionPrefix.PLAY_ON_AIR);
               return;
            }
            break;
         }
         case 12: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               model.screenState.handleAction(ActionPrefix.PLAY_SPACE);
               return;
            }
            break;
         }
         case 13: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               model.screenState.handleAction(ActionPrefix.PLAY_MODING);
               return;
            }
            break;
         }
         case 14: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               MainScreenState state = model.screenState;
               state.closeDrawer();
               Context context = WebViewHelper.getNetworkManager(state.activity).context;
               if (context != null) {
                  // Same pattern as id 3: the drawer closes first, and the settings screen opens
                  // only when the helper supplies a non-null context.
                  context.startActivity(new Intent(context, SettingActivity.class));
                  return;
               }
            }
            break;
         }
         case 15: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               // Id 15 (titleText) hands a fixed address to openExternalUrl on the screen state.
               model.screenState.openExternalUrl("https://about.company.example/kor/main/index");
               return;
            }
            break;
         }
         case 16: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               model.screenState.handleAction(ActionPrefix.PLAY_WITH_DRAWAL);
               return;
            }
            break;
         }
         case 17: {
            MainViewModel model = this.viewModel;
            if (model != null) {
               // Id 17 comes from sectionTitleD, the view whose visibility follows the progress
               // field. It closes the drawer, stores false under the screen state's dialog flag
               // key, and then builds and shows a bottom sheet with three options.
               MainScreenState state = model.screenState;
               state.closeDrawer();
               Boolean value = Boolean.FALSE;
               PrefsStore.write(state.dialogFlag, value);
               MainActivity activity = state.activity;
               View content = activity.getLayoutInflater().inflate(2131492915, null);
               TypedValue typedValue = new TypedValue();
               // Uses the resource id the current theme gives for the attribute when it defines
               // one. When resolveAttribute returns false, typedValue is ignored and the fixed
               // fallback style is used.
               int theme = activity.getTheme().resolveAttribute(2130903170, typedValue, true) ? typedValue.resourceId : 2131886639;
               SheetDialog dialog = new SheetDialog(activity, theme);
               dialog.boxView = true;
               dialog.reverseSafeInsets = true;
               dialog.showAsHalfExpanded = new SheetCallback(dialog);
               // Feature 1 is Window.FEATURE_NO_TITLE. Window features have to be requested before
               // setContentView, which is why this step comes first.
               dialog.getDelegate().requestWindowFeature(1);
               // Reads one boolean attribute from the dialog's own theme, defaulting to false when
               // the theme lacks it. The TypedArray is recycled right after the read, as the
               // platform requires.
               TypedArray lightBars = dialog.getContext().getTheme().obtainStyledAttributes(new int[]{2130903467});
               dialog.isLightStatusBar = lightBars.getBoolean(0, false);
               lightBars.recycle();
               dialog.setContentView(content);
               dialog.show();
               // After the sheet is shown, each of its three text rows gets a DialogOptionListener
               // holding the option index 0, 1 or 2, the screen state and this dialog.
               dialog.setCancelable(true);
               dialog.setCanceledOnTouchOutside(true);
               ((TextView)content.findViewById(2131296872)).setOnClickListener(new DialogOptionListener(0, state, dialog));
               ((TextView)content.findViewById(2131296869)).setOnClickListener(new DialogOptionListener(1, state, dialog));
               ((TextView)content.findViewById(2131296871)).setOnClickListener(new DialogOptionListener(2, state, dialog));
               return;
            }
            break;
         }
         default:
            break;
      }
   }

   /**
    * Snapshots and clears the bits under the lock, so a change arriving while views are being
    * updated sets a fresh bit and is bound on the next pass instead of being lost. Each mask joins
    * one field bit with 8 (view model) and 16 (full rebind): 0x19 covers the Boolean, 0x1a the
    * String, 0x1c the Integer, and 0x1f any of them.
    */
   @Override
   public final void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
      MainViewModel model = this.viewModel;
      int clickable = 0;
      Integer visibilityValue = null;
      String text = null;
      int visibility;
      // Each model field is read only when its mask is hit. updateRegistration uses the same slot,
      // 0, 1 or 2, that onFieldChange later receives as localFieldId, and it is passed null when
      // there is no model.
      if ((0x1fL & dirtyFlags) != 0L) {
         int enabled;
         if ((dirtyFlags & 0x19L) != 0L) {
            ObservableField enabledField;
            if (model != null) {
               enabledField = model.bottomButtonZeroDrawable;
            } else {
               enabledField = null;
            }
            this.updateRegistration(0, enabledField);
            Boolean enabledValue;
            if (enabledField != null) {
               enabledValue = (Boolean)enabledField.write;
            } else {
               enabledValue = null;
            }
            // A missing model, missing field or null Boolean all count as not clickable (0).
            if (enabledValue != null) {
               enabled = enabledValue.booleanValue() ? 1 : 0;
            } else {
               enabled = 0;
            }
         } else {
            enabled = 0;
         }
         if ((dirtyFlags & 0x1aL) != 0L) {
            ObservableField textField;
            if (model != null) {
               textField = model.buttonText;
            } else {
               textField = null;
            }
            this.updateRegistration(1, textField);
            if (textField != null) {
               text = (String)textField.write;
            } else {
               text = null;
            }
         } else {
            text = null;
         }
         if ((dirtyFlags & 0x1cL) != 0L) {
            ObservableField visibilityField;
            if (model != null) {
               visibilityField = model.progress;
            } else {
               visibilityField = null;
            }
            this.updateRegistration(2, visibilityField);
            // The Integer is used as a View visibility constant, and null leaves 0, which is
            // View.VISIBLE. For example, a value of 8 (View.GONE) hides sectionTitleD. clickable
            // holds the visibility only briefly and is reset to the Boolean result on the next
            // lines.
            if (visibilityField != null) {
               visibilityValue = (Integer)visibilityField.write;
            }
            if (visibilityValue != null) {
               clickable = visibilityValue;
            }
            visibility = clickable;
            clickable = enabled;
         } else {
            clickable = enabled;
            visibility = 0;
         }
      } else {
         visibility = 0;
      }
      // Only invalidateAll sets bit 16, so listeners are attached once per full invalidation and
      // not on field changes. The mapping is fixed: for example headerIcon gets id 1, backButton
      // id 3, emptyText id 4 and sectionTitleD id 17.
      if ((0x10L & dirtyFlags) != 0L) {
         this.titleText.setOnClickListener(this.mAboutListener);
         this.headerIcon.setOnClickListener(this.mTopListener);
         this.tabLabelFirst.setOnClickListener(this.mCsCenterListener);
         this.tabLabelSecond.setOnClickListener(this.mEventListener);
         this.mFooterLayout.setOnClickListener(this.mSettingsListener);
         this.tabContainer.setOnClickListener(this.mModingListener);
         this.emptyText.setOnClickListener(this.mMyPageListener);
         this.sectionTitleA.setOnClickListener(this.mNewsListener);
         this.sectionTitleB.setOnClickListener(this.mOnAirListener);
         this.sectionTitleC.setOnClickListener(this.mStoreListener);
         this.sectionTitleD.setOnClickListener(this.mDialogListener);
         this.bottomPanel.setOnClickListener(this.mSpaceListener);
         this.backButton.setOnClickListener(this.mThunderListener);
         this.actionLabelA.setOnClickListener(this.mTvListener);
         this.noticeButton.setOnClickListener(this.mScheduleListener);
         this.actionLabelC.setOnClickListener(this.mWithdrawalListener);
      }
      if ((dirtyFlags & 0x1aL) != 0L) {
         // tabLabelThird shows the model's button text, and a null model or field passes null to
         // bindText.
         ActionRegistry.bindText(this.tabLabelThird, text);
      }
      // tabLabelThird gets its listener in this block rather than the one above, so a Boolean
      // change re-attaches id 2 and sets clickable to true only when the field holds true.
      if ((dirtyFlags & 0x19L) != 0L) {
         View button = this.tabLabelThird;
         button.setOnClickListener(this.mFooterClickListener);
         button.setClickable(clickable != 0);
      }
      if ((dirtyFlags & 0x1cL) != 0L) {
         // Runs on progress, model or full-rebind changes, and applies the value worked out above,
         // 0 when nothing was read.
         this.sectionTitleD.setVisibility(visibility);
      }
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized (this) {
         if (this.mDirtyFlags == 0L) {
            return false;
         }
      }
      return true;
   }

   @Override
   public final void invalidateAll() {
      synchronized (this) {
         this.mDirtyFlags = 16L;
      }
      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, int fieldId, FieldChangeListener observable) {
      if (localFieldId != 0) {
         if (localFieldId != 1) {
            if (localFieldId == 2) {
               ObservableField field = (ObservableField)observable;
               if (fieldId == 0) {
                  synchronized (this) {
                     this.mDirtyFlags |= 4L;
                     return true;
                  }
               }
            }
            return false;
         }
         ObservableField field = (ObservableField)observable;
         return this.onStringFieldChanged(fieldId);
      }
      ObservableField field = (ObservableField)observable;
      return this.onBoolFieldChanged(fieldId);
   }

   @Override
   public final void setViewModel(MainViewModel model) {
      this.viewModel = model;
      synchronized (this) {
         this.mDirtyFlags |= 8L;
      }
      this.markViewModelChanged();
      this.requestRebind();
   }

   /**
    * Marks the Boolean field registered in slot 0, which drives tabLabelThird's clickability, with
    * bit 1. It returns true only for fieldId 0.
    */
   public final boolean onBoolFieldChanged(int fieldId) {
      if (fieldId == 0) {
         synchronized (this) {
            this.mDirtyFlags |= 1L;
            return true;
         }
      }
      return false;
   }

   /**
    * Marks the String field registered in slot 1, which drives tabLabelThird's text, with bit 2.
    * Other fieldIds return false and leave the bits alone.
    */
   public final boolean onStringFieldChanged(int fieldId) {
      if (fieldId == 0) {
         synchronized (this) {
            this.mDirtyFlags |= 2L;
            return true;
         }
      }
      return false;
   }
}
