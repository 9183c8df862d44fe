/*
 * execute2 sends a request synchronously on the calling thread and returns its Response. enqueue
 * runs it on a background thread and hands the result to a Callback2. enqueueTyped first parses
 * the response text as JSON into the given class. Before sending, applyCommonParams sets the
 * current server's base URL when none is set and lets the request fill its own params. When common
 * params are on, it adds token, app, device and location params and then passes the request to the
 * static Interceptor. The same interceptor can consume responses in Callback2.dispatch before the
 * callback sees them.
 */
package com.talrizo.core.network.request;

import android.os.Build;

import com.talrizo.core.app.App;
import com.talrizo.core.server.ServerManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.thread.ParallelAsyncTask;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.NetworkUtil;
import com.talrizo.location.LocationService;

public class RequestSender extends ParallelAsyncTask {

	/**
	 * Static and shared by every request and callback, so setting it affects all later sends.
	 */
	private static Interceptor interceptor;

	private RequestSender() {
	}

	public static void setInterceptor(Interceptor interceptor) {
		 RequestSender.interceptor = interceptor;
	}

	public static Response execute2(Request request) {
		applyCommonParams(request);
		// No callback, so deliver does nothing; the caller reads the filled Response directly.
		RequestWorker rw = new RequestWorker(request, null);
		rw.execute();
		return rw.response;
	}
	public static void enqueue(Request r, Callback2 cb) {
		applyCommonParams(r);
		RequestWorker rw = new RequestWorker(r, cb);
		// runs on the AsyncTask pool, so callbacks come on a background thread
		new RequestSender().executeParallel(new RequestWorker[] { rw });
	}

	public static <T> void enqueueTyped(final Request request,
										final Class<T> cls,
										final TypedCallback<T> callback) {
		// The wrapper is a Callback2, so the interceptor can still consume the response before any
		// parsing.
		enqueue(request, new Callback2() {
			@Override
			public void onResponse(Request request, Response response) {
				if(callback!=null){
					T object = JsonUtil.fromJson(response.getText(), cls);
					callback.onTypedResponse(request, response, object);
				}
			}
		});
	}

	/***
	 * fill request with common parameters
	 */
	private static void applyCommonParams(Request request) {
		String baseUrl = request.getBaseUrl();
		// Only a null or blank base is replaced.
		if(baseUrl==null || baseUrl.trim().length()==0){
			request.setBaseUrl(ServerManager.getInstance().getCurrentServer().getBase());
		}
		// Runs before the common params, so the request's own lat, lon and adcode are visible to
		// the scan below.
		request.prepareParams();
		if (request.isCommonParams()) {
			// user params
			String token = UserManager.getInstance().getToken();
			if (token != null && token.length() > 0) {
				request.getParams().add(new KeyValueEntry<>("token", token));
			}

			// request params
			String proj = App.currentApp().getProjectName();
			if (proj != null && proj.length() > 0) {
				request.getParams().add(new KeyValueEntry<>("proj", proj));
			}
			request.getParams().add(new KeyValueEntry<>("client", App.currentApp().getClientName()));
			request.getParams().add(new KeyValueEntry<>("", App.currentApp().getCurrentVersion()));
			request.getParams().add(new KeyValueEntry<>("device_id", NetworkUtil.getDeviceId(App.currentApp().getApplicationContext())));
			request.getParams().add(new KeyValueEntry<>("", NetworkUtil.getAndroidId(App.currentApp().getApplicationContext())));
			if (App.currentApp().getChannel() != null)
				request.getParams().add(new KeyValueEntry<>("channel", App.currentApp().getChannel()));

			try {

				request.getParams().add(new KeyValueEntry<>("brand", android.os.Build.BRAND));
				request.getParams().add(new KeyValueEntry<>("model", android.os.Build.MODEL));
			} catch (Exception e1) {
			}

			boolean containsLalo = false, containsAdcode = false;
			// Looks for location params the request supplied itself, so device values are added
			// only when missing.
			for (KeyValueEntry<String, String> kv : request.getParams()) {
				if (!containsLalo && "lat".equals(kv.getKey()) || "lon".equals(kv.getKey())) {
					containsLalo = true;
				} else if (!containsAdcode && "adcode".equals(kv.getKey())) {
					containsAdcode = true;
				}
				if (containsLalo && containsAdcode)
					break;
			}

			if (!containsLalo) {
				LocationService.LocationInfo locationInfo = LocationService.getInstance().getLastLocation();
				if (locationInfo != null) {
					request.getParams().add(new KeyValueEntry<>("lat", locationInfo.getLocation().getLatitude() + ""));
					request.getParams().add(new KeyValueEntry<>("lon", locationInfo.getLocation().getLongitude() + ""));
				}
			}

			if (!containsAdcode) {
				LocationService.LocationInfo locationInfo = LocationService.getInstance().getLastLocation();
				// Adcode comes from the last location, else from the current user. Blank values
				// count as missing, and if both are blank none is sent.
				String adcode = locationInfo != null ? locationInfo.getAdCode() : null;
				if (adcode == null || adcode.trim().length() == 0)
					adcode = UserManager.getInstance().getCurrentUser().getAdcode();
				if (adcode != null && adcode.trim().length() > 0)
					request.getParams().add(new KeyValueEntry<>("adcode", adcode));
			}

			// Runs last and only with common params on, so the interceptor sees the full param
			// set.
			if (interceptor !=null) {
				interceptor.onRequest(request);
			}
		}
	}

	/**
	 * Runs each worker in turn on the background thread; each delivers its own result through its
	 * callback.
	 */
	protected Void runRequests(RequestWorker... requests) {
		for (RequestWorker rw : requests) {
			rw.execute();
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runRequests((RequestWorker[]) params);
	}

	public interface Interceptor {
		public void onRequest(Request request);

		/**
		 * @return true if you want to consume the response
		 */
		public boolean intercept(Request request, Response response);
	}
	public static abstract class Callback2 {

		public abstract void onResponse(Request request, Response response);
		public final void dispatch(Request request, Response response) {
			// When the interceptor returns true, onResponse is not called at all.
			if(interceptor!=null && interceptor.intercept(request, response))
				return;

			onResponse(request, response);
		}

	}

	public interface TypedCallback<T> {
		void onTypedResponse(Request request, Response response, T object);
	}
}
