/*
 * Shows selectable category items in rows of three under a select-all check box, and reports the
 * chosen category serial numbers. setCategoryListView builds one CategoryView per DTO entry, keeps
 * each with its id in items, and lays out the rows in a posted runnable. An item click flips that
 * item and recomputes the select-all state; a select-all click sets every item to the opposite of
 * the box's current state. setData preselects ids, and the getters read them back as a list or a
 * comma-joined string. The optional categoryClickListener runs after both kinds of click.
 */
package com.obdafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obdafen.common.util.AnimationBinder;
import com.obdafen.android.R;
import com.obdafen.mediaplayer.networkmanager.dto.CategoryListDto;

import java.util.ArrayList;
import java.util.List;

public class SelectCategoryView extends LinearLayout {

    private Context context = null;
    private LinearLayout listLayout = null;
    private NotoDemilightCheckBox selectAllCheckBox = null;
    /**
     * One entry for each view built by the last setCategoryListView, in DTO order; the grid and
     * every selection read go through it.
     */
    private ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
    private View.OnClickListener categoryClickListener;

    public SelectCategoryView(Context context) {
        super(context);

        init(context);
    }

    public SelectCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SelectCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_select_category, this, true);

        listLayout = (LinearLayout) findViewById(R.id.layout_category_list);
        selectAllCheckBox = (NotoDemilightCheckBox) findViewById(R.id.chkbtn_select_all);

        selectAllCheckBox.setOnClickListener(selectAllClickListener);
    }

    /**
     * 개별항목에 따른 전체체크.
     */
    private boolean areAllSelected() {

        // Items with no view are skipped, so an empty list counts as all selected.
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).categoryView != null) {
                if(items.get(i).categoryView.isSelectView() == false) {
                    return false;
                }
            }
        }
        return true;

    }



    //전체선택 클릭.
    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The box's selected flag, not its checked state, serves as the select-all state; for
            // example, a selected box means this click clears every item.
            boolean selected = selectAllCheckBox.isSelected() == true ? false : true;

            //전체 설정.
            for(int i = 0; i < items.size(); i++) {

                items.get(i).categoryView.setSelectView(selected);
            }

            selectAllCheckBox.setSelected(selected);

            if(categoryClickListener != null) {
                // Passes the select-all box as the view, so the listener can tell this click apart
                // from an item click.
                categoryClickListener.onClick(v);
            }

        }
    };

    //개별 항목 클릭.
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only CategoryView clicks are handled; setCategoryListView attaches this listener to
            // those views.
            if(v instanceof CategoryView) {

                CategoryView cv = (CategoryView)v;

                boolean selected = cv.isSelectView() == true ? false : true;

                cv.setSelectView(selected);

                //전체선택 업데이트.
                selectAllCheckBox.setSelected(areAllSelected());

                if(categoryClickListener != null) {
                    categoryClickListener.onClick(v);
                }

            }


        }
    };


    /**
     * 카테고리 리스트를 그리드 형식으로(한 행마다 3개씩) 배치한다.
     */
    private void layoutCategoryGrid() {

        //리스트 전체 사이즈.
        int listWidth = listLayout.getWidth();

        //첫 째줄 레이아웃.
        LinearLayout.LayoutParams layoutParams = null;
        int rowIndex = 0;
        // Each row is a horizontal LinearLayout added to listLayout only when a fourth item
        // arrives or after the loop, so the last row is always added, even when it is empty.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        //개별 뷰 루프.
        int columnIndex = 0;

        // Example with 7 items: items 0 to 2 fill row 0, item 3 finds columnIndex at 3, so row 0
        // is added and row 1 starts; item 6 starts row 2, which is added after the loop.
        for(int i = 0; i < items.size(); i++) {

            //개별 뷰.
            CategoryView itemView = items.get(i).categoryView;
            if(itemView == null) {
                continue;
            }

            //뷰 측정.
            itemView.measure(0, 0);
            int w = itemView.getMeasuredWidth();

            if(columnIndex > 0) {
                //다음 뷰를 배치하기 위해 필요폭 확보.
                listWidth -= AnimationBinder.dpToPx(6.0F);
            }

            //한 줄에 3개가 차면 다음 줄로.
            if(columnIndex == 3) {

                //이전줄 추가.
                listLayout.addView(linearLayout, layoutParams);
                rowIndex++;

                //필요폭 갱신.
                listWidth -= w;

                //다음줄 선언.
                linearLayout = new LinearLayout(context);
                linearLayout.setGravity(Gravity.CENTER);
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                //첫루프 제외 2줄부터 마진.
                if(rowIndex > 0) {
                    // rowIndex is at least 1 here, so every row after the first gets a 9 dp top
                    // margin and the first row's params have none.
                    layoutParams.topMargin = AnimationBinder.dpToPx(9.0F);
                }

                //다음행 초기화.
                columnIndex = 0;
            }

            LinearLayout.LayoutParams itemLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            itemLayoutParams.gravity = Gravity.CENTER;


            // The 6 dp left margin goes only between items, never before the first item of a row.
            if(columnIndex > 0) {
                itemLayoutParams.leftMargin = AnimationBinder.dpToPx(6.0F);
            }

            // addView throws if the view already has a parent; the exception is printed and that
            // item is left out of the row.
            try {
                linearLayout.addView(itemView, itemLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            columnIndex++;

        }

        //최종 행.
        listLayout.addView(linearLayout, layoutParams);

    }



    //select view 설정.
    public void setData(String[] data) {

        // Null or empty data leaves the selection unchanged; matching ids are only turned on here,
        // never off.
        if(data != null && data.length > 0) {

            for(int idx = 0; idx < data.length; idx++) {

                for(int i = 0; i < items.size(); i++) {
                    // A non-numeric entry makes Integer.valueOf throw NumberFormatException;
                    // comparing with the int field unboxes, so values are compared, not
                    // references.
                    if(items.get(i).categoryId == Integer.valueOf(data[idx]) && items.get(i).categoryView != null) {
                        items.get(i).categoryView.setSelectView(true);
                    }
                }

            }

            selectAllCheckBox.setSelected(areAllSelected());

        }



    }



    /**
     * 선택된 카테고리 ID 를 리스트로 리턴.
     */
    public List<Integer> getSelectedCategorys() {

        List<Integer> selectedList = new ArrayList<Integer>();

        for(int i = 0; i < items.size(); i++) {

            if(items.get(i).categoryView != null) {
                if(items.get(i).categoryView.isSelectView() == true) {
                    selectedList.add(items.get(i).categoryId);
                }
            }
        }

        // Returns null rather than an empty list when nothing is selected, so callers must check
        // for null.
        return selectedList.size() > 0 ? selectedList : null;
    }



    /**
     * 콤마 구분자로 분리한 카테고리 ID 목록을 문자열로 리턴.
     */
    public String getSelectedListToString() {

        // Example: selected ids 3 and 7 give "3,7"; no selection gives an empty string.
        if(getSelectedCategorys() != null) {

            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < getSelectedCategorys().size(); i++) {

                builder.append(getSelectedCategorys().get(i));
                if(i < getSelectedCategorys().size() - 1) {
                    builder.append(",");
                }

            }

            return builder.toString();
        } else {
            return "";
        }

    }



    /**
     * 카테고리 전체 세팅, 그려줌.
     */
    public void setCategoryListView(CategoryListDto dto) {

        // A new list replaces the old one: its rows and its items.
        listLayout.removeAllViews();
        items.clear();

        //아이템 구축 후, post 로 등록.

        for(int i = 0; i < dto.getCategoryCount(); i++) {

            //문자열을 리턴, 카테고리뷰 설정.
            CategoryView categoryView = new CategoryView(context);
            categoryView.setSubject(dto.getCategory(i).getCategoryName());
            categoryView.setOnClickListener(itemClickListener);

            // The entry's serial number becomes the category id that setData matches and the
            // getters return.
            CategoryItem item = new CategoryItem(dto.getCategory(i).getSerialNo(), categoryView);
            items.add(item);
        }

        //뷰를 포스팅.
        post(new Runnable() {
            // Runs later on the UI thread through post, after the items list is complete, to build
            // the rows.
            @Override
            public void run() {

                //다 그리고 나면 뷰 로우(행) 배치.
                layoutCategoryGrid();

            }
        });

    }


    //카테고리 아이템 뷰, 식별자.
    class CategoryItem {

        /**
         * Pairs a category serial number with the view that shows it; the view may be null, and
         * the readers skip such entries.
         */
        public int categoryId;
        public CategoryView categoryView = null;

        public CategoryItem(int categoryId, CategoryView categoryView) {
            super();

            this.categoryId = categoryId;
            this.categoryView = categoryView;
        }

    }



    /**
     * Called after either an item click or a select-all click; the view passed in tells which kind
     * it was.
     */
    public void setCategoryClickListener(View.OnClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }
}
