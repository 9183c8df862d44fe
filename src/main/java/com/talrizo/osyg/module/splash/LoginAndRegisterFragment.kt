/*
 * Drives a screen with two panels, login and registration, that the user switches between. Each
 * text field's watcher calls refreshView, and updateViews then works out from the trimmed field
 * text which buttons are enabled and which clear and show/hide icons appear. Login, registration
 * and verification-code requests go through LoginManager with a callback. That callback hides the
 * progress dialog and then either reports success to the host activity through
 * ILoginAndRegisterFragmentListener or shows the error. A successful code request starts a
 * countdown TimerTask that replaces the send button with a seconds label until time runs out. The
 * host activity must implement the listener interface, because every navigation call casts
 * currentActivity() to it.
 */
package com.talrizo.osyg.module.splash

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.talrizo.core.app.ModelObservable
import com.talrizo.core.app.annotation.BindClick
import com.talrizo.core.app.annotation.BindLayout
import com.talrizo.core.app.annotation.BindView
import com.talrizo.core.login.LoginManager
import com.talrizo.core.network.request.Request
import com.talrizo.core.network.request.RequestSender
import com.talrizo.core.network.request.Response
import com.talrizo.core.response.BaseResult
import com.talrizo.core.response.UserResult
import com.talrizo.core.thread.MainThread
import com.talrizo.core.util.CollectionUtil
import com.talrizo.core.util.TimerUtil
import com.talrizo.core.util.UiUtil
import com.talrizo.osyg.R
import com.talrizo.osyg.module.BaseFragmentPh
import java.util.TimerTask

@BindLayout(R.layout.register_and_login)
class LoginAndRegisterFragment : BaseFragmentPh() {

    /**
     * Callbacks into the host activity; the fragment holds no reference to it, and each handler
     * casts currentActivity() at the moment it is used.
     */
    interface ILoginAndRegisterFragmentListener {
        fun onLoginSuccess()
        fun onRegistSuccess()
        fun openSplash()
        fun onForgetPassword()
    }

    @BindView(R.id.loginView)
    var loginView: View? = null
    @BindView(R.id.loginName)
    var loginName: EditText? = null
    @BindView(R.id.loginPassword)
    var loginPassword: EditText? = null
    @BindView(R.id.loginPasswordClearBtn)
    var loginPasswordClearBtn: ImageView? = null
    @BindView(R.id.loginButton)
    var loginButton: View? = null

    @BindView(R.id.registView)
    var registView: View? = null
    @BindView(R.id.registName)
    var registName: EditText? = null
    @BindView(R.id.verifyCode)
    var verifyCode: EditText? = null
    @BindView(R.id.sendVerifyCodeButton)
    var sendVerifyCodeButton: TextView? = null

    @BindView(R.id.countDown)
    var countDown: TextView? = null
    /**
     * The countdown task that is running now, kept so that a new countdown or onDestroy can cancel
     * it.
     */
    var timerTask: TimerTask? = null

    @BindView(R.id.registPassword)
    var registPassword: EditText? = null
    @BindView(R.id.registButton)
    var registButton: View? = null
    @BindView(R.id.registPasswordSecretBtn)
    var registPasswordSecretBtn: ImageView? = null
    @BindView(R.id.registPasswordClearBtn)
    var registPasswordClearBtn: ImageView? = null

    /**
     * Length of the verification-code countdown in seconds; the label runs from "60s" down to
     * "0s".
     */
    val countDownSeconds = 60

    var loginAccount: String = ""
        set(value) {field = value}
    var loginPasswordValue: String = ""
        set(value) {field = value}

    var registAccount: String = ""
        set(value) {field = value}
    var registPasswordValue: String = ""
        set(value) {field = value}
    var verifyCodeValue: String = ""
        set(value) {field = value}

    /**
     * Each getter returns trimmed text, so a field holding only spaces counts as empty in the
     * enable checks of updateViews.
     */
    fun getVerifyCodeText() = verifyCode?.text.toString().trim()
    fun getLoginNameText() = loginName?.text.toString().trim()
    fun getLoginPasswordText() = loginPassword?.text.toString().trim()
    fun getRegistNameText() = registName?.text.toString().trim()
    fun getRegistPasswordText() = registPassword?.text.toString().trim()


    /**
     * Shows the countdown label in place of the send button and rewrites it on each tick. The
     * remaining seconds come from wall-clock time since the task was created, not from counting
     * ticks, so late ticks do not stretch the countdown.
     */
    fun startCountDown() {
        // Cancels any countdown already running first, so that a second code request never leaves
        // two tasks writing the same label.
        this.timerTask?.cancel()
        this.timerTask = object : TimerTask() {
            val startTime = System.currentTimeMillis()
            override fun run() {
                // The tick body touches views, so it is posted to the UI thread.
                MainThread.runOnUiThread {
                    // Example: 2,500 ms after start, used = 2 and sec = 58, which is shown as
                    // "58s".
                    val used = (System.currentTimeMillis() - startTime) / 1000L
                    val sec = countDownSeconds.toLong() - used
                    // Stops when time runs out or the fragment is detached, and brings back the
                    // send button. At 61 s, sec = -1, so the task cancels itself, and the clamp
                    // below still writes "0s".
                    if (sec < 0 || isDetached) {
                        this.cancel()
                        sendVerifyCodeButton?.visibility = View.VISIBLE
                        countDown?.visibility = View.GONE
                    }
                    countDown?.text = Math.max(0, sec).toString() + "s"
                }
            }
        }
        // Scheduled with no initial delay and a 1000 ms period.
        TimerUtil.scheduleRepeated(this.timerTask, 0L, 1000L)

        this.sendVerifyCodeButton?.visibility = View.GONE
        this.countDown?.visibility = View.VISIBLE
    }

    /**
     * Login needs a mobile-format name and a non-empty password. The send-code button needs only a
     * mobile-format registration name. Register needs that name plus a password and a code. The
     * clear and show/hide icons appear only while their password field is non-empty.
     */
    override fun updateViews(model: ModelObservable) {
        loginButton?.isEnabled = CollectionUtil.isMobileNumber(getLoginNameText()) && getLoginPasswordText().isNotEmpty()
        sendVerifyCodeButton?.isEnabled = CollectionUtil.isMobileNumber(getRegistNameText())
        registPasswordSecretBtn?.visibility = if(getRegistPasswordText().isNotEmpty()) View.VISIBLE else View.GONE
        registPasswordClearBtn?.visibility = if(getRegistPasswordText().isNotEmpty()) View.VISIBLE else View.GONE
        registButton?.isEnabled = CollectionUtil.isMobileNumber(getRegistNameText()) && getRegistPasswordText().isNotEmpty() && getVerifyCodeText().isNotEmpty()
        loginPasswordClearBtn?.visibility = if(getLoginPasswordText().isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Runs refreshView once for the starting field contents, then attaches a watcher to each of
     * the five inputs so that every edit re-evaluates the button states.
     */
    override fun onInitData(args: Bundle) {
        refreshView()

        loginName?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshView()
            }
        })

        loginPassword?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshView()
            }
        })

        registName?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshView()
            }
        })

        registPassword?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshView()
            }
        })

        verifyCode?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshView()
            }
        })
    }


    /**
     * Cancels the countdown so that its task stops posting label updates once the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerTask?.cancel()
    }

    @BindClick(R.id.loginBtn)
    fun onLoginClicked(view: View) {
        // The two panels are mutually exclusive; each tab click shows one panel and hides the
        // other.
        registView?.visibility = View.GONE
        loginView?.visibility = View.VISIBLE
    }

    @BindClick(R.id.registBtn)
    fun onRegistClicked(view: View) {
        registView?.visibility = View.VISIBLE
        loginView?.visibility = View.GONE
    }

    // 129: hidden text password, 145: visible password
    @BindClick(R.id.registPasswordSecretBtn)
    fun onRegistPasswordSecretClicked(view: View){
        // Switches between the two input types and swaps the icon to match. Any other current
        // input type is treated as the visible case and set to hidden.
        if(this.registPassword?.inputType == 129){
            registPassword?.inputType  = 145
            registPasswordSecretBtn?.setImageResource(R.drawable.public_icon)
        }else{
            registPassword?.inputType = 129
            registPasswordSecretBtn?.setImageResource(R.drawable.secret_icon)
        }
    }

    @BindClick(R.id.registPasswordClearBtn)
    fun onRegistPasswordClearClicked(view: View){
        // Clearing the text also fires the watcher, which refreshes button state; the icons are
        // hidden directly here as well.
        this.registPassword?.setText(null)
        registPasswordClearBtn?.visibility = View.GONE
        registPasswordSecretBtn?.visibility = View.GONE
    }

    @BindClick(R.id.forgetBtn)
    fun onForgetClicked(view: View){
        (this.currentActivity() as ILoginAndRegisterFragmentListener).onForgetPassword()
    }

    /**
     * Same action as the other forget button.
     */
    @BindClick(R.id.forget1Btn)
    fun onForget1Clicked(view: View){
        (this.currentActivity() as ILoginAndRegisterFragmentListener).onForgetPassword()
    }

    @BindClick(R.id.loginPasswordClearBtn)
    fun onLoginPasswordClearClicked(view: View){
        this.loginPassword?.setText(null)
        loginPasswordClearBtn?.visibility = View.GONE
    }

    @BindClick(R.id.loginButton)
    fun onLoginBtnClicked(view: View) {
        // The dialog stays up until the callback runs. The callback hides it before checking the
        // result, so it closes on success and on failure alike.
        showDialog()
        LoginManager.getInstance().loginByMobile(context, this.getLoginNameText(), this.getLoginPasswordText(), object : RequestSender.TypedCallback<UserResult>{
            override fun onTypedResponse(request: Request?, response: Response?, result: UserResult?) {
                hideDialog()
                if(BaseResult.isSuccess(result)){
                    (currentActivity() as ILoginAndRegisterFragmentListener).onLoginSuccess()
                }else{
                    UiUtil.showError(context, result)
                }
            }
        })
    }

    @BindClick(R.id.registButton)
    fun onRegistBtnClicked(view: View) {
        showDialog()
        // Registration is sent through loginByAccount with the name, the password and the
        // verification code; success is reported as onRegistSuccess.
        LoginManager.getInstance().loginByAccount(context, this.getRegistNameText(), this.getRegistPasswordText(), this.getVerifyCodeText(), object : RequestSender.TypedCallback<UserResult>{
            override fun onTypedResponse(request: Request?, response: Response?, result: UserResult?) {
                hideDialog()
                if(BaseResult.isSuccess(result)){
                    (currentActivity() as ILoginAndRegisterFragmentListener).onRegistSuccess()
                }else{
                    UiUtil.showError(context, result)
                }
            }
        })
    }

    @BindClick(R.id.sendVerifyCodeButton)
    fun onSendVerifyCodeClicked(view: View) {
        showDialog()
        // The code goes to the registration name. The countdown starts only after the server
        // reports success, so a failed request leaves the send button available for another try.
        LoginManager.getInstance().sendVerifyCode(context, this.getRegistNameText(), true, object : RequestSender.TypedCallback<BaseResult>{
            override fun onTypedResponse(request: Request?, response: Response?, result: BaseResult?) {
                hideDialog()
                if(BaseResult.isSuccess(result)){
                    // startCountDown changes views, so it runs on the UI thread.
                    MainThread.runOnUiThread{
                        startCountDown()
                    }
                }else{
                    UiUtil.showError(context, result)
                }
            }
        })
    }

    @BindClick(R.id.splashBtn)
    fun onSplashClicked(view: View) {
        (this.currentActivity() as ILoginAndRegisterFragmentListener).openSplash()
    }
}
