/*
 * Binds a screen whose root is a DrawerLayout, and which includes a drawer binding, to a
 * MainViewModel. The constructor maps the view tree into a 15-slot array and hands the views to
 * MainBindingBase. It then links the drawer binding back to this one, creates six ClickListeners
 * and calls invalidateAll. Observable changes reach onFieldChange, which sets bits in mDirtyFlags.
 * executeBindings reads and clears those bits under a lock, refreshes only the views whose bits
 * were set, and then forwards to the drawer binding. Each click reaches handleClick with its
 * listener's id, and the id picks the view model, navigator or activity call.
 */
package app.menu;

import main.MainNavigator;
import app.ui.main.MainViewModel;

import app.deeplink.ActionPrefix;

import support.LayoutIncludes;

import binding.BindingUtils;
import binding.ObservableSource;
import binding.ObservableValue;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.obdafen.android.ui.main.MainActivity;

import adapter.TextBindings;

import listener.ClickHandler;
import listener.ClickListener;

public final class MainBinding extends MainBindingBase implements ClickHandler {
  /**
   * The include table for this layout; the static block below fills its first entry with the
   * drawer include.
   */
  public static final LayoutIncludes sIncludes = new LayoutIncludes(13);

  public static final SparseIntArray sViewsWithIds;

  static {
    // the drawer layout is included at binding index 8
    String[] includedLayouts = {"drawer_layout"};
    int[] includedIndexes = {8};
    int[] includedLayoutIds = {2131492919};
    ((String[][]) sIncludes.layouts)[0] = includedLayouts;
    ((int[][]) sIncludes.indexes)[0] = includedIndexes;
    ((int[][]) sIncludes.layoutIds)[0] = includedLayoutIds;
    // Maps view resource IDs to binding-array slots 9 to 14 for mapBindings. The constructor reads
    // slots 10, 12 and 14 as navPlay, fragmentContainerView and bottomNav.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131296884, 9);
    sViewsWithIds.put(2131296513, 10);
    sViewsWithIds.put(2131296560, 11);
    sViewsWithIds.put(2131296411, 12);
    sViewsWithIds.put(2131296454, 13);
    sViewsWithIds.put(2131296364, 14);
  }

  // runtime
  public long mDirtyFlags = -1L;
  // listeners
  @NonNull
  public final ClickListener mboundView1;
  /**
   * The six listener fields are named by slot, not by the view they end up on. mboundView1 (id 6)
   * goes on rankProfile, mboundView2 (4) on navSearch, mboundView4 (2) on profileName, mboundView5
   * (5) on supportProfile, mboundView6 (3) on settingProfile and mboundView7 (1) on proifleAvatar.
   */
  @NonNull
  public final ClickListener mboundView2;
  @NonNull
  public final ClickListener mboundView4;
  @NonNull
  public final ClickListener mboundView5;
  @NonNull
  public final ClickListener mboundView6;
  @NonNull
  public final ClickListener mboundView7;

  /**
   * Maps the root's view tree first, then hands the filled array to the private constructor.
   */
  public MainBinding(View root) {
    this(root, bindViews(root));
  }

  /**
   * Slot 0 is the root DrawerLayout, 1 to 7 are the bound views, 8 is the included drawer's
   * binding and 10, 12 and 14 are the id-mapped containers. Each cast throws ClassCastException if
   * the layout puts a different type in its slot.
   */
  private MainBinding(View root, Object[] bindings) {
    super(root
      , (LinearLayout) bindings[14]
      , (FragmentContainerView) bindings[12]
      , (DrawerLayout) bindings[0]
      , (HomeBindingBase) bindings[8]
      , (LinearLayout) bindings[10]
      , (LinearLayout) bindings[5]
      , (AppCompatTextView) bindings[3]
      , (AppCompatImageView) bindings[1]
      , (LinearLayout) bindings[7]
      , (LinearLayout) bindings[4]
      , (LinearLayout) bindings[6]
      , (AppCompatTextView) bindings[2]
      );
    this.mainDrawer.setTag(null);
    // The drawer binding is linked back to this one only when the include produced a binding.
    BindingUtils drawerBinding = this.menuDrawer;
    if (drawerBinding != null) {
      drawerBinding.containingBinding = this;
    }
    this.navSearch.setTag(null);
    this.profileName.setTag(null);
    this.proifleAvatar.setTag(null);
    this.rankProfile.setTag(null);
    this.settingProfile.setTag(null);
    this.supportProfile.setTag(null);
    this.tvVersionCode.setTag(null);
    // Stores this binding on the root view under a resource-ID key, so getTag with the same key on
    // the root returns it.
    root.setTag(2131296427, this);
    // listeners
    mboundView1 = new ClickListener(this, 6);
    mboundView2 = new ClickListener(this, 4);
    mboundView4 = new ClickListener(this, 2);
    mboundView5 = new ClickListener(this, 5);
    mboundView6 = new ClickListener(this, 3);
    mboundView7 = new ClickListener(this, 1);
    // Runs after every field is assigned, since the rebind it requests reads the listeners and
    // menuDrawer. It also replaces the initial -1 flags with the 0x40 bit alone.
    invalidateAll();
  }

  private static Object[] bindViews(View root) {
    // Fifteen slots cover indexes 0 to 14, the highest index that sViewsWithIds and the
    // constructor use.
    Object[] bindings = new Object[15];
    BindingUtils.mapBindings(root, bindings, sIncludes, sViewsWithIds, true);
    return bindings;
  }

  /**
   * Routes by listener id. A null view model turns every case into a no-op, and cases 1 and 3 also
   * stop at a null navigator or activity. Any id outside 1 to 6 falls to default and does nothing.
   */
  @Override
  public final void handleClick(int id) {
    switch (id) {
      // Comes from proifleAvatar and goes to the navigator.
      case 1: {
        MainViewModel viewModel = mViewModel;
        if (viewModel != null) {
          MainNavigator navigator = viewModel.navigator;
          if (navigator != null) {
            navigator.onAvatarClicked();
          }
        }
        break;
      }
      // Comes from profileName and is handled by the view model itself, not by its navigator.
      case 2: {
        MainViewModel viewModel = mViewModel;
        if (viewModel != null) {
          viewModel.onProfileNameClicked();
          return;
        }
        break;
      }
      // Comes from settingProfile and walks through view model, navigator and activity, checking
      // each for null, before calling onBackEvent.
      case 3: {
        MainViewModel viewModel = mViewModel;
        if (viewModel != null) {
          MainNavigator navigator = viewModel.navigator;
          if (navigator != null) {
            MainActivity activity = navigator.activity;
            if (activity != null) {
              activity.onBackEvent();
              return;
            }
          }
        }
        break;
      }
      // Case 4 comes from navSearch and navigates to PLAY_HOME. Case 5 comes from supportProfile
      // and navigates to PLAY_SEARCH. Case 6 comes from rankProfile and navigates to PLAY_MYPAGE.
      case 4: {
        MainViewModel viewModel = mViewModel;
        if (viewModel != null) {
          viewModel.navigator.navigate(ActionPrefix.PLAY_HOME);
          return;
        }
        break;
      }
      case 5: {
        MainViewModel viewModel = mViewModel;
        if (viewModel != null) {
          viewModel.navigator.navigate(ActionPrefix.PLAY_SEARCH);
          return;
        }
        break;
      }
      case 6: {
        MainViewModel viewModel = mViewModel;
        if (viewModel != null) {
          viewModel.navigator.navigate(ActionPrefix.PLAY_MYPAGE);
          return;
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public final void executeBindings() {
    // The dirty bits are copied and cleared under the same lock the onChange methods use. A change
    // that arrives mid-run therefore sets a fresh bit for the next pass instead of being lost.
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    MainViewModel viewModel = mViewModel;
    Integer viewModelColorResGet = null;
    String viewModelTitleGet;
    String viewModelSubtitleGet;
    int viewModelVisibilityValue;
    int viewModelColorResValue;
    // The bits are 0x01 title, 0x02 menuDrawer, 0x04 subtitle, 0x08 visibility, 0x10 colorRes and
    // 0x40 the full rebind set by invalidateAll. Each field mask adds 0x20 and 0x40 to its own
    // bit. 0x7d is the union of the field masks, so a pass with only 0x02 set skips every read
    // here.
    if ((dirtyFlags & 0x7dL) != 0L) {
      // Example: if only the subtitle changed, the flags are 0x04. Then 0x04 & 0x61 is 0, so title
      // is neither read nor re-registered and tvVersionCode keeps its text, while the 0x64 mask
      // below matches.
      if ((dirtyFlags & 0x61L) != 0L) {
        ObservableValue viewModelTitle;
        if (viewModel != null) {
          viewModelTitle = viewModel.title;
        } else {
          viewModelTitle = null;
        }
        // Registration slot 0 pairs with localFieldId 0 in onFieldChange, so a later title change
        // sets 0x01. Slots 2, 3 and 4 below pair with subtitle, visibility and colorRes in the
        // same way.
        updateRegistration(0, viewModelTitle);
        if (viewModelTitle != null) {
          viewModelTitleGet = (String) viewModelTitle.value;
        } else {
          viewModelTitleGet = null;
        }
      } else {
        viewModelTitleGet = null;
      }
      if ((dirtyFlags & 0x64L) != 0L) {
        ObservableValue viewModelSubtitle;
        if (viewModel != null) {
          viewModelSubtitle = viewModel.subtitle;
        } else {
          viewModelSubtitle = null;
        }
        updateRegistration(2, viewModelSubtitle);
        if (viewModelSubtitle != null) {
          viewModelSubtitleGet = (String) viewModelSubtitle.value;
        } else {
          viewModelSubtitleGet = null;
        }
      } else {
        viewModelSubtitleGet = null;
      }
      if ((dirtyFlags & 0x68L) != 0L) {
        ObservableValue viewModelVisibility;
        if (viewModel != null) {
          viewModelVisibility = viewModel.visibility;
        } else {
          viewModelVisibility = null;
        }
        updateRegistration(3, viewModelVisibility);
        Integer viewModelVisibilityGet;
        if (viewModelVisibility != null) {
          viewModelVisibilityGet = (Integer) viewModelVisibility.value;
        } else {
          viewModelVisibilityGet = null;
        }
        // A missing view model, observable or value falls back to 0, which is View.VISIBLE.
        if (viewModelVisibilityGet != null) {
          viewModelVisibilityValue = viewModelVisibilityGet;
        } else {
          viewModelVisibilityValue = 0;
        }
      } else {
        viewModelVisibilityValue = 0;
      }
      if ((dirtyFlags & 0x70L) != 0L) {
        ObservableValue viewModelColorRes;
        if (viewModel != null) {
          viewModelColorRes = viewModel.colorRes;
        } else {
          viewModelColorRes = null;
        }
        updateRegistration(4, viewModelColorRes);
        if (viewModelColorRes != null) {
          viewModelColorResGet = (Integer) viewModelColorRes.value;
        }
        // The Integer goes straight to setTextColor as a packed color value, so a null becomes 0,
        // a fully transparent color.
        if (viewModelColorResGet != null) {
          viewModelColorResValue = viewModelColorResGet;
        } else {
          viewModelColorResValue = 0;
        }
      } else {
        viewModelColorResValue = 0;
      }
    } else {
      viewModelSubtitleGet = null;
      viewModelTitleGet = null;
      viewModelVisibilityValue = 0;
      viewModelColorResValue = 0;
    }
    // The drawer binding gets the same view model, possibly null, only when 0x20 or 0x40 is set.
    if ((dirtyFlags & 0x60L) != 0L) {
      this.menuDrawer.setViewModel(viewModel);
    }
    // Listeners are attached only on a full rebind, because the listener instances never change.
    if ((dirtyFlags & 0x40L) != 0L) {
      this.navSearch.setOnClickListener(mboundView2);
      this.profileName.setOnClickListener(mboundView4);
      this.proifleAvatar.setOnClickListener(mboundView7);
      this.rankProfile.setOnClickListener(mboundView1);
      this.settingProfile.setOnClickListener(mboundView6);
      this.supportProfile.setOnClickListener(mboundView5);
    }
    // Branches that were skipped left their locals null or 0, but those values are never written,
    // because each write is guarded by the same mask as its read.
    if ((dirtyFlags & 0x64L) != 0L) {
      TextBindings.setText(this.profileName, viewModelSubtitleGet);
    }
    if ((dirtyFlags & 0x70L) != 0L) {
      this.profileName.setTextColor(viewModelColorResValue);
    }
    if ((dirtyFlags & 0x61L) != 0L) {
      TextBindings.setText(this.tvVersionCode, viewModelTitleGet);
    }
    if ((dirtyFlags & 0x68L) != 0L) {
      this.tvVersionCode.setVisibility(viewModelVisibilityValue);
    }
    // Runs on every pass, even when no local bit was set, so a pass that marked only 0x02 still
    // reaches the drawer binding.
    menuDrawer.executePendingBindings();
  }

  /**
   * Returns true if this binding has any dirty bit or the drawer binding reports pending work. The
   * lock covers only the local read.
   */
  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0L) {
            return true;
        }
    }
    if (menuDrawer.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  /**
   * Overwrites the flags rather than ORing into them, leaving only the 0x40 bit, which every mask
   * in executeBindings includes. The drawer binding is invalidated as well, and then one rebind is
   * requested.
   */
  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 64L;
    }
    menuDrawer.invalidateAll();
    requestRebind();
  }

  /**
   * Dispatches on the registration slot: 0 title, 1 menuDrawer, 2 subtitle, 3 visibility, 4
   * colorRes. Only fieldId 0 marks a bit and returns true. For example, slot 3 with fieldId 0 sets
   * 0x08, while any other fieldId or a slot above 4 returns false.
   */
  @Override
  public final boolean onFieldChange(int localFieldId, int fieldId, ObservableSource object) {
    if (localFieldId != 0) {
      if (localFieldId != 1) {
        if (localFieldId != 2) {
          if (localFieldId != 3) {
            if (localFieldId == 4) {
              // viewModel.colorRes
              if (fieldId == 0) {
                synchronized(this) {
                  mDirtyFlags |= 0x10L;
                  return true;
                }
              }
            }
            return false;
          }
          return onChangeViewModelVisibility(fieldId);
        }
        return onChangeViewModelSubtitle(fieldId);
      }
      return onChangeMenuDrawer(fieldId);
    }
    return onChangeViewModelTitle(fieldId);
  }

  /**
   * Sets 0x02, a bit that no mask in executeBindings tests; the drawer binding is reached through
   * the executePendingBindings call that runs on every pass.
   */
  public final boolean onChangeMenuDrawer(int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 2L;
        return true;
      }
    }
    return false;
  }

  /**
   * Sets 0x08, which the 0x68 mask turns into a setVisibility call on tvVersionCode.
   */
  public final boolean onChangeViewModelVisibility(int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 8L;
        return true;
      }
    }
    return false;
  }

  /**
   * Sets 0x04, which the 0x64 mask turns into new text on profileName.
   */
  public final boolean onChangeViewModelSubtitle(int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 4L;
        return true;
      }
    }
    return false;
  }

  /**
   * Sets 0x01, which the 0x61 mask turns into new text on tvVersionCode.
   */
  public final boolean onChangeViewModelTitle(int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 1L;
        return true;
      }
    }
    return false;
  }
}
