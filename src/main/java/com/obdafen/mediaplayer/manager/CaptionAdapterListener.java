package com.obdafen.mediaplayer.manager;

import android.content.Context;

/**
 * Callbacks arrive on the adapter's handler thread. getPosition is polled every 300 ms and
 * compared with cue start times.
 */
public interface CaptionAdapterListener {
	/**
	 * Smi 자막 파일을 parsing한 후 호출된다.
	 */
	public void onCaptionParsed();
	/**
	 * Smi 자막 파일이 없을 때 호출된다.
	 */
	public void onCaptionNotFound();
	/**
	 * Smi 자막 파일이 존재할 때 호출된다.
	 */
	public void onCaptionFound();
	/**
	 * 현재 재생되어야 할 자막이 존재할 때 호출된다.
	 */
	public void onCaptionChanged(String caption);
	/**
	 * 자막을 불러오는 데 에러가 발생했을 때 호출된다.
	 */
	public void onCaptionError();
	/**
	 * 음원의 position을 추출한다.
	 */
	public long getPosition();
	/**
	 * 현재 context를 가져온다.
	 */
	public Context getContext();
}
