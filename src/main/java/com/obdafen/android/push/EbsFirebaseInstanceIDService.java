/*
 * When Firebase reports a refreshed instance-ID token, fetches the current token from
 * FirebaseInstanceId, stores it through AppPreferences and logs it.
 */
package com.obdafen.android.push;

import com.obdafen.util.Logger;
import com.obdafen.common.preference.AppPreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class EbsFirebaseInstanceIDService extends FirebaseInstanceIdService {
	/**
	 * Holds the most recently fetched token; only onTokenRefresh writes it.
	 */
	private String token;
	private final int minRetry = 0;
	private final int maxRetries = 3;
	private final long retryDelayMillis=5*1000;
	private int retryCount = 0;
	
	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		token = FirebaseInstanceId.getInstance().getToken();
		AppPreferences.getInstance(this).saveToken(token);
		Logger.log("EBS_TV", "[Push Service] token = "+token);
	}
}
