/*
 * Robolectric tests that drive the app through its screens rather than by calling methods
 * directly. open() mirrors a real launch: it clicks a launcher button, takes the intent
 * MainActivity started, and builds the lyrics activity from it. The other tests then check the
 * launcher's intents, the lyrics text, the menu zoom, the touch colouring and the ads shown around
 * back navigation.
 */
package hanuman.sunderkand.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/** Opens a text the way the app does: a tap on the launcher's button for it. */
	static DisplaySundarkandActivity open(int buttonId) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(buttonId).performClick();
		// getNextStartedActivity removes the intent from Robolectric's queue, so each click must
		// be followed by exactly one read.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(DisplaySundarkandActivity.class, intent).setup().get();
	}

	static String title(DisplaySundarkandActivity activity) {
		return ((TextView) activity.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void launcherButtonsOpenTheirText() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// One launcher instance serves both clicks; because each intent is popped right after its
		// click, the two never mix.
		for (int id : new int[] {R.id.sunderkand, R.id.bajarang_ban}) {
			main.findViewById(id).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(DisplaySundarkandActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(id, intent.getBundleExtra("song_data").getInt("sundarkand_id"));
		}
	}

	@Test
	public void showsTheChosenLyrics() {
		DisplaySundarkandActivity activity = open(R.id.sunderkand);
		StringBuilder parts = new StringBuilder();
		// The Sundarkand text is split across twelve string resources named sundarkand_lyrics1 to
		// sundarkand_lyrics12. They are found by name and joined in order, so the title must equal
		// all twelve concatenated.
		for (int i = 1; i <= 12; i++) {
			parts.append(activity.getString(activity.getResources().getIdentifier("sundarkand_lyrics" + i, "string", activity.getPackageName())));
		}
		assertEquals(parts.toString(), title(activity));
		assertEquals(activity.getString(R.string.chalisa_lyrics), title(open(R.id.hanuman_chalisa)));
	}

	@Test
	public void zoomInThenOutChangesTextSizeByTwo() {
		DisplaySundarkandActivity activity = open(R.id.hanuman_aarti);
		TextView title = (TextView) activity.findViewById(R.id.title);
		// The size is held in sp but getTextSize returns pixels, so each check multiplies by
		// scaledDensity. For example, a start of 18 at scaledDensity 2 gives 36 px, then 40 px
		// after zoom in, then 36 px again.
		float scaled = activity.getResources().getDisplayMetrics().scaledDensity;
		float start = activity.mTextSize;
		assertEquals(title.getTextSize(), start * scaled, 0.01);
		shadowOf(activity).clickMenuItem(R.id.action_zoomin);
		assertEquals((start + 2) * scaled, title.getTextSize(), 0.01);
		shadowOf(activity).clickMenuItem(R.id.action_zoomout);
		assertEquals(start * scaled, title.getTextSize(), 0.01);
	}

	@Test
	public void touchColoursTheButton() {
		DisplaySundarkandActivity activity = open(R.id.sunderkand);
		Button button = new Button(activity);
		// A press paints the button with the colour from the "background" string resource;
		// releasing it restores "button_color".
		activity.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(Color.parseColor(activity.getString(R.string.background)), ((ColorDrawable) button.getBackground()).getColor());
		activity.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(Color.parseColor(activity.getString(R.string.button_color)), ((ColorDrawable) button.getBackground()).getColor());
	}

	@Test
	public void showsBannerAndInterstitialOnBack() {
		DisplaySundarkandActivity activity = open(R.id.sunderkand);
		// The banner must be the first child of the ads_linear container.
		assertSame(activity.mAdView, ((LinearLayout) activity.findViewById(R.id.ads_linear)).getChildAt(0));
		activity.onBackPressed();
		// The interstitial is detected only through the log line the activity writes under tag
		// "TAG" when the ad is shown.
		assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.equals("The ad was shown.")));
		assertTrue(activity.isFinishing());
	}
}
