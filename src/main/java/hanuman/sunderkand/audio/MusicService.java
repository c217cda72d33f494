/*
 * Started service with no binding. Each start intent carries a command name and a song index. Play
 * and resume both rebuild the player from scratch through play(). Pause stores the current
 * position in default shared preferences and sets the activity's static resume flag, which the
 * next resume reads. When a song ends, onCompletion starts the next one and broadcasts its index
 * so the screen can follow.
 */
package hanuman.sunderkand.audio;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Plays the four songs in the activity's index order, saves the paused position under the keys
 * that DisplaySundarkandActivity reads, and moves on to the next song when one ends.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

	public static final String ACTION_CMD = "hanuman.sunderkand.audio.ACTION_CMD";
	public static final String ARG_INDEX = "ARG_INDEX";
	public static final String CMD_NAME = "CMD_NAME";
	public static final String CMD_PLAY = "CMD_PLAY";
	public static final String CMD_PAUSE = "CMD_PAUSE";
	public static final String CMD_RESUME = "CMD_RESUME";
	public static final String CMD_STOP = "CMD_STOP";

	/**
	 * SONGS and KEYS are parallel, with the same index on both, so any index must be 0 to 3 or the
	 * array lookups throw.
	 */
	static final int[] SONGS = {R.raw.sunderkand, R.raw.chalisa, R.raw.bajrang, R.raw.aarti};
	static final String[] KEYS = {"sunderkand", "chalisa", "bajrang", "aarti"};

	MediaPlayer mPlayer;
	/**
	 * Index of the song loaded in mPlayer; pause saves its position under this key, not under the
	 * intent's index.
	 */
	int mSongIndex;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing index falls back to 0, the first song.
		int index = intent.getIntExtra(ARG_INDEX, 0);
		String command = intent.getStringExtra(CMD_NAME);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		if (CMD_PLAY.equals(command)) {
			play(index, 0);
		} else if (CMD_RESUME.equals(command)) {
			// Resume seeks to the saved position only while the activity's static flag is set;
			// otherwise it starts at 0.
			play(index, DisplaySundarkandActivity.isResumeSelected ? prefs.getInt(KEYS[index], 0) : 0);
		} else if (CMD_PAUSE.equals(command) && mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			prefs.edit().putInt(KEYS[mSongIndex], mPlayer.getCurrentPosition()).commit();
			DisplaySundarkandActivity.isResumeSelected = true;
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// until another command is sent.
		return START_NOT_STICKY;
	}

	void play(int index, int position) {
		// The old player is released first, so only one MediaPlayer plays at a time.
		release();
		mSongIndex = index;
		// create returns null when the file cannot be decoded.
		mPlayer = MediaPlayer.create(getApplicationContext(), SONGS[index]);
		if (mPlayer != null) {
			mPlayer.setOnCompletionListener(this);
			mPlayer.seekTo(position);
			mPlayer.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Wraps around the list: after index 3, (3 + 1) % 4 = 0, so the first song plays again.
		int next = (mSongIndex + 1) % SONGS.length;
		play(next, 0);
		Intent intent = new Intent("UPDATE_UI");
		intent.putExtra("CURRENT_SONG", next);
		sendBroadcast(intent);
	}

	void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
