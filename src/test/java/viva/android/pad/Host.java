package viva.android.pad;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import viva.android.pad.stub.InterfaceServer;

/**
 * Plays the system's part for the app under Robolectric: the host flag that
 * LocalActivityManager needs, the stand-in server, the looper, and the
 * activities that the app asks the system to start.
 */
public final class Host {

	private Host() {
	}

	/**
	 * Turns off the SDK-sandbox flag that LocalActivityManager trips over, puts the device on wifi
	 * and starts the stand-in server.
	 */
	public static void prepare() {
		try {
			// The field is static, so get and set take a null receiver. Each call wraps whatever
			// fake an earlier call left there.
			Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
			field.setAccessible(true);
			FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) field.get(null));
			flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
			field.set(null, flags);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Sets the name getTypeName() reports, alongside the TYPE_WIFI constant.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		InterfaceServer.start();
	}

	/** Has the stand-in answer this interface page with the status and body (none when null), until restore. */
	public static void answer(String page, int status, String body) {
		// HttpServer picks the longest matching context path, so this exact page wins over any
		// shorter one. A second answer for the same page before restore throws
		// IllegalArgumentException.
		InterfaceServer.start().createContext("/apad/interface/" + page, ex -> {
			if (body == null) {
				// Length -1 sends no body; 0 would mean a chunked body of unknown length.
				ex.sendResponseHeaders(status, -1);
			} else {
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				// This is a byte count, not a char count: "热点" is 2 chars but 6 UTF-8 bytes.
				ex.sendResponseHeaders(status, bytes.length);
				ex.getResponseBody().write(bytes);
			}
			ex.close();
		});
	}

	/** Has the stand-in answer this interface page itself again. */
	public static void restore(String page) {
		// Throws IllegalArgumentException when no answer is set for the page.
		InterfaceServer.start().removeContext("/apad/interface/" + page);
	}

	/** Idles the main looper (and its clock) while background threads work, until the condition holds. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		// Deadline is wall time, while the looper clock moves 50 ms per round. A round sleeps at
		// least 20 ms, so a 1000 ms wait runs at most about 51 rounds and moves the looper clock
		// up to about 2.55 s.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Runs the looper tasks that fall due in the next 50 ms of its clock, so delayed posts
			// fire. The condition is checked afterwards, so even a zero wait idles once.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Builds the next activity that the app asked the system to start (from any of its activities), or null. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null && from != null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		try {
			// An intent without a component throws NullPointerException here.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the launcher activity, follows it to VPageController and waits until the home page has its issues. */
	public static VPageController startApp() {
		prepare();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		VMag vmag = Robolectric.buildActivity(VMag.class, launch).setup().get();
		Activity[] started = new Activity[1];
		// next consumes the request and builds the activity, so the poll that sees it must keep it
		// in started[0]. A lambda cannot assign a local.
		if (!idleUntil(() -> (started[0] = next(vmag)) != null, 30000)) {
			throw new AssertionError("VMag started nothing");
		}
		VPageController controller = (VPageController) started[0];
		// The result is not checked: with no issues after 30 s, the controller is still returned.
		idleUntil(() -> {
			Activity home = VPageController.manager.getActivity("Module0");
			return home instanceof VHomePage && ((VHomePage) home).mHomepage != null
					&& ((VHomePage) home).mHomepage.getMagItemList() != null
					&& !((VHomePage) home).mHomepage.getMagItemList().isEmpty();
		}, 30000);
		return controller;
	}
}
