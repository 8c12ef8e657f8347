/*
 * Shows a kids zone time-out alert and, after its button is pressed, a three-letter PIN pad. A
 * correct entry resets the timeout count and returns RESULT_OK. onCreate builds the views and
 * generates ten shuffled button labels once, and setupPinButtons assigns them when input mode
 * opens and again after a configuration change. Pressed letters go through onLetterEntered into
 * enteredPin, which fills the pin views left to right and is checked as soon as it is full.
 * inputMode decides which layout is visible and what close and back do.
 */
package com.obdafen.android.components;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdafen.common.preference.AppPreferences;
import com.obdafen.android.R;
import com.obdafen.android.ui.NotoBoldTextView;
import com.obdafen.android.ui.NotoMediumTextView;

import java.util.ArrayList;
import java.util.Random;

public class KidsZoneTimeOutPinActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number of letters per attempt; it is also how many passcode letters are mixed into the ten
     * button labels.
     */
    private final int pinLength = 3;
    // 랜덤 알파벳 목록에서 제외된 글자로만 구성
    private final String passcode = "BSE";

    private RelativeLayout alertLayout;

    private NotoMediumTextView confirmButton;
    private NotoMediumTextView messageView;

    private RelativeLayout inputLayout;
    private ImageView inputCloseButton;


    /**
     * Letters of the current attempt. The list is created on the first press and cleared after a
     * wrong attempt or when input mode is left, and its size picks the next pin view to fill.
     */
    private ArrayList<Object> enteredPin;

    private NotoBoldTextView[] pinViews;
    private NotoBoldTextView[] pinButtons;

    private boolean inputMode = false;

    private int[] pinViewIds = {
            R.id.tv_time_out_pin_1,
            R.id.tv_time_out_pin_2,
            R.id.tv_time_out_pin_3
    };

    private int[] buttonIds = {
            R.id.tv_time_out_pin_btn_1,
            R.id.tv_time_out_pin_btn_2,
            R.id.tv_time_out_pin_btn_3,
            R.id.tv_time_out_pin_btn_4,
            R.id.tv_time_out_pin_btn_5,
            R.id.tv_time_out_pin_btn_6,
            R.id.tv_time_out_pin_btn_7,
            R.id.tv_time_out_pin_btn_8,
            R.id.tv_time_out_pin_btn_9,
            R.id.tv_time_out_pin_btn_10
    };

    /**
     * Ten labels made once in onCreate and kept across configuration changes, so rebuilding the
     * views keeps the same letter layout.
     */
    private String[] buttonLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // The labels are generated after initViews, which is enough because only setupPinButtons
        // reads them, and that runs later on a click or a configuration change.
        buttonLabels = generateButtonLabels().split(",");
    }


    public void initViews() {
        setContentView(R.layout.activity_kidszone_time_out_pin);


        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Any rotation other than the natural one hides the status bar. In the natural rotation
        // the top spacer is removed when translucent status is unsupported.
        if (display.getRotation() != Surface.ROTATION_0) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (!isTranslucentStatusSupported()) {
                findViewById(R.id.view_top_space).setVisibility(View.GONE);
            }
        }

        alertLayout = (RelativeLayout) findViewById(R.id.layout_timeout_alert);

        confirmButton = (NotoMediumTextView) findViewById(R.id.tv_kidszone_time_out_btn);
        messageView = (NotoMediumTextView) findViewById(R.id.tv_kidszone_time_out_msg);

        confirmButton.setOnClickListener(this);

        int timeOutMinutes = AppPreferences.getInstance().getTimeOutMinutes();
        // The stored timeout in minutes is formatted into the message resource.
        messageView.setText(String.format(getString(R.string.kidszone_time_out_msg), timeOutMinutes));


        inputLayout = (RelativeLayout) findViewById(R.id.layout_timeout_input);
        pinViews = new NotoBoldTextView[pinViewIds.length];
        for (int i = 0; i < pinViewIds.length; i++) {
            pinViews[i] = (NotoBoldTextView) findViewById(pinViewIds[i]);
            pinViews[i].setOnClickListener(this);
        }

        inputCloseButton = (ImageView) findViewById(R.id.iv_timout_input_close);
        inputCloseButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_kidszone_time_out_btn:
                inputMode = true;
                updateVisibility();
                setupPinButtons();
                break;
            // In input mode the close icon drops the attempt and returns to the alert; from the
            // alert it finishes without setting a result.
            case R.id.iv_timout_input_close:

                if (inputMode) {
                    inputMode = false;
                    if (enteredPin != null) {
                        enteredPin.clear();
                    }

                    for (int i = 0; i < pinViewIds.length; i++) {
                        pinViews[i].setText("");
                    }

                    updateVisibility();
                } else {
                    finish();
                }
                break;

            case R.id.tv_time_out_pin_btn_1:
            case R.id.tv_time_out_pin_btn_2:
            case R.id.tv_time_out_pin_btn_3:
            case R.id.tv_time_out_pin_btn_4:
            case R.id.tv_time_out_pin_btn_5:
            case R.id.tv_time_out_pin_btn_6:
            case R.id.tv_time_out_pin_btn_7:
            case R.id.tv_time_out_pin_btn_8:
            case R.id.tv_time_out_pin_btn_9:
            case R.id.tv_time_out_pin_btn_10:

                // The tag holds the button's letter, as set by setupPinButtons.
                onLetterEntered(view.getTag());
                break;
        }
    }

    public void updateVisibility() {
        if (inputMode) {
            alertLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
        } else {
            alertLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Label i goes to button i, both as text and as the tag read on click. This must run after
     * initViews, since it looks up the buttons in the current content view.
     */
    public void setupPinButtons() {
        pinButtons = new NotoBoldTextView[buttonIds.length];
        for (int i = 0; i < buttonIds.length; i++) {
            pinButtons[i] = (NotoBoldTextView) findViewById(buttonIds[i]);
            pinButtons[i].setOnClickListener(this);
            pinButtons[i].setText(buttonLabels[i]);
            pinButtons[i].setTag(buttonLabels[i]);
        }
    }

    /**
     * Puts the entered letters back after initViews has replaced the views; letter i returns to
     * pin view i.
     */
    public void refreshPinViews() {
        if (enteredPin != null && enteredPin.size() > 0) {
            for (int i = 0; i < enteredPin.size(); i++) {
                pinViews[i].setText(String.valueOf(enteredPin.get(i)));
            }
        }
    }


    /**
     * Letters past the third are ignored. When the third arrives the attempt is checked at once: a
     * match resets the timeout count, returns RESULT_OK and finishes, and a mismatch empties the
     * list and the three views for a new try.
     */
    public void onLetterEntered(Object letter) {
        if (enteredPin == null) {
            enteredPin = new ArrayList<Object>();
        }

        if (enteredPin.size() < pinLength) {
            enteredPin.add(letter);
            pinViews[enteredPin.size() - 1].setText(String.valueOf(letter));
        }

        if (enteredPin.size() == pinLength) {
            if (joinPin(enteredPin).equals(passcode)) {
                AppPreferences.getInstance().setTimeOutCount(0);
                setResult(RESULT_OK);
                finish();

            } else {

                enteredPin.clear();

                for (int i = 0; i < pinViewIds.length; i++) {
                    pinViews[i].setText("");
                }

            }
        }

    }


    public String joinPin(ArrayList<Object> pin) {
        if (pin != null && pin.size() > 0) {
            StringBuilder sb = new StringBuilder(pin.size());
            for (Object a : pin) {
                sb.append(a);
            }

            return sb.toString();
        }

        return "";
    }

    /**
     * Picks an offset p from 0 to 11 and takes seven consecutive pool letters; for example, p = 5
     * gives H through N. The highest index used is 11 + 6 = 17, inside the 23-letter pool.
     * Appending the three passcode letters, which are absent from the pool, gives ten distinct
     * characters.
     */
    public String generateButtonLabels() {
        String[] pool = "A,C,D,F,G,H,I,J,K,L,M,N,O,P,Q,R,T,U,V,W,X,Y,Z".split(",");
        StringBuilder sb = new StringBuilder();
        Random random = new Random();

        int p = random.nextInt(12);

        for (int i = 0; i < buttonIds.length - pinLength; i++) { //buttonIds.length -  pinLength : 실제 랜덤 알파벳 갯수
            sb.append(pool[i + p]);
        }
        sb.append(passcode);

        char[] pools = sb.toString().toCharArray();
        sb.setLength(0);

        // 중복되지 않게 섞어서 쉼표로 연결
        for (int i = 0; i < buttonIds.length; i++) {
            // Random positions are drawn until each of the ten characters is used once, and a
            // repeat is re-drawn through i--. Because all ten are distinct the loop ends, and a
            // comma follows every label but the last, so the split yields ten entries.
            int index = random.nextInt(pools.length);
            if (sb.toString().contains(String.valueOf(pools[index]))) {
                i--;
            } else {
                sb.append(pools[index]);
                if (i < buttonIds.length - 1) {
                    sb.append(",");
                }
            }
        }

        return sb.toString();
    }


    /**
     * Outside input mode back does nothing, so the alert cannot be dismissed this way. In input
     * mode back behaves like the close icon.
     */
    @Override
    public void onBackPressed() {
        if (inputMode) {
            inputMode = false;
            if (enteredPin != null) {
                enteredPin.clear();
            }

            for (int i = 0; i < pinViewIds.length; i++) {
                pinViews[i].setText("");
            }

            updateVisibility();
        }
    }

    /**
     * After the fullscreen flag is set by orientation, initViews re-inflates the whole layout.
     * Visibility, button labels and entered letters are then reapplied in this order onto the new
     * views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!isTranslucentStatusSupported()) {
                findViewById(R.id.view_top_space).setVisibility(View.GONE);
            }

        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        initViews();
        updateVisibility();
        setupPinButtons();
        refreshPinViews();
    }
}
