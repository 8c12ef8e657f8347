/*
 * Chip view built wholly in code for one category name: centred 14 sp text, padding converted from
 * dp, and a background and text colour that follow the view's selected state.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.view.Gravity;

import com.obdafen.android.R;
import com.obdafen.common.util.AnimationBinder;

/**
 * A category chip of SelectCategoryView: its name on a background that shows whether it is
 * selected.
 */
public class CategoryView extends NotoDemilightTextView {

    public CategoryView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setTextSize(14);
        setPadding(AnimationBinder.dpToPx(14), AnimationBinder.dpToPx(8), AnimationBinder.dpToPx(14), AnimationBinder.dpToPx(8));
        setBackgroundResource(R.drawable.selector_home_category_chip);
        setTextColor(getResources().getColorStateList(R.color.selector_home_category_chip_text, context.getTheme()));
    }

    public void setSubject(String subject) {
        setText(subject);
    }

    /**
     * Selection is the view's own selected flag, so setting it also switches the selector
     * background and the text colour.
     */
    public boolean isSelectView() {
        return isSelected();
    }

    public void setSelectView(boolean select) {
        setSelected(select);
    }
}
