/*
 * Turns an HTTP response into an XmlPullParser over its body. The whole body is read and decoded
 * as UTF-8, cut to start at the first '<' with its final character removed, and given to a new
 * parser set to UTF-8. The parser comes back unstarted for the caller to drive. If creating the
 * parser fails, null is returned; if setting its input fails, the parser is returned without
 * input.
 */
package viva.android.pad.http;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import viva.android.pad.util.Log;

public class XMLResponseHandler implements ResponseHandler<XmlPullParser> {

    public final static String TAG = XMLResponseHandler.class.getName();

    @Override
    public XmlPullParser handleResponse(HttpResponse response)
            throws ClientProtocolException, IOException {

        final HttpEntity entity = response.getEntity();

        byte[] totalData = EntityUtils.toByteArray(entity);
        String data = new String(totalData, "utf-8");
        // Skip anything before the first tag and drop the last character
        int start = data.indexOf("<");
        if (start < 0) {
            throw new ClientProtocolException("no XML in the response");
        }
        // For a body of ok<r/> followed by a newline, start is 2 and <r/> is kept; the last
        // character is always dropped, even when it belongs to the XML.
        data = data.substring(start, data.length() - 1);
        Log.d(TAG, data);
        InputStream inputStream = new ByteArrayInputStream(data.getBytes());

        XmlPullParser parser = null;

        try {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
        } catch (XmlPullParserException e) {
            Log.e(TAG, "handleResponse:" + e.getMessage());
        } catch (Exception e) {

        } finally {
            entity.consumeContent();
        }

        return parser;
    }
}
