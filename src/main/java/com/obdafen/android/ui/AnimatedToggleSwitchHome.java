package com.obdafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdafen.android.R;
import com.obdafen.android.listener.ToggleActionListener;

/**
 * 토글
 * Home 일반/키즈  toggle switch
 *
 */
public class AnimatedToggleSwitchHome extends FrameLayout {

    private Context context = null;
    private RelativeLayout toggleLayout = null;  //전체 layout
    private ImageView leftImage = null;  //좌측 background image
    private ImageView rightImage = null; //우측 background image

    private NotoDemilightTextView leftNormalText = null;  //좌측 비선택 텍스트
    private NotoDemilightTextView leftSelectedText = null;  //좌측 선택 텍스트

    private NotoDemilightTextView rightNormalText = null;  //우측 비선택 텍스트
    private NotoDemilightTextView rightSelectedText = null;  //우측 선택 텍스트

    /**
     * false means the left (일반) side is shown as chosen, true the right (키즈) side.
     */
    private boolean selected = false;  //선택 여부
    private boolean animating = false;  //애니메이션 동작중 여부
    private ToggleActionListener userActionListener = null;  //UI 액션 listener


    //토글 컨스트럭터.
    public AnimatedToggleSwitchHome(Context context) {
        super(context);

        init(context);
    }

    public AnimatedToggleSwitchHome(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public AnimatedToggleSwitchHome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    //토글 및 기타 뷰 초기화.
    private void init(Context _context) {

        context = _context;

        //view 표시.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_home_toggle_switch, this, true);


        //캐스팅
        toggleLayout = (RelativeLayout) findViewById(R.id.layout_toggle_switch);

        leftImage = (ImageView) findViewById(R.id.iv_switch_img_left);
        rightImage = (ImageView) findViewById(R.id.iv_switch_img_right);

        leftNormalText = (NotoDemilightTextView) findViewById(R.id.tv_switch_text_left_normal);
        leftSelectedText = (NotoDemilightTextView) findViewById(R.id.tv_switch_text_left_selected);

        rightNormalText = (NotoDemilightTextView) findViewById(R.id.tv_switch_text_right_normal);
        rightSelectedText = (NotoDemilightTextView) findViewById(R.id.tv_switch_text_right_selected);

        //text 설정.
        leftNormalText.setText(context.getString(R.string.btn_normal));
        leftSelectedText.setText(context.getString(R.string.btn_normal));

        rightNormalText.setText(context.getString(R.string.btn_kids));
        rightSelectedText.setText(context.getString(R.string.btn_kids));

        //이벤트 등록.
        toggleLayout.setOnClickListener(clickListener);

        //뷰 표시.
        updateViews();

    }


    //ActionListener setter
    public void setUserActionListener(ToggleActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }



    /**
     *
     * 초기 선택위치 토글 그리기.
     *
     * @param toggle
     *   true: 키즈서비스선택
     *   false: 일반서비스 선택
     */
    public void setSelectedView(boolean toggle) {

        // Redraws at once, without animating and without calling the listener. If a slide is
        // running, its end redraw uses this new value.
        selected = toggle;

        updateViews();

    }



    /**
     * 토글 상태 업데이트.
     */
    private void updateViews() {

        // Both are overwritten below. INVISIBLE rather than GONE keeps each hidden view's space,
        // so the stacked views do not shift.
        int normalVisibility = View.GONE;
        int selectedVisibility = View.GONE;

        // Not selected shows the left image, left selected text and right plain text. Selected
        // shows the mirror set.
        if(selected == false) {
            normalVisibility = View.VISIBLE;
            selectedVisibility = View.INVISIBLE;
        } else {
            normalVisibility = View.INVISIBLE;
            selectedVisibility = View.VISIBLE;
        }

        //뷰 즉시변경.
        leftImage.setVisibility(normalVisibility);
        leftSelectedText.setVisibility(normalVisibility);
        rightNormalText.setVisibility(normalVisibility);

        rightImage.setVisibility(selectedVisibility);
        leftNormalText.setVisibility(selectedVisibility);
        rightSelectedText.setVisibility(selectedVisibility);

    }



    /**
     * 토글 클릭 리스너.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //에니메이션 동작중이면 무시함.
            if( animating == true) {
                return;
            }

            //애니메이션 flag on
            animating = true;

            // selected still holds the old value here, so the listener is given the value it is
            // about to become.
            if(userActionListener != null) {
                userActionListener.onToggleClicked(selected == true ? false : true);
            }

            //애니메이션 시작.
            startSlideAnimation();

            //토글 flag 반전.
            selected = selected == true ? false : true;

        }
    };


    /**
     * 토글 슬라이드 애니메이션.
     */
    private void startSlideAnimation() {

        //이미지.
        ImageView toAnimateImage = null;

        //이동할 오프셋.
        float fromX = 0.0f;  //현재 X
        float toX = 0.0f;    //이동할 위치

        //왼쪽 or 오른쪽으로 애니메이션
        if(selected == true) {

            //(우측 토글 ==> 좌측 토글)

            toAnimateImage = rightImage;
            // Moves back by the right image's own x offset. For example, x = 150 gives a slide
            // from 0 to -150 px.
            toX = -rightImage.getX();

        } else {

            //(좌측 토글 ==> 우측 토글)

            toAnimateImage = leftImage;
            // Slides the left image over to where the right image sits.
            toX = rightImage.getX();
        }

        //Y 는 그대로.
        float currentY = 0; // TranslateAnimation takes deltas

        //애니메이션 생성.
        Animation animation = new TranslateAnimation(fromX, toX, currentY, currentY);

        //설정.
        animation.setFillAfter(false);
        animation.setDuration(400);

        animation.setAnimationListener(animationListener);

        //애니메이션 시작.
        toAnimateImage.startAnimation(animation);

    }


    //애니메이션 리스너. 애니메이션 끝나면 뷰 위치 업데이트.
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

            if(userActionListener != null) {
                // This fires when the animation first draws, after onClick has flipped selected,
                // so it reports the new value.
                userActionListener.onToggleAnimationStart(selected);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            //마지막 뷰 업데이트
            updateViews();

            //애니메이션 flag 해제.
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };


}
