/*
 * Sends POST requests through one Volley queue and holds them until the device is registered.
 * sendRequest creates the singleton on first use. While the device is unregistered, only
 * check-user and full-version requests go out, and all others are held in pendingRequests. Once
 * registered, the next sendRequest call sends the held requests before its own, and an empty URL
 * sends the held ones without adding a new request. After a failed check-user, each newly held
 * request triggers a fresh check-user whose success registers the device and refreshes user data.
 */
package ir.ixvavan.www.dowr.network;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.Pair;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;

import ir.ixvavan.www.dowr.MainActivity;
import ir.ixvavan.www.dowr.camera.DeviceUtils;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VolleyManager {

	public static interface Callback
	{
		/**
		 * Called with the whole response object when its result field is "yes".
		 */
		public void onSuccess(JSONObject json);
		/**
		 * Receives the server's error text, a JSON parse message, or an error code joined with
		 * Volley's message.
		 */
		public void onError(String message);
	}
	private RequestQueue requestQueue;
	/**
	 * Holds the application context from the first sendRequest call; contexts passed to later
	 * calls are not stored.
	 */
	private static Context context;
	private static VolleyManager instance;
	/**
	 * Set by the error listener when a check-user request fails. While it is true, each newly held
	 * request triggers another check-user.
	 */
	private static boolean checkUserFailed;

	/**
	 * Requests held until the device is registered, kept in arrival order.
	 */
	List<PendingRequest> pendingRequests = new ArrayList<>();


	private VolleyManager(Context context) {
		VolleyManager.context = context;
	}

	/**
	 * A network pool of size 1 dispatches requests one at a time, backed by a 2 MB disk cache in
	 * the app's cache directory.
	 */
	private static RequestQueue createRequestQueue(Context context) {
		// Instantiate the cache
		DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 2 * 1024 * 1024); // 2MB cap

		// Set up the network to use HttpURLConnection as the HTTP client.
		Network network = createNetwork();

		// Instantiate the RequestQueue with the cache and network.
		return new RequestQueue(cache, network, 1);
	}

	/**
	 * Synchronized so that creating the singleton and reading or clearing pendingRequests do not
	 * overlap between calls of this method.
	 */
	public synchronized static VolleyManager sendRequest(final Context context, final String url, final Callback callback, final Pair<String ,String> ... params)
	{
		if(instance==null)
		{
			instance = new VolleyManager(context.getApplicationContext());

		}

		if(AppPreferences.getInstance().isDeviceRegistered())
		{
			for(PendingRequest pr:instance.pendingRequests)
			{
				// Held requests are sent before the current one, in their original order.
				enqueueRequest(pr.url, pr.callback, pr.params);
			}
			instance.pendingRequests.clear();
			//now send this request
			if(url.length()>0)
			{
				sendRequestWithParams(url, callback, params);
			}
			return instance;
		}
		// These two calls must go out while unregistered, because check-user is what registers the
		// device. The recursive check-user call below also takes this branch.
		if(url.contains("check-user") || url.contains("full-version") )
		{
			sendRequestWithParams(url, callback, params);
			return instance;
		}
		// Every request is held until the user has been checked, also while a failed check is retried
		{
			PendingRequest pr = new PendingRequest();
			pr.url=url;
			pr.callback=callback;
			for(Pair<String,String> p:params)
				pr.params.add(p);
			instance.pendingRequests.add(pr);
		}
		// A new check-user starts here only after one has failed; otherwise the held request just
		// waits for a later call.
		if(checkUserFailed) {
			sendRequest(VolleyManager.context, ApiEndpoints.checkUserUrl, new Callback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						// Registration is marked before the fields are read, so a response missing
						// user_id or coin still leaves the device registered, and the exception is
						// swallowed. The held requests are sent only by the next sendRequest call.
						AppPreferences.getInstance().markDeviceRegistered();
						String userId = json.getString("user_id");
						String coin = json.getString("coin");
						UserProfile profile = new UserProfile();
						profile.coin = coin;
						AppPreferences.getInstance().setUserId(userId);
						DatabaseHelper.getInstance().saveUser(profile);
						MainActivity.instance.updateCoinText();
						DatabaseHelper.getInstance().syncNews(MainActivity.pagerAdapter.getNewsFragment());
						DatabaseHelper.getInstance().syncShop(MainActivity.pagerAdapter.getShopFragment());
						DatabaseHelper.getInstance().syncVideos(MainActivity.pagerAdapter.getVideoFragment());
						DatabaseHelper.getInstance().syncDefaults(MainActivity.pagerAdapter.getShopFragment());
					} catch (Exception e) {
					}
				}

				@Override
				public void onError(String message) {

				}
			},

					new Pair<String, String>("mobile_model", DeviceUtils.getDeviceName() + " V: " + Build.VERSION.RELEASE)).start();

			// The caller of a register request is told of a connection error at once, even though
			// its request stays in pendingRequests.
			if(url.contains("register"))
			{
				callback.onError("خطا در اتصال به اینترنت");
			}
		}

		return instance;
	}

	/**
	 * Copies the varargs into a list, because enqueueRequest and PendingRequest work with lists.
	 */
	private static void sendRequestWithParams(final String url, final Callback callback, final Pair<String, String>... params) {

		List<Pair<String, String>> allParams = new ArrayList<>();
		for (Pair<String, String> p : params)
			allParams.add(p);

		enqueueRequest(url, callback, allParams);

	}

	private static void enqueueRequest(final String url, final Callback callback, List<Pair<String, String>> allParams)
	{
		VolleyManager.instance.addToRequestQueue(new DataRequest<String>(context, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// A body that is not JSON, or lacks result or error, throws and is reported as
					// "json parse error" with the exception message.
					if (json.getString("result").equals("yes"))
						callback.onSuccess(json);
					else
						callback.onError(json.getString("error") + "");
				} catch (Exception e) {
					callback.onError("json parse error " + e.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				int errCode = -1;
				// Any failure of a check-user request, of whatever kind, sets the flag that
				// triggers a retry in sendRequest.
				if (url.contains("check-user"))
					checkUserFailed = true;
				// Codes are 0 for network, 1 for server or parse, 2 for auth, 3 for timeout and 4
				// for no connection; unmatched types keep -1.
				if (error instanceof NetworkError) {
					errCode = 0;
				} else if (error instanceof ServerError) {
					errCode = 1;
					error.printStackTrace();
				} else if (error instanceof ParseError) {
					errCode = 1;
					error.printStackTrace();
				} else if (error instanceof NetworkError) {
					errCode = 1;
					error.printStackTrace();
				} else if (error instanceof AuthFailureError) {
					errCode = 2;
				} else if (error instanceof TimeoutError) {
					errCode = 3;
				} else if (error instanceof NoConnectionError) {
					errCode = 4;
				}

				Log.d("qwe", errCode + "");

				// Messages mentioning java.net get a fixed user-facing text. Otherwise the code
				// and message are joined; for example, a TimeoutError with a null message gives "3
				// null".
				if (error.getMessage() != null && error.getMessage().contains("java.net"))
					callback.onError("خطا در دسترسی به سرور");
				else {
					String message = errCode + " " + error.getMessage();
					callback.onError(message);
				}

			}
		}, allParams));
	}

	private static Network createNetwork() {
		// Android's built-in HttpUrlConnection
		BaseHttpStack stack = new HurlStack();
		return new BasicNetwork(stack);
	}

	public void start() {
	}

	/**
	 * With a negative retry count, Volley makes no second attempt, so a single 30 s timeout ends
	 * the request.
	 */
	public <T> void addToRequestQueue(Request<T> request) {
		// A server that stalls is given up on after 30 s; a timeout of 0 would wait for ever.
		request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,  -1, 1f));
		getRequestQueue().add(request);
	}

	/**
	 * The queue is created and started lazily on first use, with the stored application context.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
            requestQueue = createRequestQueue(context);
            requestQueue.start();
        }
		return requestQueue;
	}


	/**
	 * A held request: its URL, its callback and a copied parameter list, sent later through
	 * enqueueRequest once the device is registered.
	 */
	private static class PendingRequest
	{
		String url;
		Callback callback;
		List<Pair<String ,String>> params = new ArrayList<>();
 	}
}
