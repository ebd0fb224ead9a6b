/*
 * A Volley POST request that sends all parameters as one JSON string and delivers the response
 * body as text. The constructor appends the device id while the device is not registered.
 * getParams later adds the stored user id and then the pairs. parseNetworkResponse unzips gzip
 * bodies when needed, and deliverResponse passes the resulting string to the listener.
 */
package ir.ixvavan.www.dowr.network;

import android.content.Context;
import android.support.v4.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import ir.ixvavan.www.dowr.camera.DeviceUtils;
import ir.ixvavan.www.dowr.database.AppPreferences;

public class DataRequest<T> extends Request {

	Response.Listener<String> listener;
	List<Pair<String, String>> params = new LinkedList<>();
	private Context context;

	public DataRequest(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, List<Pair<String, String>> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		// The caller's list is kept rather than copied, so the id pair added below is appended to
		// that same list.
		this.params = params;
		this.context = context;
		if(!AppPreferences.getInstance().isDeviceRegistered())
		{
			// The device id is sent only while AppPreferences reports the device as not
			// registered.
			this.params.add(new Pair<>("id", DeviceUtils.deviceId() ));
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {

		String parsed;
		StringBuilder outStr = new StringBuilder();
		try
		{
			// Gzip bodies are read line by line, each followed by a newline, and then trimmed.
			// Other bodies are decoded with the platform default charset.
			if("gzip".equals(response.headers.get("Content-Encoding"))){
				GZIPInputStream gStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
				InputStreamReader reader = new InputStreamReader(gStream);
				BufferedReader in = new BufferedReader(reader, 16384);
				String line;
				while((line=in.readLine()) != null) {
					outStr.append(line);
					outStr.append("\n");
				}
				reader.close();
				in.close();
				gStream.close();
				parsed = outStr.toString().trim();
			}
			else
				parsed = new String(response.data);
		} catch (Exception e) {
			// Any decode failure becomes a ParseError, which reaches the error listener instead of
			// the response listener.
			return Response.error(new ParseError());
		}
		// Cache headers are parsed so the queue's disk cache can store the response.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Object response) {
		deliverString((String) response);
	}

	protected void deliverString(String response) {
		listener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<>();
		headers.putAll(super.getHeaders());

		return headers;
	}

	// All parameters are sent as one JSON object in the "data" field
	@Override
	protected Map<String, String> getParams() {
		Map<String, String> param = new HashMap<>();
		try {
			JSONObject json = new JSONObject();
			// user_id is put first, so a pair with the same key replaces it, and later duplicate
			// keys also replace earlier ones. For example, pairs (a,1) and (a,2) send "a":"2".
			json.put("user_id", AppPreferences.getInstance().getUserId());

			for (Pair<String, String> e : params) {
				json.put(e.first, e.second);
			}
			// If building the JSON throws, the map is returned without the data field.
			param.put("data", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}
}
