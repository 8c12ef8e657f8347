/*
 * Routes launcher starts, URL-scheme links and notification taps either into the running app or
 * into a fresh LauncherActivity, then finishes itself. It relies on
 * EBSApplication.getActivityCount and BaseActivity's stack, neither of which counts it. A link
 * goes to MainActivity.handleDeferredIntent when the app already has activities and a MainActivity
 * is the stack root. Otherwise the whole stack is finished and LauncherActivity starts with the
 * link as data. Taps carrying mngSno first fetch the target URL from the server, and bitsound_url
 * taps open that URL as a view intent.
 */
package com.obdafen.android.components;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obdafen.util.Logger;
import com.obdafen.android.EBSApplication;
import com.obdafen.android.util.UriChecker;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.networkmanager.dto.GetNotiPushDto;

import java.util.HashMap;
import java.util.Map;

public class EBSStarterActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        }
        catch(Exception e) {
            // do nothing
        }

        // The window dims whatever lies behind it while routing runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Logger.log("EBS_TV", "[EBSStarterActivity][onCreate] ");
        if(getIntent().getAction() == Intent.ACTION_MAIN) {
            launchAppIfNotRunning();

        } else if (getIntent().getAction() == Intent.ACTION_VIEW) {     //URL Scheme 실행 하는 경우.
            Logger.log("EBS_TV", "[EBSStarterActivity][onCreate] from ACTION_VIEW");

            // UriChecker checks the link before any of it is used; an invalid link falls through
            // to the mngSno and bitsound_url extras.
            if(UriChecker.isValidUri(getIntent().getData())) {
                Uri uri = getIntent().getData();
                String host = uri.getHost();
                String authority = uri.getAuthority();
                String scheme = uri.getScheme();
                String query = uri.getQuery();

                Logger.log("EBS_TV", "host : " + host);
                Logger.log("EBS_TV", "authority : " + authority);
                Logger.log("EBS_TV", "scheme : " + scheme);
                Logger.log("EBS_TV", "getQuery : " + query);

                // The running app is reused only when it has activities and its root is a
                // MainActivity; then everything above the root is finished and the link is
                // delivered to that root.
                if(((EBSApplication) getApplication()).getActivityCount() > 0 &&
                        getMainActivity() != null &&
                        getMainActivity() instanceof  MainActivity) {
                    clearStackKeepTop();
                    if (getMainActivity() != null && getMainActivity() instanceof MainActivity) {
                        ((MainActivity) getMainActivity()).handleDeferredIntent(getIntent());
                        finish();
                        return;
                    }
                    else {
                        finishAll();
                    }
                }
                else {
                    finishAll();
                }

                // Reached when the app cannot be reused: after finishAll, LauncherActivity starts
                // with CLEAR_TOP and carries the link as its data.
                Intent intent = new Intent(this, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setData(uri);
                startActivity(intent);
                finish();

            } else if(!TextUtils.isEmpty(getIntent().getStringExtra("mngSno"))) {

                Map<String, String> params = new HashMap<String, String>();
                params.put("mngSno", getIntent().getStringExtra("mngSno"));
                // The server resolves the mngSno to a URL; this activity stays open until the
                // answer arrives.
                NetowrkManager.getInstance().loaderGetNotiPushInfo(this, params, new NetowrkManager.DataListener<GetNotiPushDto>() {
                    @Override
                    public void onSuccess(GetNotiPushDto result) {
                        if(result != null && result.getUrl() != null) {

                            if (isFinishing())
                                return;

                            if(((EBSApplication) getApplication()).getActivityCount() > 0 &&
                                    getMainActivity() != null &&
                                    getMainActivity() instanceof MainActivity) {
                                clearStackKeepTop();
                                Uri uri = Uri.parse(result.getUrl());
                                // The fetched URL replaces this intent's data so
                                // handleDeferredIntent receives it the same way as a scheme link.
                                getIntent().setData(uri);

                                if (getMainActivity() != null && getMainActivity() instanceof MainActivity) {
                                    ((MainActivity) getMainActivity()).handleDeferredIntent(getIntent());
                                    finish();
                                    return;
                                }
                                else {
                                    finishAll();
                                }
                            }
                            else{
                                finishAll();
                            }

                            Intent intent = new Intent(EBSStarterActivity.this, LauncherActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setData(Uri.parse(result.getUrl()));
                            startActivity(intent);
                            finish();
                        }
                        else{
                            // A null result or URL falls back to a plain start or, when the app is
                            // already running, just closes this activity.
                            launchAppIfNotRunning();
                        }
                    }

                    @Override
                    public void onError(String errorReason) {
                        Logger.log("EBS_TV", "[MainActivity][loaderGetNotiPushInfo] get push info I/F fail");
                        // On a failed request nothing is opened; this activity only closes.
                        finish();
                    }
                });

            } else if(!TextUtils.isEmpty(getIntent().getStringExtra("bitsound_url"))) {

                // With no tracked activities, LauncherActivity is started before the view intent
                // that follows.
                if(((EBSApplication) getApplication()).getActivityCount() == 0){
                    Intent intent = new Intent(this, LauncherActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                Intent bitsoundIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getIntent().getStringExtra("bitsound_url")));
                startActivity(bitsoundIntent);
                finish();

            } else{
                launchAppIfNotRunning();
            }
        }

    }

    /**
     * Starts LauncherActivity only when no tracked activity exists; when the app already has
     * activities, this activity just finishes and leaves the existing task as it is.
     */
    private void launchAppIfNotRunning(){
        Logger.log("EBS_TV", "[EBSStarterActivity][onCreate] from ACTION_MAIN");
        if(((EBSApplication) getApplication()).getActivityCount() == 0){
            // 앱이 실행하지 않았음. 앱을 실행 시키고 함수를 종료한다.
            Logger.log("EBS_TV", "[EBSStarterActivity][onCreate] app not execute.");
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else{
            Logger.log("EBS_TV", "[EBSStarterActivity][onCreate] app background");
            finish();
        }
    }
}
