/*
 * Drives the app from its launcher activity through each activity it goes on to start, saving
 * every screen as a PNG and printing the texts it shows. start() builds the launcher activity,
 * then waits for the next started activity before shooting the current one, so each screen is
 * captured after its startup work settles. shoot() lays the window out at a fixed size, writes the
 * file and calls describe() to walk the view tree.
 */
package viva.android.pad;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

/**
 * The start: runs the launcher activity as its users would, against the stand-in server, follows each
 * activity that the app starts and writes a PNG of each screen to target/screens/. Not a test; run it
 * with {@code mvn test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final File screens = new File("target/screens");

	@Test
	public void start() throws IOException {
		Host.prepare();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume, and the idle then drains the tasks those steps
		// posted to the main looper.
		Activity activity = Robolectric.buildActivity(VMag.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		int n = 0;
		while (activity != null) {
			Activity current = activity;
			Activity[] next = new Activity[1];
			// The one-element array lets the lambda hand back the activity it found. The wait is
			// bounded by 8000, so a screen that starts nothing leaves null and ends the loop.
			Host.idleUntil(() -> (next[0] = Host.next(current)) != null, 8000);
			// Numbering from 1 keeps the files in visit order, for example 1-VMag.png for the
			// launcher.
			shoot(current, ++n);
			activity = next[0];
		}
	}

	private void shoot(Activity activity, int n) throws IOException {
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force the decor view to 1280 by 752 whatever the window size is, and
		// layout has to follow measure before draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(752, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 752);
		Bitmap bitmap = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		screens.mkdirs();
		File file = new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + file + ": " + activity.getClass().getSimpleName() + " " + describe(root));
	}

	/** The texts that a screen shows, in order. */
	private static String describe(View view) {
		StringBuilder text = new StringBuilder();
		// A view that is not visible adds nothing, and its children are skipped too because the
		// recursion stops here.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof android.widget.TextView) {
			CharSequence s = ((android.widget.TextView) view).getText();
			if (s != null && s.length() > 0) {
				text.append('[').append(s).append("] ");
			}
		}
		// Children are read in index order, so the texts come out in drawing order; a view that is
		// both TextView and ViewGroup gives its own text first.
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				text.append(describe(group.getChildAt(i)));
			}
		}
		return text.toString();
	}
}
