/*
 * Lets the user type a four-digit code on an on-screen pad and looks it up on the server once the
 * last digit is in. Pad presses go through onClick to appendDigit, which stores each digit in
 * enteredCode and shows it in the next slot. The back key goes to removeLastDigit, which clears
 * the newest slot, so the list size and the number of filled slots move together. On a match, the
 * returned link type decides whether the URL opens in WebViewerActivity, goes to an ACTION_VIEW
 * intent, or is handed back as the activity result. When no data matches, every slot is emptied
 * and a retry message is shown.
 */
package com.obdafen.android.components;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdafen.util.Logger;
import com.obdafen.android.R;
import com.obdafen.android.ui.NotoDemilightTextView;
import com.obdafen.android.ui.NotoMediumTextView;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.obdafen.mediaplayer.networkmanager.dto.ShortCodeInfoDto;

import java.util.ArrayList;

public class ThunderCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeButton = null;
    private NotoMediumTextView codeMessageView = null;
    private LinearLayout padBackLayout = null;
    /**
     * Digits in the order typed, each the Integer tag of the pressed pad key. Stays null until the
     * first press, and its size equals the number of filled slots.
     */
    private ArrayList<Object> enteredCode = null;

    /**
     * Link type codes compared with the lookup result's link code: A opens the URL in
     * WebViewerActivity, B hands it to an ACTION_VIEW intent, and C returns it as the activity
     * result.
     */
    private final String typeWebViewer = "A";
    private final String typeBrowser = "B";
    private final String typeResult = "C";

    /**
     * Number of digits before a lookup is sent. It must not exceed codeViewIds.length, because
     * appendDigit writes to the slot at index size - 1.
     */
    private final int codeLength = 4;

    private NotoMediumTextView[] codeTextViews = null;
    private NotoDemilightTextView[] padTextViews = null;

    private int[] codeViewIds = new int[]{
            R.id.tv_thunder_code_1,
            R.id.tv_thunder_code_2,
            R.id.tv_thunder_code_3,
            R.id.tv_thunder_code_4
    };
    /**
     * Listed in digit order so the loop in onCreate can tag each key with its own digit: index 7
     * holds tv_thunder_pad_7 and gets tag 7.
     */
    private int[] padViewIds = new int[]{
            R.id.tv_thunder_pad_0,
            R.id.tv_thunder_pad_1,
            R.id.tv_thunder_pad_2,
            R.id.tv_thunder_pad_3,
            R.id.tv_thunder_pad_4,
            R.id.tv_thunder_pad_5,
            R.id.tv_thunder_pad_6,
            R.id.tv_thunder_pad_7,
            R.id.tv_thunder_pad_8,
            R.id.tv_thunder_pad_9
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thunder_code_search);

        // 조건에 해당하지 않으면 상단 여백 뷰를 숨긴다.
        if(!isTranslucentStatusSupported()){
            findViewById(R.id.view_top_space).setVisibility(View.GONE);
        }


        this.closeButton = (ImageView) findViewById(R.id.iv_close);
        this.codeMessageView = (NotoMediumTextView) findViewById(R.id.tv_code_msg);
        this.padBackLayout = (LinearLayout) findViewById(R.id.thunder_pad_back);

        this.codeTextViews = new NotoMediumTextView[codeViewIds.length];
        for (int i = 0; i < codeViewIds.length; i++) {
            this.codeTextViews[i] = (NotoMediumTextView) findViewById(codeViewIds[i]);
            this.codeTextViews[i].setOnClickListener(this);
        }

        this.padTextViews = new NotoDemilightTextView[padViewIds.length];
        for (int i = 0; i < padViewIds.length; i++) {
            this.padTextViews[i] = (NotoDemilightTextView) findViewById(padViewIds[i]);
            this.padTextViews[i].setOnClickListener(this);
            // The tag is the digit the key stands for, and onClick passes it unchanged to
            // appendDigit.
            this.padTextViews[i].setTag(i);
        }

        this.closeButton.setOnClickListener(this);
        this.padBackLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                this.finish();
                break;
            case R.id.thunder_pad_back:
                this.removeLastDigit();
                break;

            case R.id.tv_thunder_pad_0:
            case R.id.tv_thunder_pad_1:
            case R.id.tv_thunder_pad_2:
            case R.id.tv_thunder_pad_3:
            case R.id.tv_thunder_pad_4:
            case R.id.tv_thunder_pad_5:
            case R.id.tv_thunder_pad_6:
            case R.id.tv_thunder_pad_7:
            case R.id.tv_thunder_pad_8:
            case R.id.tv_thunder_pad_9:
                // The tag set in onCreate is the digit, so pressing pad 5 appends Integer 5.
                Object selectedDigit = view.getTag();
                this.appendDigit(selectedDigit);
                break;
        }
    }

    /**
     * Adds one digit while fewer than codeLength are held and fills the matching slot, and presses
     * after the fourth digit are ignored. Example: with 1, 0 and 2 already held, pressing 9 fills
     * slot index 3 and sends the joined code 1029 for lookup.
     */
    public void appendDigit(final Object oDigit) {
        if (this.enteredCode == null) {
            this.enteredCode = new ArrayList<Object>();
        }

        if (this.enteredCode.size() < codeLength) {
            // Each new digit restores the normal prompt, replacing any retry message left by an
            // earlier lookup.
            this.codeMessageView.setText(R.string.thunder_code_msg);
            this.enteredCode.add(oDigit);
            // After the add, size - 1 is the index of the new digit, so the first digit goes to
            // slot 0 and the fourth to slot 3.
            this.codeTextViews[(this.enteredCode.size() - 1)].setText(String.valueOf(oDigit));
            if(isTabletScreen()){
                this.codeTextViews[(this.enteredCode.size() - 1)].setBackgroundResource(R.drawable.thunder_code_slot_filled_tablet);
            }else{
                this.codeTextViews[(this.enteredCode.size() - 1)].setBackgroundResource(R.drawable.thunder_code_slot_filled);
            }
            // The lookup fires only on the press that brings the list to exactly codeLength.
            if (this.enteredCode.size() == codeLength) {

                NetowrkManager.getInstance().loaderShortCodeInfo(ThunderCodeActivity.this, joinCode(this.enteredCode), new NetowrkManager.DataListener<ShortCodeInfoDto>() {
                    @Override
                    public void onSuccess(final ShortCodeInfoDto dto) {
                        Logger.log("EBS_TV", "[ThunderCodeActivity][loaderShortCodeInfo] onSuccess");

                        if (dto.getStatus()) {
                            if (dto.getDataExists()) {

                                // Each branch finishes this activity once the URL has been handed
                                // off.
                                if(dto.getLinkDsCd().equals(typeWebViewer)){
                                    // 연결된 URL을 앱 내 WebViewerActivity로 연다
                                    Intent intent = new Intent(ThunderCodeActivity.this, WebViewerActivity.class);
                                    intent.putExtra("linkUrl", dto.getCdUrl());
                                    startActivity(intent);
                                    ThunderCodeActivity.this.finish();
                                }else if(dto.getLinkDsCd().equals(typeBrowser)){
                                    // 연결된 URL을 외부 브라우저로 연다
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dto.getCdUrl()));
                                    startActivity(intent);
                                    ThunderCodeActivity.this.finish();
                                }else if(dto.getLinkDsCd().equals(typeResult)){
                                    // The URL goes back under the same linkUrl key that is used
                                    // for WebViewerActivity.
                                    Intent intent = new Intent();
                                    intent.putExtra("linkUrl", dto.getCdUrl());
                                    setResult(RESULT_OK, intent);
                                    ThunderCodeActivity.this.finish();
                                }
                            } else {
                                // No matching data: show the retry message and empty every slot so
                                // a new code can be typed.
                                codeMessageView.setText(getString(R.string.thunder_code_retry_msg));
                                // Going from the last index down, remove(i) always takes the
                                // current last element, so no indices shift while slot i is
                                // cleared alongside it.
                                for (int i = enteredCode.size() - 1; i >= 0; i--) {
                                    enteredCode.remove(i);
                                    codeTextViews[i].setText("");
                                    if(isTabletScreen()){
                                        codeTextViews[i].setBackgroundResource(R.drawable.thunder_code_slot_empty_tablet);
                                    }else{
                                        codeTextViews[i].setBackgroundResource(R.drawable.thunder_code_slot_empty);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(final String errorMessage) {
                        // A failed request is only logged, and the four digits stay in their
                        // slots.
                        Logger.log("EBS_TV", "[ThunderCodeActivity][loaderShortCodeInfo] onFailed : " + errorMessage);
                    }
                });

            }
        }
    }

    /**
     * Does nothing when no digit is held. Otherwise it drops the newest digit and empties its
     * slot, so the next appendDigit refills that same slot.
     */
    public void removeLastDigit() {
        if (this.enteredCode != null && this.enteredCode.size() > 0) {
            int lastIndex = (this.enteredCode.size() - 1);
            this.enteredCode.remove(lastIndex);
            this.codeTextViews[lastIndex].setText("");
            if(isTabletScreen()){
                this.codeTextViews[lastIndex].setBackgroundResource(R.drawable.thunder_code_slot_empty_tablet);
            }else{
                this.codeTextViews[lastIndex].setBackgroundResource(R.drawable.thunder_code_slot_empty);
            }
        }
    }

    /**
     * Appends every element in order, so [1, 0, 2, 9] becomes "1029". A null or empty list gives
     * an empty string.
     */
    public String joinCode(final ArrayList<Object> list) {
        if (list != null && list.size() > 0) {
            // A capacity of one character per element fits single-digit tags exactly.
            StringBuilder builder = new StringBuilder(list.size());
            for (Object obj : list) {
                builder.append(obj);
            }

            return builder.toString();
        }

        return "";
    }
}
