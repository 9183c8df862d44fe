/*
 * Lets the user reset or change a password by phone, using a mobile number, an SMS verification
 * code and a new password. Each edit to the three fields calls reloadController, and
 * onControllerReady enables the confirm button only when all three trimmed values are non-empty.
 * When a code is sent successfully, the send button is replaced by a 60-second countdown. That
 * countdown runs as a repeating TimerTask whose ticks are posted to the UI thread. Confirm shows a
 * progress dialog and submits the three values through LoginManager, then closes the screen on
 * success or shows the error. The title and the success toast depend on whether a user is logged
 * in.
 */
package com.talrizo.osyg.module.regist

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talrizo.core.app.ModelObservable
import com.talrizo.core.app.annotation.BindClick
import com.talrizo.core.app.annotation.BindLayout
import com.talrizo.core.app.annotation.BindView
import com.talrizo.core.bodymeasure.UserManager
import com.talrizo.core.login.LoginManager
import com.talrizo.core.network.request.RequestSender
import com.talrizo.core.network.request.Request
import com.talrizo.core.network.request.Response
import com.talrizo.core.response.BaseResult
import com.talrizo.core.thread.MainThread
import com.talrizo.core.util.TimerUtil
import com.talrizo.core.util.UiUtil
import com.talrizo.osyg.R
import com.talrizo.osyg.module.BaseActivityPh
import java.util.TimerTask

@BindLayout(R.layout.forgot_password)
class ForgotPasswordActivity : BaseActivityPh() {

    companion object {
        /**
         * Bundle key that initPage reads the pre-filled mobile number from.
         */
        val mobileKey = "KEY_S_MOBILE"

        /**
         * Countdown length in seconds; each tick subtracts the whole seconds elapsed from this
         * value.
         */
        val countDownSeconds = 60
    }

    @BindView(R.id.title)
    var titleView: TextView? = null

    @BindView(R.id.mobile)
    var mobileView: EditText? = null

    @BindView(R.id.verifyCode)
    var verifyCodeView: EditText? = null

    @BindView(R.id.password)
    var passwordView: EditText? = null

    @BindView(R.id.confirmButton)
    var confirmButtonView: View? = null

    @BindView(R.id.sendVerifyCodeButton)
    var sendVerifyCodeView: View? = null

    @BindView(R.id.countDown)
    var countDownView: TextView? = null

    var savedMobile: String = ""
    var savedVerifyCode: String = ""
    var savedPassword: String = ""

    /**
     * Holds the running countdown so that a new countdown or finish can cancel it.
     */
    var timerTask: TimerTask? = null

    override fun onControllerReady(controller: ModelObservable?) {
        confirmButtonView?.isEnabled = mobileView!!.text.trim().isNotEmpty()
        // Uses the trimmed getters, so a field that holds only spaces keeps confirm disabled.
        confirmButtonView?.isEnabled = (mobile!!.isNotEmpty() && verifyCode.isNotEmpty() && password.isNotEmpty())
    }

    override fun initPage(args: Bundle) {
        mobileView?.setText(args.getString(mobileKey))
        mobileView?.setSelection(mobileView!!.length())
        mobileView?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                reloadController()
            }

        })

        verifyCodeView?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                reloadController()
            }
        })

        passwordView?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                reloadController()
            }
        })

        titleView?.text = if (UserManager.getInstance().isLoggedIn()) "修改密码" else "忘记密码"

        reloadController()

        // When a number was pre-filled, focus moves to the code field because the mobile field
        // needs no typing.
        if (mobileView!!.length() > 0) {
            verifyCodeView?.requestFocus()
        }
    }

    /**
     * These getters read the trimmed text again on every access, so callers always get what is
     * currently typed.
     */
    val mobile: String
        get() = mobileView?.text.toString().trim()
    val verifyCode: String
        get() = verifyCodeView?.text.toString().trim()
    val password: String
        get() = passwordView?.text.toString().trim()

    override fun finish() {
        super.finish()
        // Cancelling stops the task from posting more ticks after the screen closes.
        timerTask?.cancel()
    }

    @BindClick(R.id.confirmButton)
    fun onConfirmButtonClicked(v: View) {
        showDialog()
        // The values are read when the button is clicked. The callback hides the dialog before
        // branching, so the dialog is dismissed on both success and failure.
        LoginManager.getInstance().loginWithPhone(this@ForgotPasswordActivity, mobile, password, verifyCode, object : RequestSender.TypedCallback<BaseResult> {
            override fun onTypedResponse(request: Request?, response: Response?, resp: BaseResult?) {
                hideDialog()

                if (BaseResult.isSuccess(resp)) {
                    UiUtil.showToast(context, if (UserManager.getInstance().isLoggedIn()) "修改成功" else "重置密码成功")

                    finish()

                } else {
                    UiUtil.showError(context, resp)
                }
            }

        })

    }

    @BindClick(R.id.sendVerifyCodeButton)
    fun onSendVerifyCodeClicked(v: View) {
        showDialog()
        LoginManager.getInstance().sendVerifyCode(context, mobile, false, object : RequestSender.TypedCallback<BaseResult> {
            override fun onTypedResponse(request: Request?, response: Response?, resp: BaseResult?) {
                hideDialog()

                if (BaseResult.isSuccess(resp)) {
                    // startCountDown changes view visibility, so it is posted to the UI thread.
                    MainThread.runOnUiThread(object : Runnable {
                        override fun run() {
                            startCountDown()
                        }
                    })

                } else {
                    UiUtil.showError(context, resp)
                }
            }
        })
    }

    fun startCountDown() {
        // Cancels any earlier countdown so that a second send does not leave two tasks updating
        // the same label.
        timerTask?.cancel()
        timerTask = object : TimerTask() {
            // Time left is measured from this wall-clock start rather than by counting ticks, so
            // delayed ticks do not stretch the countdown.
            val startTime: Long = System.currentTimeMillis()
            override fun run() {
                MainThread.runOnUiThread(object : Runnable {
                    override fun run() {
                        // For example, after 2500 ms elapsed, 2500 / 1000 = 2 and 58 is shown.
                        // After 61000 ms the result is -1, so the task cancels itself and the send
                        // button returns.
                        var countDown: Long = countDownSeconds - (System.currentTimeMillis() - startTime) / 1000
                        if (countDown < 0 || isDestroyed) {
                            cancel()
                            sendVerifyCodeView?.visibility = View.VISIBLE
                            countDownView?.visibility = View.GONE
                        }

                        // Clamping makes the last tick show "0s" instead of "-1s".
                        countDownView?.text = Math.max(0, countDown).toString() + "s"
                    }
                })
            }
        }
        TimerUtil.scheduleRepeated(timerTask, 0, 1000)

        // The send button stays hidden until the countdown ends, which prevents repeated code
        // requests during that time.
        sendVerifyCodeView?.visibility = View.GONE
        countDownView?.visibility = View.VISIBLE
    }
}
