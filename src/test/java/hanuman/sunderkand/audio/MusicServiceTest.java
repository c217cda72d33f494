/*
 * Tests the play button and MusicService together under Robolectric, which records start and stop
 * requests instead of running them. tapPlay clicks play, checks the command and index in the
 * recorded intent, and then carries out the request itself, creating, reusing or destroying one
 * service controller. Every song is made to last 60 s, so advancing the main looper's clock moves
 * playback and eventually completes a song. The activity's static index and resume flag are shared
 * with the service.
 */
package hanuman.sunderkand.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
	Application app;
	SharedPreferences prefs;
	ServiceController<MusicService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The device's decoder: every song lasts 60 s.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The flag is static and the pause path sets it, so it is cleared before each test;
		// otherwise one test's pause would turn another test's resume into a seek.
		DisplaySundarkandActivity.isResumeSelected = false;
	}

	/** Taps play and does Android's part: stopService ends the running service, startService starts one. */
	MusicService tapPlay(DisplaySundarkandActivity activity, String expectedCommand) {
		activity.findViewById(R.id.play).performClick();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(expectedCommand, intent.getStringExtra(MusicService.CMD_NAME));
		assertEquals(DisplaySundarkandActivity.mCurrentSongIndex, intent.getIntExtra(MusicService.ARG_INDEX, -1));
		// A recorded stop means the activity called stopService, so the running instance is
		// destroyed and the next command starts a fresh one.
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		if (service == null) {
			// A fresh controller runs onCreate and then onStartCommand; an existing one only
			// receives onStartCommand, as a running service would.
			service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
		} else {
			service.get().onStartCommand(intent, 0, 2);
		}
		return service.get();
	}

	static int songOf(MusicService service) {
		// The source resource id shows which raw song the current player was built from.
		return shadowOf(service.mPlayer).getSourceResId();
	}

	@Test
	public void playPausesAndResumesWhereItStopped() {
		DisplaySundarkandActivity activity = AppTest.open(R.id.hanuman_chalisa);
		MusicService playing = tapPlay(activity, MusicService.CMD_RESUME);
		assertTrue(playing.mPlayer.isPlaying());
		assertEquals(R.raw.chalisa, songOf(playing));

		// With the player started, advancing the clock by 5 s moves playback to 5000 ms, which the
		// pause then stores.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		tapPlay(activity, MusicService.CMD_PAUSE);
		assertFalse(playing.mPlayer.isPlaying());
		assertEquals(5000, prefs.getInt("chalisa", 0));

		MusicService resumed = tapPlay(activity, MusicService.CMD_RESUME);
		assertTrue(resumed.mPlayer.isPlaying());
		assertEquals(5000, resumed.mPlayer.getCurrentPosition());
	}

	@Test
	public void resumeDialogChoosesWhereToStart() {
		// Each pass re-saves 3000 ms under "bajrang", so both dialog buttons start from the same
		// stored position.
		for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			prefs.edit().putInt("bajrang", 3000).commit();
			DisplaySundarkandActivity activity = AppTest.open(R.id.bajarang_ban);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			MusicService playing = tapPlay(activity, MusicService.CMD_RESUME);
			assertEquals(R.raw.bajrang, songOf(playing));
			// Positive keeps the stored 3000 ms and seeks there; negative is expected to reset the
			// stored value and start at 0.
			int expected = button == DialogInterface.BUTTON_POSITIVE ? 3000 : 0;
			assertEquals(expected, prefs.getInt("bajrang", -1));
			assertEquals(expected, playing.mPlayer.getCurrentPosition());
		}
	}

	@Test
	public void endedSongMovesOnAndTheScreenFollows() {
		DisplaySundarkandActivity activity = AppTest.open(R.id.hanuman_aarti);
		MusicService playing = tapPlay(activity, MusicService.CMD_RESUME);

		// A phone-state broadcast is expected to leave the text unchanged and to start no service.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.aarti_lyrics), AppTest.title(activity));
		assertNull(shadowOf(app).getNextStartedService());

		// 61 s passes the 60 s length, so onCompletion fires for index 3 and plays (3 + 1) % 4 =
		// 0. mPlayer is replaced, and songOf reads the new player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(R.raw.sunderkand, songOf(playing));
		assertTrue(playing.mPlayer.isPlaying());
		// Index 1 is the service's UPDATE_UI broadcast; index 0 is the phone-state broadcast sent
		// above.
		Intent update = shadowOf(app).getBroadcastIntents().get(1);
		assertEquals("UPDATE_UI", update.getAction());
		assertEquals(0, update.getIntExtra("CURRENT_SONG", -1));
		assertTrue(AppTest.title(activity).startsWith(activity.getString(R.string.sundarkand_lyrics1)));
		// After the update, the screen is expected to request CMD_PLAY for index 0 itself.
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(MusicService.CMD_PLAY, play.getStringExtra(MusicService.CMD_NAME));
		assertEquals(0, play.getIntExtra(MusicService.ARG_INDEX, -1));
	}
}
