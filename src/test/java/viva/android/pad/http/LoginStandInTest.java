package viva.android.pad.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import org.apache.http.client.ClientProtocolException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import viva.android.pad.Host;
import viva.android.pad.stub.InterfaceServer;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

/** The app's login request, read by its own parser, against the interface server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginStandInTest {

	@Before
	public void setUp() {
		InterfaceServer.start();
	}

	@Test
	public void firstLoginGivesNewUserAndKnownUidTheSameUser() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserInfo first = ParserHelper.getUserInfoLjw(HttpHelper.getXML(RequestManager.login(context, "")));
		assertNotNull(first.getUserId());
		assertNotNull(first.getSessionId());
		assertEquals(RequestManager.version, first.getVersion());

		UserInfo again = ParserHelper.getUserInfoLjw(HttpHelper.getXML(RequestManager.login(context, first.getUserId())));
		assertEquals(first.getUserId(), again.getUserId());
		assertEquals(first.getSessionId(), again.getSessionId());
	}

	/** A reply without XML, e.g. an empty body, fails the request as a protocol error. */
	@Test
	public void replyWithoutXmlFailsTheRequest() {
		Host.answer("login.jsp", 200, null);
		try {
			assertThrows(ClientProtocolException.class,
					() -> HttpHelper.getXML(RequestManager.login(RuntimeEnvironment.getApplication(), "")));
		} finally {
			Host.restore("login.jsp");
		}
	}
}
