/*
 * Launcher screen that listens to its four text buttons itself. onClick turns whichever button was
 * tapped into an explicit intent for DisplaySundarkandActivity, so the next screen learns which
 * text to show only from that button's view id.
 */
package hanuman.sunderkand.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: one button per text, each carrying the view id that DisplaySundarkandActivity
 * reads from song_data/sundarkand_id.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// All four buttons must be listed here; a button left out of this array does nothing when
		// tapped.
		for (int id : new int[] {R.id.sunderkand, R.id.hanuman_chalisa, R.id.bajarang_ban, R.id.hanuman_aarti}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		// The raw view id is what gets sent, so changing a button's id in the layout changes the
		// value the lyrics screen receives.
		bundle.putInt("sundarkand_id", v.getId());
		Intent intent = new Intent(this, DisplaySundarkandActivity.class);
		intent.putExtra("song_data", bundle);
		startActivity(intent);
	}
}
