/*
 * Hosts one WebView page and gives page script a JavaScript bridge; the launching intent supplies
 * the start URL, the title and which buttons are visible. initPage inflates the layout and sets up
 * the view's download, chrome and navigation clients and its settings. It then loads getStartUrl,
 * which may append a URL-encoded session token, and applies the title-bar style parsed from that
 * URL. The navigation client stores each page start in pageUrl and toggles the progress indicator;
 * for URLs that UrlRouter does not claim, it reapplies the style. Bridge methods compare
 * currentUrl and pageUrl before handing out the token or routing actions, and subclasses hook in
 * through dismissLoading, getStartUrl, onBeforeLoad and onPageLoaded.
 */
package com.talrizo.osyg.module.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.app.Placeholder;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.BaseActivityPh;
import com.talrizo.osyg.module.UrlRouter;

import java.io.File;
import java.net.URLEncoder;

public class WebViewActivity extends BaseActivityPh {

	/**
	 * The start URL as loaded by initPage; popAllWebView reloads it, and the bridge checks compare
	 * it with pageUrl.
	 */
	protected String currentUrl;
	/**
	 * Written by the page-start callback and read by bridge methods, which the WebView calls off
	 * the UI thread; volatile makes those reads see the latest write.
	 */
	private volatile String pageUrl;
	/**
	 * Non-null only while a page element is shown in the custom view container; onBackPressed uses
	 * it to leave that view before any navigation.
	 */
	protected WebChromeClient.CustomViewCallback customViewCallback;
	protected WebView webView;
	/**
	 * Taken from KEY_ALLOW_BACK; when false, back closes the activity instead of walking history,
	 * and the close menu is hidden.
	 */
	private boolean allowBack;
	/**
	 * Decides what a long press on an image does; the default offers a save dialog.
	 */
	protected ContextMenuMode contextMenuMode = ContextMenuMode.SAVE;
	/**
	 * Replaced only when a URL carries FTRFStyle 1, 2 or 3, so a chosen style persists across
	 * later URLs that have no style parameter.
	 */
	protected TitleBarStyle titleBarStyle = TitleBarStyle.DEFAULT;

	/**
	 * NONE ignores long presses, PREVIEW opens the image through previewImage, and SAVE asks
	 * through saveImage.
	 */
	protected enum ContextMenuMode {
		NONE, PREVIEW, SAVE
	}

	/**
	 * Each style makes at most one of the three title bar views visible in applyUrlStyle; the
	 * numbers line up with the FTRFStyle strings checked there, though that method compares
	 * strings and never reads value.
	 */
	protected enum TitleBarStyle {
		DEFAULT(0), // 默认样式
		TRANSPARENT_WHITE(1), // 透明白样
		TRANSPARENT_DARK(2), // 透明黑样
		NONE(3);// 没有
		int value;

		TitleBarStyle(int value) {
			this.value = value;
		}
	}

	/**
	 * Appends the user token, URL-encoded as UTF-8, only when the URL ends with the literal
	 * "token=" and WebViewFragment.isOwnServer accepts it; a URL ending in "?token=" gains the
	 * encoded token, while one ending in "?token=x" is returned as is. If encoding throws, the URL
	 * comes back unchanged.
	 */
	protected static String appendToken(String url) {
		if (url != null && url.endsWith("token=") && WebViewFragment.isOwnServer(url)) {
			try {
				url += URLEncoder.encode(UserManager.getInstance().getToken(), "utf-8");
			} catch (Exception e) {
			}
		}
		return url;
	}

	/**
	 * Posts through MainThread so callers on any thread can use it; a layout without the progress
	 * view is ignored.
	 */
	private void showProgress(final boolean b){
		MainThread.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = WebViewActivity.this.findViewById(R.id.menuProgressBar);
				if(view != null){
					view.setVisibility(b ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/**
	 * Reads FTRFStyle and FTRFTitle from the URL's query; for example a style of "2" selects
	 * TRANSPARENT_DARK, which shows actionBar1 and hides the other two. Other style values keep
	 * the previous style, and the bars are updated even for a null URL. Any exception, such as a
	 * layout missing one of the bars, is swallowed.
	 */
	private void applyUrlStyle(String url){
		try{
			if(url != null){
				Uri uri = Uri.parse(url);
				String style = uri.getQueryParameter("FTRFStyle");
				if("1".equals(style)){
					this.titleBarStyle =  TitleBarStyle.TRANSPARENT_WHITE;
				}else if("2".equals(style)){
					this.titleBarStyle =  TitleBarStyle.TRANSPARENT_DARK;
				}else if("3".equals(style)){
					this.titleBarStyle =  TitleBarStyle.NONE;
				}
				// An absent title keeps the current one, and setTitle also skips blank text.
				String title = uri.getQueryParameter("FTRFTitle");
				if(title != null){
					setTitle(title);
				}
			}

			View actionBar = findViewById(R.id.actionBar);
			View actionBar1 = findViewById(R.id.actionBar1);
			View actionBar2 = findViewById(R.id.actionBar2);

			switch(this.titleBarStyle){
				case DEFAULT :
					actionBar.setVisibility(View.VISIBLE);
					actionBar1.setVisibility(View.GONE);
					actionBar2.setVisibility(View.GONE);
					break;
				case NONE :
					actionBar.setVisibility(View.GONE);
					actionBar1.setVisibility(View.GONE);
					actionBar2.setVisibility(View.GONE);
					break;
				case TRANSPARENT_DARK :
					actionBar.setVisibility(View.GONE);
					actionBar1.setVisibility(View.VISIBLE);
					actionBar2.setVisibility(View.GONE);
					break;
				case TRANSPARENT_WHITE :
					actionBar.setVisibility(View.GONE);
					actionBar1.setVisibility(View.GONE);
					actionBar2.setVisibility(View.VISIBLE);
					break;
			}
		} catch (Exception e){
		}
	}

	@Override
	protected void onControllerReady(ModelObservable controller) {
	}

	/**
	 * Reached from the long-press handler in PREVIEW mode; the image URL is handed to AppNavigator
	 * to show on its own page.
	 */
	public void previewImage(String url){
		AppNavigator.openPlaceholder(getSelf(), url);
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		// The content view comes from dismissLoading, so a subclass can supply its own layout, but
		// it must still contain the ids looked up below.
		setContentView(dismissLoading());
		this.allowBack = getIntent().getBooleanExtra("KEY_ALLOW_BACK", false);
		setTitle(getIntent().getStringExtra("KEY_S_TITLE"));
		// A subclass layout may lack these menu items; the catch tolerates the missing view.
		try {
			findViewById(R.id.menuClose).setVisibility(allowBack ? View.VISIBLE : View.GONE);
		}catch(Exception e){}
		try {
			findViewById(R.id.menuRefresh).setVisibility(getIntent().getBooleanExtra("KEY_B_SHOW_REFRESH", false) ? View.VISIBLE : View.GONE);
		}catch(Exception e){}
		this.webView = (WebView) findViewById(R.id.webview);
		// Downloads are not fetched by the view but passed to AppNavigator.openUri.
		this.webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				AppNavigator.openUri((Context) getSelf(), url);
			}
		});
		this.webView.setWebChromeClient(new WebChromeClient() {
			// Undoes onShowCustomView: notifies and clears the callback, empties and hides the
			// container, forces portrait, and clears the fullscreen and no-limits window flags.
			@Override
			public void onHideCustomView() {
				try {
					if(customViewCallback != null){
						customViewCallback.onCustomViewHidden();
						customViewCallback = null;
					}
					final ViewGroup customViewContainer = getCustomViewContainer();
					customViewContainer.setVisibility(View.GONE);
					customViewContainer.removeAllViews();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					getWindow().setAttributes(attrs);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				}catch(Throwable t){
				}
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				try {
					customViewCallback = callback;
					final ViewGroup customViewContainer = getCustomViewContainer();
					customViewContainer.setVisibility(View.VISIBLE);
					customViewContainer.addView(view);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}catch(Throwable t){
				}
			}
		});
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				showProgress(false);
				onPageLoaded();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Stored first so that bridge checks made from now on see the page that is
				// loading.
				pageUrl = url;
				showProgress(true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(UrlRouter.handleInternalUrl(WebViewActivity.this, url)){
					return true;
				}
				applyUrlStyle(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		this.webView.getSettings().setAllowContentAccess(true);
		if (Build.VERSION.SDK_INT >= 16) {
			this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= 16) {
			this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setDomStorageEnabled(true);
		this.webView.getSettings().setDatabaseEnabled(true);
		this.webView.addJavascriptInterface(new JSBridge(), "RockFitJSBridge");

		this.webView.getSettings().setAppCacheEnabled(true);
		this.webView.getSettings().setAllowFileAccess(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		try {
			// The app cache directory lives on external storage and is created if missing; any
			// failure skips both the cache mode and the cache path.
			File cacheFolder = new File(Environment.getExternalStorageDirectory(), "TalriZo/webCache");
			if(!cacheFolder.exists()){
				cacheFolder.mkdirs();
			}
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			this.webView.getSettings().setAppCachePath(cacheFolder.getAbsolutePath());
		}catch(Exception e){
		}
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
		}catch (Exception e){
		}
		// Runs after all settings and before getStartUrl, so a subclass can adjust the view or its
		// own state before the first load.
		onBeforeLoad();
		currentUrl = getStartUrl();
		this.webView.loadUrl(currentUrl);

		this.webView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				// Only hits on images react, and the hit's extra carries the image URL; no menu
				// items are added.
				switch(contextMenuMode){
					case PREVIEW : {
						final WebView.HitTestResult hit = webView.getHitTestResult();
						if(hit.getType() == WebView.HitTestResult.IMAGE_TYPE)
						{
							previewImage(hit.getExtra());
						}
						break;
					}
					case SAVE : {
						final WebView.HitTestResult hit = webView.getHitTestResult();
						if(hit.getType() == WebView.HitTestResult.IMAGE_TYPE)
						{
							saveImage(hit.getExtra());
						}
						break;
					}
				}

			}
		});
		// Applied to the start URL as well, so intent-supplied URLs can pick their title bar and
		// title too.
		applyUrlStyle(currentUrl);
	}

	/**
	 * Shows a one-item list dialog; picking index 0 downloads the image through ImageLoader, with
	 * this activity as the callback.
	 */
	public void saveImage(final String url){
		UiUtil.showListDialog(getContext(), new String[]{"保存"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					ImageLoader.downloadImage(asActivityCallback(), url);
				}
			}
		});

	}

	@Override
	public void onBackPressed() {

		try{
			if (customViewCallback != null && getCustomViewContainer().getChildCount() > 0) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				return;
			}
		}catch(Throwable t){
		}

		if (allowBack && webView.canGoBack()) {
			webView.goBack();
		} else {
			try{
				webView.stopLoading();
			} catch (Exception e){
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.webView = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The page's onWebViewPause runs before the view pauses; onResume does the reverse,
			// resuming the view before calling onWebViewResume.
			webView.loadUrl("javascript:onWebViewPause()");
			webView.onPause();
		}catch(Throwable t){
		}
	}

	public void onRefreshClicked(View view){
		webView.reload();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the stopped state reloads the controller.
		reloadController();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			webView.onResume();
			webView.loadUrl("javascript:onWebViewResume()");
		}catch(Throwable t){
		}
	}

	/**
	 * Returns a freshly inflated activity_webview layout for initPage to set as content; override
	 * it to supply another layout.
	 */
	protected View dismissLoading() {
		return getLayoutInflater().inflate(R.layout.activity_webview, null);
	}

	protected String getStartUrl() {
		// KEY_S_URL may be absent, in which case null passes unchanged through appendToken.
		String url = getIntent().getStringExtra("KEY_S_URL");
		return appendToken(url);
	}

	@Override
	public void setTitle(CharSequence title) {
		try {
			// Null or whitespace-only titles are ignored, so the intent title stays until a real
			// one arrives.
			if (title != null && title.toString().trim().length() > 0) {
				TextView textView = (TextView) findViewById(R.id.navbarTitle);
				if(textView != null){
					textView.setText(title);
				}
			}
		}catch (Exception e){
		}
	}

	public void onPageLoaded() {
	}

	public ViewGroup getCustomViewContainer() {
		return (ViewGroup) findViewById(R.id.customViewContaner);
	}

	protected void onBeforeLoad() {

	}

	/**
	 * Page script calls these methods on a background thread, so the ones that touch views or
	 * history post to MainThread.
	 */
	public class JSBridge extends Placeholder {

		@JavascriptInterface
		public void back() {
			MainThread.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Unlike onBackPressed, this ignores allowBack and always walks history when
					// it can.
					if(webView.canGoBack()){
						webView.goBack();
					}else{
						finish();
					}
				}
			});
		}

		@JavascriptInterface
		public void close() {
			finish();
		}

		@JavascriptInterface
		public void exitAppFtFtFt() {
			// Finishes every activity the app tracks, not only this one.
			App.currentApp().finishActivities();
		}

		@JavascriptInterface
		public void exitFullScreen() {
			MainThread.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						onBackPressed();
					}catch(Exception e){}
				}
			});
		}

		@JavascriptInterface
		public String getToken() {
			// Until the view reports a page start, the page is the one loaded from currentUrl.
			if (!WebViewFragment.isOwnPage(currentUrl, pageUrl))
				return null;
			// Reached only when isOwnPage accepts the start and current page URLs; otherwise the
			// page gets null.
			return UserManager.getInstance().getToken();
		}

		@JavascriptInterface
		public String getVersion() {
			return App.currentApp().getCurrentVersion();
		}

		@JavascriptInterface
		public void handleAction(String actionUrl) {
			// Actions from pages that isOwnPage rejects are dropped without notice; accepted ones
			// are routed with no title.
			if (WebViewFragment.isOwnPage(currentUrl, pageUrl))
				UrlRouter.handleUrlWithTitle(WebViewActivity.this, actionUrl, null);
		}

		@JavascriptInterface
		public void hideSoftKeyboard() {
			try {
				UiUtil.hideKeyboard(getSelf());
			}catch(Exception e){}
		}

		@JavascriptInterface
		public boolean isRockFit() {
			return true;
		}

		@JavascriptInterface
		public void popAllWebView() {
			MainThread.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reloads the start URL instead of stepping back through history.
					webView.loadUrl(currentUrl);
				}
			});
		}

		@JavascriptInterface
		public void popToRoot() {
			AppNavigator.openHomeFresh((PageHost) getSelf());
		}

		@JavascriptInterface
		public void refreshPayMember() {
			UserManager.getInstance().loadPayMember(getContext(), null);
		}

		@JavascriptInterface
		public void refreshUserState() {
			UserManager.getInstance().loadUserStats(getContext(), null);
		}

		@JavascriptInterface
		public void refreshUserTrainState() {
			UserManager.getInstance().refreshUser(getContext(), null);
		}

		@JavascriptInterface
		public void setShareObject(final String jsonParam, final String extraData, final String json, final String shareTitle, final String shareDesc, final String shareImageUrl) {
		}

		@JavascriptInterface
		public void setTitle(final String title) {
			MainThread.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView textView = (TextView) findViewById(R.id.navbarTitle);
					if(textView != null){
						textView.setText(title);
					}
				}
			});
		}

		@JavascriptInterface
		public void showInAppStore() {
			AppNavigator.openMarket(getContext());
		}

		@JavascriptInterface
		public void showInBrowser(String url) {
			// Uses the same route as downloads, AppNavigator.openUri.
			AppNavigator.openUri((Context) getSelf(), url);
		}

		@JavascriptInterface
		public void showToast(final String message){
			MainThread.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The toast is shown on the UI thread using the activity context.
					UiUtil.showToast(getContext(), message);
				}
			});
		}
	}

}
