/*
 * Builds an HttpClient for each request and runs it with the response handler that fits the
 * expected result. The handlers cover an XML parser, a Zine, a cached bitmap or raw bytes. The
 * proxy choice depends on getApnType, which reads the static context field, so that field has to
 * be set before any request.
 */
package viva.android.pad.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.Log;

/**
 * Sends HTTP requests, routing through the ctwap proxy when the phone is on that APN.
 */
public class HttpHelper {
	/** System Log Tag. */
	public static final String TAG = HttpHelper.class.getName();

	/** Enum network type CTNET. */
	public static final String CTNET = "ctnet";

	/** Enum network type CTWAP. */
	public static final String CTWAP = "ctwap";

	/** Define PRERERRED APN URI */
	public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/** initialize time out delay timer. */
	public static int TIME_OUT_DELAY = 30 * 1000;

	/**
	 * If this is null, getApnType throws inside getClient's inner try, and the client falls back
	 * to a direct connection.
	 */
	public static Context context;

	/**
	 * Unlike the methods below, exceptions from the request reach the caller here.
	 */
	public static XmlPullParser getXML(HttpUriRequest httpget) throws ClientProtocolException, IOException {
		HttpClient httpClient = getClient();
		ResponseHandler<XmlPullParser> xmlHandler = new XMLResponseHandler();
		Log.d(TAG, httpget.getURI().toString());

		XmlPullParser doc = httpClient.execute(httpget, xmlHandler);
		return doc;
	}

	/**
	 * Any failure in the request or in ZineParser is caught, and the method returns null.
	 */
	public static Zine getZineXML(HttpUriRequest httpget) throws ClientProtocolException, IOException {
		HttpClient httpClient = getClient();
		Zine mag = null;
		try {
			ResponseHandler<XmlPullParser> handler = new XMLResponseHandler();
			XmlPullParser xml = httpClient.execute(httpget, handler);
			mag = ZineParser.parseZine(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mag;
	}

	/**
	 * 获取网络图片
	 */
	public static Bitmap getBitmap(HttpUriRequest httpget, String cacheFileName) throws ClientProtocolException,
			IOException {

		// Every Exception is swallowed silently, so callers get null rather than the declared
		// exceptions. An OutOfMemoryError still escapes, because it is an Error.
		Bitmap bmp = null;
		try {
			HttpClient httpClient = getClient();
			ResponseHandler<Bitmap> handler = new BitmapResponseHandler(cacheFileName);
			bmp = httpClient.execute(httpget, handler);
		} catch (Exception e) {
		}
		return bmp;
	}

	/**
	 * 返回杂志图片
	 */
	public static Bitmap getZineBitmap(HttpUriRequest gethead, String cacheFileName, String magId)
			throws ClientProtocolException, IOException {
		HttpClient httpClient = getClient();
		Bitmap bmp = null;
		try {
			ResponseHandler<Bitmap> handler = new BitmapResponseHandler(cacheFileName, magId);
			bmp = httpClient.execute(gethead, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}

	public static byte[] getRawData(HttpUriRequest httpget) {

		byte[] rawData = null;
		try {
			HttpClient httpClient = getClient();
			ResponseHandler<byte[]> handler = new ByteArrayResponseHandler();
			rawData = httpClient.execute(httpget, handler);
		} catch (Exception e) {
		}
		return rawData;
	}

	/**
	 * Each call creates a new DefaultHttpClient, so no connection state is shared between
	 * requests.
	 */
	public static HttpClient getClient() {
		HttpClient httpClient = null;
		try {

			HttpParams httpParams = new BasicHttpParams();

			// This connection timeout is set again below from TIME_OUT_DELAY, and that later value
			// is the one in force.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			httpClient = new DefaultHttpClient(httpParams);
			try {
				String curApn = getApnType(context);
				if (curApn != null && curApn.equals("ctwap")) {
					String host = Proxy.getDefaultHost();
					int port = Proxy.getDefaultPort();
					// The system reports -1 when no proxy port is configured, so port 80 is used
					// instead.
					if (port == -1) {
						port = 80;
					}
					if (host != null) {
						final HttpHost proxy = new HttpHost(host, port, null);
						httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					} else {
						// If the system reports no proxy host while on ctwap, a fixed fallback
						// proxy on port 80 is used.
						final HttpHost proxy = new HttpHost("10.0.0.200", 80);
						httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					}
				} else {
					// Removing the proxy setting makes every APN other than ctwap connect
					// directly.
					httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
				}
			} catch (Exception e) {
				httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}

			httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT_DELAY);
			httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("UI", "time out");
			httpClient = null;
		}
		return httpClient;
	}
	/**
	 * @param context
	 * @return 获取当前网络状态，如果为空或者获取失败，默认为wifi
	 */
	public static String getApnType(Context context) {
		// Resolves in this order: "wifi" when the active network is named wifi; for mobile,
		// "ctwap" or "ctnet" when the lowercased extra info matches exactly. For example, extra
		// info "CTWAP" becomes "ctwap". Any other APN, any other network type, no active network,
		// or an exception such as null extra info all leave the default "wifi".
		String apntype = "wifi";
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			try {
				if (activeNetInfo.getTypeName().equalsIgnoreCase("wifi")) {
					apntype = "wifi";
				} else {
					int type = activeNetInfo.getType();
					if (type == ConnectivityManager.TYPE_MOBILE) {
						String extraInfo = activeNetInfo.getExtraInfo().toLowerCase();
						if (extraInfo.equals(CTWAP)) {
							apntype = CTWAP;
						} else if (extraInfo.equals(CTNET)) {
							apntype = CTNET;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return apntype;
	}
}
