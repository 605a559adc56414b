/*
 * Response handler for Apache HttpClient that reads the body of a successful reply fully into a
 * byte array; for any other status it drains the body and throws with the status code and reason.
 */
package viva.android.pad.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Returns the whole response body; a reply other than 2xx throws, so no error page is cached.
 */
public class ByteArrayResponseHandler implements ResponseHandler<byte[]> {

	@Override
	public byte[] handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		HttpEntity entity = response.getEntity();
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() < 200 || status.getStatusCode() >= 300) {
			if (entity != null) {
				// Consuming the body before throwing lets the connection be released for reuse.
				entity.consumeContent();
			}
			throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
		}
		return entity == null ? null : EntityUtils.toByteArray(entity);
	}
}
