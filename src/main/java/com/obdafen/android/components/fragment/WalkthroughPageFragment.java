/*
 * Base of the walkthrough pages: it inflates the shared page layout, fills the title and text from
 * the resource ids each subclass returns, and turns the previous and next buttons into calls on
 * the PageChangeListener with this page's index. setPageListener has to run before a button is
 * clicked, because both click handlers call pageListener directly.
 */
package com.obdafen.android.components.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdafen.android.R;
import com.obdafen.android.listener.PageChangeListener;

/**
 * One walkthrough page: a title, a text and the buttons that move through the pages. A page may
 * show more (the home choice, the chosen home) in its own way.
 */
public abstract class WalkthroughPageFragment extends Fragment {
    protected PageChangeListener pageListener;
    protected int pageIndex;

    /**
     * The index set here is the one onNext and onPrevious receive, and index 0 hides the previous
     * button.
     */
    public void setPageListener(PageChangeListener listener, int index) {
        pageListener = listener;
        pageIndex = index;
    }

    protected abstract int getTitle();

    protected abstract int getDescription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkthrough_page, container, false);
        ((TextView) view.findViewById(R.id.wt_title)).setText(getTitle());
        ((TextView) view.findViewById(R.id.wt_description)).setText(getDescription());
        View previous = view.findViewById(R.id.wt_previous);
        // INVISIBLE rather than GONE keeps the button's space, so the first page lays out like the
        // others.
        previous.setVisibility(pageIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageListener.onPrevious(pageIndex);
            }
        });
        view.findViewById(R.id.wt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        return view;
    }

    /**
     * Next goes through this overridable method, so a subclass can change what the button does
     * without rewiring the view.
     */
    protected void onNextClicked() {
        pageListener.onNext(pageIndex);
    }
}
