/*
 * Abstract binding base that keeps final references to eighteen views of one layout, among them a
 * ViewPager2, a NestedScrollView, two LinearLayouts, an image button and many text views. It also
 * holds a reassignable MainViewModel and passes the root view and 3 to the BindingUtils
 * constructor. Subclasses get the views through the constructor and must implement setViewModel.
 * MainBinding calls setViewModel on its included menuDrawer binding whenever the 0x20 or 0x40 bit
 * is dirty in its executeBindings.
 */
package app.menu;

import app.ui.main.MainViewModel;

import binding.BindingUtils;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

public abstract class HomeBindingBase extends BindingUtils {
  @NonNull
  public final AppCompatTextView backButton;

  @NonNull
  public final AppCompatImageView btProfile;

  @NonNull
  public final ViewPager2 homePager;

  @NonNull
  public final AppCompatTextView point;

  @NonNull
  public final AppCompatTextView pointLabel;

  @NonNull
  public final AppCompatTextView profileLabel;

  @NonNull
  public final LinearLayout profileBar;

  @NonNull
  public final AppCompatTextView rank;

  @NonNull
  public final NestedScrollView scrollableMenu;

  @NonNull
  public final AppCompatTextView titleAbout;

  @NonNull
  public final AppCompatTextView titleProfile;

  @NonNull
  public final AppCompatTextView titleSetting;

  @NonNull
  public final AppCompatTextView titleSupport;

  /**
   * Typed as a LinearLayout, unlike the other tv-prefixed fields, which are text views.
   */
  @NonNull
  public final LinearLayout tvAbout;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final AppCompatTextView tvLogout;

  @NonNull
  public final AppCompatTextView tvMyScore;

  @NonNull
  public final AppCompatTextView tvProfile;

  /**
   * Unlike the view fields above, this one is neither final nor annotated, so it can be reassigned
   * and may hold null.
   */
  public MainViewModel mViewModel;

  /**
   * Each argument is stored unchanged in the field of the same name. A subclass must pass the
   * views in this exact order, where closeButton sits between tvAbout and tvLogout rather than
   * next to backButton.
   */
  public HomeBindingBase(View root,
      AppCompatTextView backButton, AppCompatImageView btProfile, ViewPager2 homePager,
      AppCompatTextView point, AppCompatTextView pointLabel, AppCompatTextView profileLabel,
      LinearLayout profileBar, AppCompatTextView rank, NestedScrollView scrollableMenu,
      AppCompatTextView titleAbout, AppCompatTextView titleProfile, AppCompatTextView titleSetting,
      AppCompatTextView titleSupport, LinearLayout tvAbout, AppCompatImageButton closeButton,
      AppCompatTextView tvLogout, AppCompatTextView tvMyScore, AppCompatTextView tvProfile) {
    super(root, 3);
    this.backButton = backButton;
    this.btProfile = btProfile;
    this.homePager = homePager;
    this.point = point;
    this.pointLabel = pointLabel;
    this.profileLabel = profileLabel;
    this.profileBar = profileBar;
    this.rank = rank;
    this.scrollableMenu = scrollableMenu;
    this.titleAbout = titleAbout;
    this.titleProfile = titleProfile;
    this.titleSetting = titleSetting;
    this.titleSupport = titleSupport;
    this.tvAbout = tvAbout;
    this.closeButton = closeButton;
    this.tvLogout = tvLogout;
    this.tvMyScore = tvMyScore;
    this.tvProfile = tvProfile;
  }

  /**
   * MainBinding.executeBindings passes its own view model here, which may be null, so every
   * implementation has to accept null.
   */
  public abstract void setViewModel(@Nullable MainViewModel viewModel);
}
