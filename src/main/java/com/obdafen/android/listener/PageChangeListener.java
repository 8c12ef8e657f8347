package com.obdafen.android.listener;

/**
 * How a walkthrough page asks to move: each call carries the page's own index.
 */
public interface PageChangeListener {
    void onNext(int position);

    void onPrevious(int position);

    void onForward(int position);

    void onFinish();
}
