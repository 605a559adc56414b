/*
 * Turns an HTTP response body into a Zine. It wraps the entity's content stream in a reader,
 * points an Android pull parser at it and hands that parser to ZineParser.parseZine. The time
 * taken is logged at error level, and the parsed Zine is returned to the HTTP client that runs
 * this handler.
 */
package viva.android.pad.http;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.Log;

/**
 * 解析xml的ResponseHandler
 *
 */
public class ZineResponseHandler implements ResponseHandler<Zine> {

	public final static String TAG = XMLResponseHandler.class.getName();

	@Override
	public Zine handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		HttpEntity entity = response.getEntity();
		XmlPullParser parser = null;
		long t = System.currentTimeMillis();
		InputStream instream = entity.getContent();
		InputStreamReader reader = new InputStreamReader(instream);
		try {
			parser = Xml.newPullParser();
			parser.setInput(reader);
		} catch (XmlPullParserException e) {
			Log.e(TAG, e.getMessage());
		}
		Zine zine = ZineParser.parseZine(parser);
		// t now holds the milliseconds spent from before getContent until parseZine returned.
		t = System.currentTimeMillis() - t;
		Log.e(TAG, "444444444444444444=" + t);

		return zine;
	}

}
