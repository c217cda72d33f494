/*
 * Runs the whole app once under Robolectric, without asserts. It resolves the launcher activity
 * from the package's launch intent and clicks the button named by the "text" system property. It
 * opens the lyrics screen from the intent that click started and prints its text. It then taps
 * play, runs MusicService with the recorded start intent, and prints the loaded song's resource
 * name and whether it is playing.
 */
package hanuman.sunderkand.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app with Robolectric as its host: mvn -q test -Dtest=Start -Dtext=hanuman_chalisa
 * (-Dtext names a launcher button: sunderkand, hanuman_chalisa, bajarang_ban or hanuman_aarti).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device's decoder: every song lasts 60 s.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws if the launch component is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		// With no -Dtext the Sundarkand button is used.
		String text = System.getProperty("text", "sunderkand");
		// An unknown name makes getIdentifier return 0, so findViewById finds nothing and the
		// click fails with a NullPointerException.
		main.findViewById(app.getResources().getIdentifier(text, "id", app.getPackageName())).performClick();

		DisplaySundarkandActivity lyrics = Robolectric.buildActivity(DisplaySundarkandActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		System.out.println(AppTest.title(lyrics));

		lyrics.findViewById(R.id.play).performClick();
		// Robolectric only records startService, so the service is built here from that recorded
		// intent and given one start command.
		MusicService service = Robolectric.buildService(MusicService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1).get();
		System.out.println("playing " + app.getResources().getResourceEntryName(shadowOf(service.mPlayer).getSourceResId())
				+ ": " + service.mPlayer.isPlaying());
	}
}
