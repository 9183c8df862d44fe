/*
 * Shows the splash logo, then either goes straight to home for a user who is already logged in or
 * reveals the login options. onInitData puts the logo and the login container into hidden, unmoved
 * states, then chains view animations and delayed posts. The chain is a logo fade-in, followed
 * either by a timed jump to home or by a logo slide-up and a fade-in of the login container.
 * Mobile login is handed to the host activity, while WeChat login runs here and sends first-time
 * users to a separate screen.
 */
package com.talrizo.osyg.module.splash

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.talrizo.core.app.ModelObservable
import com.talrizo.core.app.annotation.BindClick
import com.talrizo.core.app.annotation.BindLayout
import com.talrizo.core.app.annotation.BindView
import com.talrizo.core.bodymeasure.UserManager
import com.talrizo.core.model.User
import com.talrizo.core.response.UserResult
import com.talrizo.core.thread.MainThread
import com.talrizo.core.ui.anim.AnimatorEndListener
import com.talrizo.core.util.Analytics
import com.talrizo.core.util.AppUtil
import com.talrizo.core.util.UiUtil
import com.talrizo.osyg.R
import com.talrizo.osyg.module.AppNavigator
import com.talrizo.osyg.module.BaseFragmentPh
import com.talrizo.osyg.wxapi.WechatApi

@BindLayout(R.layout.login)
class SplashLoginFragment : BaseFragmentPh() {

    @BindView(R.id.splashLogo)
    var splashLogo: View? = null
    @BindView(R.id.loginContainer)
    var loginContainer: View? = null
    @BindView(R.id.wechatContainer)
    var wechatContainer: View? = null


    override fun updateViews(model: ModelObservable) {
        // The WeChat option is shown only when AppUtil.isAnyInstalled returns true for this
        // context.
        this.wechatContainer?.visibility = if (AppUtil.isAnyInstalled(this.context)) View.VISIBLE else View.GONE
    }

    /**
     * Start values are set explicitly so that the fades begin from alpha 0 and the slide begins
     * from offset 0.
     */
    override fun onInitData(args: Bundle) {
        this.loginContainer?.translationY = 0f
        this.loginContainer?.visibility = View.GONE
        this.loginContainer?.alpha = 0f
        this.splashLogo?.alpha = 0f
        this.splashLogo?.visibility = View.VISIBLE
        this.splashLogo?.translationY = 0f

        if (UserManager.getInstance().isLoggedIn) {
            // Logged-in path: a 500 ms fade-in, then home opens 1000 ms after it ends.
            this.splashLogo?.animate()?.alpha(1f)?.setDuration(500L)
                ?.setListener(object : AnimatorEndListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        MainThread.postDelayed(object : Runnable {
                            override fun run() {
                                AppNavigator.openHomeFresh(this@SplashLoginFragment)
                            }
                        }, 1000L)
                    }
                })?.start()
        } else {
            this.splashLogo?.animate()?.alpha(1f)?.setDuration(500L)
                ?.setListener(object : AnimatorEndListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        MainThread.runOnUiThread {
                            // Moves the logo up by a fifth of the root view's height; for a 2000
                            // px root, offsetY is -400. splashLogo must be bound here.
                            val offsetY = -splashLogo!!.rootView.height / 5.0f
                            // The animator keeps its listener: cleared, so this move's end does not start it again.
                            this@SplashLoginFragment.splashLogo?.animate()?.translationY(offsetY)?.setListener(null)
                                ?.setDuration(300L)?.setInterpolator(DecelerateInterpolator())?.start()

                            // The login container appears 100 ms after the slide starts and fades
                            // in over 200 ms, so the two animations overlap.
                            MainThread.postDelayed(object : Runnable {
                                override fun run() {
                                    this@SplashLoginFragment.loginContainer?.visibility = View.VISIBLE
                                    this@SplashLoginFragment.loginContainer?.animate()?.alpha(1f)
                                        ?.setDuration(200L)?.start()
                                }
                            }, 100L)
                        }
                    }
                })?.start()
        }
        refreshView()
    }

    /**
     * Implemented by the host activity; omMobileClicked casts currentActivity() to it.
     */
    interface ISplashLoginFragmentListener {
        fun openMobileLogin()
    }

    @BindClick(R.id.mobileButton)
    fun omMobileClicked(view: View) {
        (this.currentActivity() as ISplashLoginFragmentListener).openMobileLogin()
    }

    override fun onStart() {
        super.onStart()
        // Any progress dialog is hidden 3 seconds after each start, whether or not a request has
        // finished.
        MainThread.postDelayed(object : Runnable {
            override fun run() {
               hideDialog()
            }
        }, 3000L)
        UiUtil.hideKeyboard(this.currentActivity())
    }

    @BindClick(R.id.wechatButton)
    fun onWXLoginClicked(view: View) {
        setLoading(false)
        WechatApi.getInstance().login(this.activity, object : WechatApi.LoginCallback {
            override fun onLoginResult(success: Boolean, result: UserResult?) {
                hideDialog()
                if (success) {
                    // On success, result is taken as non-null. First-time users go to the
                    // first-login screen, and everyone else goes to home.
                    if(User.isFirstLogin(result!!.getUser()) ){
                        AppNavigator.openFirstTimeLogin(this@SplashLoginFragment)
                    }else{
                        AppNavigator.openHomeFresh(this@SplashLoginFragment)
                    }
                } else {
                    UiUtil.showError(context, result)
                }
            }

        })
        // Logged right after the login request starts, not when it completes.
        Analytics.logEvent("click_wechat_login")
    }
}
