package viva.android.pad.ljw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;

import viva.android.pad.R;

/** The two demo screens, which nothing in the app opens, start from their intents and show their rows. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

	@Test
	public void shouYeShowsAlternatingBlocks() {
		ShouYeActivity activity = Robolectric.buildActivity(ShouYeActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.zhazhi_layout);
		// thirteen entries, a block for every five: left, right, left
		assertEquals(3, rows.getChildCount());
		assertTrue(rows.getChildAt(0) instanceof ShouYeLeftItemLayout);
		assertTrue(rows.getChildAt(1) instanceof ShouYeRightItemLayout);
		assertTrue(rows.getChildAt(2) instanceof ShouYeLeftItemLayout);
	}

	@Test
	public void zaZhiShowsARowForEveryFour() {
		ZaZhiMainActivity activity = Robolectric.buildActivity(ZaZhiMainActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.zhazhi_layout);
		// eleven entries: rows at 0, 4 and 8
		assertEquals(3, rows.getChildCount());
		assertTrue(rows.getChildAt(2) instanceof ZhaZhiItemLayout);
	}
}
