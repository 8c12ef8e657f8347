/*
 * Runs a four-digit code entry screen. Each keypad tap fills the next of four slots. The fourth
 * digit shows a progress dialog and sends the joined code to the view model. The codeResult
 * observer either opens the returned URL and finishes, or clears every slot for a new attempt. The
 * thunderCode list is the shared state: its size is always the index of the next empty slot.
 * initView relies on setContentView having run first, because it uses findViewById and binding.
 */
package com.obdafen.android.ui.thunder

import action.ActionRegistry
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.obdafen.android.R
import dagger.hilt.android.AndroidEntryPoint
import app.menu.CardBinding
import app.deeplink.ActionPrefix
import dialog.ProgressDialog
import logging.Logs
import app.mobile.WebViewHelper

@AndroidEntryPoint
class ThunderCodeActivity : AppCompatActivity(), View.OnClickListener {

    private val viewModel: ThunderCodeViewModel by viewModels()
    private lateinit var binding: CardBinding

    // Thunder 코드값 저장 변수
    private var thunderCode = arrayListOf<String>()
    /**
     * Slot view ids in display order; thunderCode[i] is shown in the view with mThunderCodeId[i].
     */
    private val mThunderCodeId = intArrayOf(
        R.id.thunder_code_1_text,
        R.id.thunder_code_2_text,
        R.id.thunder_code_3_text,
        R.id.thunder_code_4_text
    )
    /**
     * Keypad ids ordered by digit. The entered digit is read from the tapped view's text, not from
     * its position here.
     */
    private val mThunderCodeKeypad = intArrayOf(
        R.id.keypad_0_text,
        R.id.keypad_1_text,
        R.id.keypad_2_text,
        R.id.keypad_3_text,
        R.id.keypad_4_text,
        R.id.keypad_5_text,
        R.id.keypad_6_text,
        R.id.keypad_7_text,
        R.id.keypad_8_text,
        R.id.keypad_9_text,
    )
    /**
     * Filled in initView in the same order as mThunderCodeId, and indexed by thunderCode.size, so
     * both must stay aligned.
     */
    private val mThunderCodeTextView = arrayListOf<AppCompatTextView>()          // Thunder 코드 뷰
    private val mThunderCodeKeypadTextView = arrayListOf<AppCompatTextView>()   // Thunder 패드 뷰

    private var progressDialog: ProgressDialog? = null

    companion object {
        private const val LINK_CODE_WEB_VIEWER = "A"
        private const val LINK_CODE_PHONE_BROWSER = "B"

        /**
         * Backspace does nothing at the minimum, and taps are ignored once the maximum of four
         * digits is stored.
         */
        private const val THUNDER_CODE_MIN_LENGTH = 0
        private const val THUNDER_CODE_MAX_LENGTH = 4
        private const val THUNDER_CODE_SPAN_START = 0
        /**
         * The span colors title characters 0 to 5. The title text must be at least six characters,
         * because setSpan rejects an end past the text length.
         */
        private const val THUNDER_CODE_SPAN_END = 6
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CardBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        initView()
    }

    /**
     * 화면 초기화
     */
    private fun initView() {

        // 터치 키패드 뷰
        for (i in mThunderCodeKeypad.indices) {

            // 터치 키패드 뷰
            mThunderCodeKeypadTextView.add(
                mThunderCodeKeypadTextView.size,
                findViewById(mThunderCodeKeypad[mThunderCodeKeypadTextView.size])
            )

            // 클릭 이벤트 연결
            mThunderCodeKeypadTextView[i].setOnClickListener(this)
        }

        // Thunder 코드 입력 뷰
        for (i in mThunderCodeId.indices) {
            // size equals i on every pass, so this appends. The keypad loop above works the same
            // way.
            mThunderCodeTextView.add(
                mThunderCodeTextView.size,
                findViewById(mThunderCodeId[mThunderCodeTextView.size])
            )
        }

        // Thunder Text 특정 글자 색상 변경 start
        val colorSpan =
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.secondary_color))
        // The builder is made from the plain string, so any existing spans on the title are
        // dropped before the color is applied.
        val sb = SpannableStringBuilder(binding.titleText.text.toString())

        sb.setSpan(colorSpan, THUNDER_CODE_SPAN_START, THUNDER_CODE_SPAN_END, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.titleText.setText(sb, TextView.BufferType.SPANNABLE)
        // Thunder Text 특정 글자 색상 변경 end

        binding.arrowImage.setOnClickListener(this)
        binding.iconImage.setOnClickListener(this)

        // Observers are registered only after the slot views are collected, because the failure
        // path resets those views.
        setObserver()
    }

    /**
     * setObserver 리스너들 모음
     */
    private fun setObserver() {
        // A result with a null status or null dataExists is ignored entirely, and the progress
        // dialog stays up.
        viewModel.codeResult.observe(this) { model ->
            if (model?.status == null || model.dataExists == null) return@observe
            // Any other linkDsCd, including a null resultSet, leaves the screen unchanged with all
            // four slots filled. Further digit taps are then ignored until backspace is used.
            if (model.status && model.dataExists) {
                dismissProgressDialog()
                when (model.resultSet?.linkDsCd) {
                    LINK_CODE_WEB_VIEWER -> {
                        // 웹뷰 실행
                        goWebView(
                            prefix = ActionPrefix.PLAY_INNER_LINK_TO_WEB,
                            url = model.resultSet!!.cdUrl
                        )
                    }
                    LINK_CODE_PHONE_BROWSER -> {
                        // 핸드폰 기본 브라우저 실행
                        goWebView(
                            prefix = ActionPrefix.PLAY_OUT_LINK_TO_WEB,
                            url = model.resultSet!!.cdUrl
                        )
                    }
                }
            } else {
                // A failed or empty result clears the slots and the stored digits so the user can
                // retry.
                initThunderCode()
            }
        }
        viewModel.finishRequest.observe(this) {
            dismissProgressDialog()
            // finishAffinity closes this activity together with the activities below it in the
            // task that share its affinity.
            finishAffinity()
        }
    }

    /**
     * Thunder Code 초기화
     *
     * 인증번호가 유효하지 않거나 Thunder code 검증 실패하는 경우에 대한 예외처리
     */
    private fun initThunderCode() {
        mThunderCodeTextView.forEach {
            it.background = ContextCompat.getDrawable(this, R.drawable.edit_border)
            it.text = ""
        }
        thunderCode.clear()

        binding.subtitleText.visibility = View.VISIBLE
        // Replacing the title text also removes the colored span set in initView.
        binding.titleText.text = getString(R.string.please_enter_approved_number)

        dismissProgressDialog()
    }

    /**
     * 터치 키패드 클릭 이벤트.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.keypad_0_text, R.id.keypad_1_text, R.id.keypad_2_text, R.id.keypad_3_text, R.id.keypad_4_text,
            R.id.keypad_5_text, R.id.keypad_6_text, R.id.keypad_7_text, R.id.keypad_8_text, R.id.keypad_9_text
            -> {
                setThunderCodeText(view as TextView)
            }
            R.id.arrow_image -> clickBackBtn()           // Thunder Code 백 스패이스 버튼 클릭 이벤트

            R.id.icon_image -> finish()
        }
    }

    /**
     * 입력된 Thunder 코드 값 화면 및 - 변수에 저장
     *
     * @param view 키패드 뷰
     */
    private fun setThunderCodeText(view: TextView) {
        // Once four digits are stored, further taps are ignored.
        if (thunderCode.size < THUNDER_CODE_MAX_LENGTH) {

            // 입력한 위치의 썸더 코드 백그라운드 변경
            mThunderCodeTextView[thunderCode.size].background =
                ContextCompat.getDrawable(this, R.drawable.edit_selected_border)

            // 입력한 위치의 썸더 코드 텍스트 변경
            mThunderCodeTextView[thunderCode.size].text = view.text

            // thunderCode List에 코드 저장
            thunderCode.add(
                thunderCode.size,
                view.text.toString()
            )

            // 썬더 코드 결과 데이터 획득
            if (thunderCode.size == THUNDER_CODE_MAX_LENGTH) {
                // This fires only when the fourth digit arrives. For example, taps 3, 0, 7, 1 send
                // "3071".
                showProgressDialog()
                viewModel.fetchThunderCode(getCodeString(), this)
            }
        }
    }

    /**
     * Thunder Code 로 입력 받은 4자리 String 으로 변환
     */
    private fun getCodeString(): String {
        // Joins the digits in tap order with no separator.
        val sb = StringBuilder()
        thunderCode.forEach {
            sb.append(it)
        }
        return sb.toString()
    }

    /**
     * 백스페이스 버튼 실행
     */
    private fun clickBackBtn() {
        // After removeAt, size points at the freed slot. For example, with three digits stored,
        // index 2 is removed and slot 2 is cleared.
        if (thunderCode.size > THUNDER_CODE_MIN_LENGTH) {

            // 가장 마지막에 추가된 코드 삭제
            thunderCode.removeAt(thunderCode.size - 1)

            // 입력한 위치의 썬더 코드 백그라운드 변경
            mThunderCodeTextView[thunderCode.size].background =
                ContextCompat.getDrawable(this, R.drawable.edit_border)

            // 입력한 위치의 썬더 코드 텍스트 변경
            mThunderCodeTextView[thunderCode.size].text = ""
        }
    }

    /**
     *  웹 뷰어 페이지 실행
     */
    private fun goWebView(
        prefix: ActionPrefix,
        url: String
    ) {
        try {
            // Builds "prefix?url=" followed by the encoded URL. If no handler resolves, nothing
            // opens, but the activity still finishes.
            val handler =
                ActionRegistry.getLinkFlagProvider().resolveAction("${prefix.value}?url=${WebViewHelper.getDefaultNetworkManager().encodeUrl(url)}")
            handler?.handle(this)
            finish()
        } catch (e: Exception) {
            // On an exception the activity stays open and only an error is logged.
            Logs.logger.logError()
        }
    }

    /**
     * ProgressDialog 실행
     */
    private fun showProgressDialog() {
        Logs.logger.log()
        when {
            // A dialog that is already showing is kept, so repeated calls do not stack dialogs.
            progressDialog != null && progressDialog?.isShowing == true -> {
                Logs.logger.log()
                return
            }
            // A dialog that exists but is not showing is neither shown nor replaced here.
            progressDialog == null -> {
                Logs.logger.log()
                progressDialog = ProgressDialog(this)
                progressDialog!!.show()
            }
        }
    }

    /**
     * ProgressDialog 종료
     */
    private fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog?.isShowing == true) {
            Logs.logger.log()
            progressDialog!!.dismiss()
        }
        Logs.logger.log()
        // The reference is cleared on every call, so the next showProgressDialog creates a new
        // dialog.
        progressDialog = null
    }
}
