/*
 * Shows a popup for a notification, chosen by the msgType extra, and closes once the user answers.
 * pgmNoti shows a program popup whose confirm opens the on-air channel through an ebsplay link.
 * allNoti shows a general popup whose confirm fetches the push's URL by mngSno and starts
 * MainActivity with it through createIntent. finish closes at once.
 */
package com.obdafen.android.components;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obdafen.util.Logger;
import com.obdafen.android.R;
import com.obdafen.android.components.popup.AlertPopup;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.networkmanager.dto.GetNotiPushDto;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class NotiMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String msgType = getIntent().getStringExtra("msgType");

        // An msgType other than the three handled values shows nothing and leaves the activity
        // open.
        if(msgType.equals("pgmNoti")){
            showPgmNotiPopup(getIntent().getStringExtra("msg"),getIntent().getStringExtra("pgmName"),getIntent().getStringExtra("subPgmName"),getIntent().getStringExtra("channelId"));
        } else if(msgType.equals("allNoti")){
            String title = getIntent().getStringExtra("pushtitle");
            String message = getIntent().getStringExtra("pushexp");
            // Target type 14 is passed when mngSno is non-empty, and 13 otherwise.
            if(!TextUtils.isEmpty(getIntent().getStringExtra("mngSno"))) {
                showAllNotiPopup(title, message, getIntent().getStringExtra("mngSno"), 14);
            } else {
                showAllNotiPopup(title, message, getIntent().getStringExtra("mngSno"), 13);
            }
        } else if(msgType.equals("finish")) {
             finish();
        }
    }

    public void showPgmNotiPopup(String msg ,String pgmName,String subPgmName, final String channelId) {

        String title = getString(R.string.onair_popup_noti_title);
        AlertPopup p = new AlertPopup(this, title, msg,pgmName,subPgmName,channelId, 5, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a confirm click with a non-empty channelId opens the channel; every click
                // finishes the activity.
                if(!TextUtils.isEmpty(channelId) && v.getTag().equals(AlertPopup.CONFIRM) ){
                    String url_str = "ebsplay://onairplay?selectChannel=" + channelId;
                    Intent onAirIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_str));
                    startActivity(onAirIntent);
                }
                finish();
            }
        });

        // The popup is not shown while the activity is already finishing.
        if(!isFinishing()) {
            p.show();
        }
    }
    public void showAllNotiPopup(String title, String message, final String mngSno, int targetType) {
        AlertPopup alertPopup = new AlertPopup(this, title, message, targetType, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm waits for the push info request, whose listener finishes the activity;
                // any other button finishes right away.
                if(v.getTag().equals(AlertPopup.CONFIRM)){
                    loadNotiPushInfo(mngSno);
                } else {
                    finish();
                }
            }
        });
        if(!isFinishing()) {
            alertPopup.show();
        }
    }

    private void loadNotiPushInfo(String mngSno) {
        Map<String,String> query = new HashMap<>();
        query.put("mngSno", mngSno);
        NetowrkManager.getInstance().loaderGetNotiPushInfo(this, query, new NetowrkManager.DataListener<GetNotiPushDto>() {
            @Override
            public void onSuccess(GetNotiPushDto data) {
                // The response URL becomes MainActivity's intent data with appStart set. It is
                // skipped if this activity is already finishing.
                if(!isFinishing()) {
                    Uri uri = Uri.parse(data.getUrl());
                    Intent intent = MainActivity.createIntent(NotiMessageActivity.this, uri);
                    startActivity(intent);
                    finish();
                }
            }
            @Override
            public void onError(String msg) {
                Logger.debug("EBS_TV", "[MainActivity][loaderGetNotiPushInfo] get push info I/F fail");
                finish();
            }
        });
    }

}
