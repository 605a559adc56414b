/*
 * Response handler that wraps the body in an XmlPullParser and hands it to
 * ParserHelper.getMagDetailInfo, returning the parsed MagzineDetailInfo.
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

import viva.android.pad.util.Log;
import viva.android.pad.vmag.model.MagzineDetailInfo;
import viva.android.pad.vmag.model.ParserHelper;

public class MagazineDetailResponseHandler implements ResponseHandler<MagzineDetailInfo> {
	private final String TAG = MagazineDetailResponseHandler.class.getSimpleName();

	@Override
	public MagzineDetailInfo handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		HttpEntity entity = response.getEntity();
		InputStream inStream = entity.getContent();
		// The reader uses the platform default charset rather than any encoding given in the
		// response.
		InputStreamReader reader = new InputStreamReader(inStream);
		XmlPullParser xml = null;
		try {
			xml = Xml.newPullParser();
			xml.setInput(reader);
		} catch (XmlPullParserException e) {
			Log.e(TAG, e.getMessage());
		}
		MagzineDetailInfo md = ParserHelper.getMagDetailInfo(xml);
		return md;
	}

}
