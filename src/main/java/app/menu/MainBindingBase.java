/*
 * Abstract binding base that holds final references to eleven views of the main screen, including
 * the root DrawerLayout and a FragmentContainerView. It also holds the included drawer's
 * HomeBindingBase and the MainViewModel that MainBinding reads when binding and handling clicks.
 * The constructor passes the root view and 5 to BindingUtils and stores each other argument
 * unchanged in the field of the same name.
 */
package app.menu;

import binding.BindingUtils;

import app.ui.main.MainViewModel;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

public abstract class MainBindingBase extends BindingUtils {
  @NonNull
  public final LinearLayout bottomNav;

  @NonNull
  public final FragmentContainerView fragmentContainerView;

  @NonNull
  public final DrawerLayout mainDrawer;

  public final HomeBindingBase menuDrawer;

  @NonNull
  public final LinearLayout navPlay;

  @NonNull
  public final LinearLayout navSearch;

  @NonNull
  public final AppCompatTextView profileName;

  @NonNull
  public final AppCompatImageView proifleAvatar;

  @NonNull
  public final LinearLayout rankProfile;

  @NonNull
  public final LinearLayout settingProfile;

  @NonNull
  public final LinearLayout supportProfile;

  @NonNull
  public final AppCompatTextView tvVersionCode;

  /**
   * Every click case and executeBindings read this field. While it is null, clicks do nothing and
   * the views get null text, text color 0 and visibility 0.
   */
  public MainViewModel mViewModel;

  /**
   * MainBinding passes these from binding slots 14, 12, 0, 8, 10, 5, 3, 1, 7, 4, 6 and 2 in that
   * order, so reordering the parameters means reordering those casts too.
   */
  public MainBindingBase(View root,
      LinearLayout bottomNav, FragmentContainerView fragmentContainerView, DrawerLayout mainDrawer,
      HomeBindingBase menuDrawer, LinearLayout navPlay, LinearLayout navSearch,
      AppCompatTextView profileName, AppCompatImageView proifleAvatar, LinearLayout rankProfile,
      LinearLayout settingProfile, LinearLayout supportProfile, AppCompatTextView tvVersionCode) {
    super(root, 5);
    this.bottomNav = bottomNav;
    this.fragmentContainerView = fragmentContainerView;
    this.mainDrawer = mainDrawer;
    this.menuDrawer = menuDrawer;
    this.navPlay = navPlay;
    this.navSearch = navSearch;
    this.profileName = profileName;
    this.proifleAvatar = proifleAvatar;
    this.rankProfile = rankProfile;
    this.settingProfile = settingProfile;
    this.supportProfile = supportProfile;
    this.tvVersionCode = tvVersionCode;
  }
}
