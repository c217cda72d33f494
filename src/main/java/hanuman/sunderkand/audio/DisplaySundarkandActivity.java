/*
 * Shows the lyrics of one of four texts in a scrolling TextView with a bundled Hindi font, and
 * turns taps on the play button into commands sent to MusicService. The screen id comes from the
 * launching intent's "song_data" bundle, and selectSong maps it to a song index from 0 to 3. That
 * index names both the saved playback position in default SharedPreferences and the ARG_INDEX
 * extra sent to the service, and a nonzero saved position brings up a resume dialog. A broadcast
 * receiver keeps the static screen id and song index in step with "UPDATE_UI" broadcasts, and
 * re-selects and plays the song only while the activity is in the foreground. A banner ad and an
 * interstitial ad are loaded alongside.
 */
package hanuman.sunderkand.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class DisplaySundarkandActivity extends Activity implements View.OnTouchListener, View.OnClickListener{

	/**
	 * Static, so the screen id and song index are shared by every instance of this activity and
	 * last as long as the process, not just one activity object.
	 */
	static int mCurrentScreenId = 0;
	/**
	 * Set true in onResume and false in onPause; the receiver reads it to decide whether to redraw
	 * and start playback.
	 */
	static boolean mIsForeground = false;
	/**
	 * Index 0 to 3, in the same order as the preference keys in getResumePosition and the cases in
	 * updateScreenId.
	 */
	static int mCurrentSongIndex = 0;
	/**
	 * Records the answer to the resume dialog: true for YES, false for NO.
	 */
	static boolean isResumeSelected;
	private TextView mTitleView;
	Typeface mTypeFace;
	/**
	 * Held in sp and changed by 2 on each zoom menu tap.
	 */
	float mTextSize;
	private ImageButton mPlayButton;
	MusicService mMusicService;
	UpdateUIReceiver mUpdateUIReceiver; 
	AdView mAdView;
	AdRequest mAdRequest;
	InterstitialAd mInterstitialAd;


	/**
	 * Maps the index to its preference key, for example 1 to "chalisa", and returns 0 when no
	 * position has been stored under that key.
	 */
	int getResumePosition(int songIndex){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String key = (songIndex==0)?
				"sunderkand":(songIndex==1)?
						"chalisa":(songIndex==2)?
								"bajrang":(songIndex==3)?
										"aarti":null;
										return prefs.getInt(key, 0);
	}

	void saveResumePosition(int songIndex, int position){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		String key = (songIndex==0)?
				"sunderkand":(songIndex==1)?
						"chalisa":(songIndex==2)?
								"bajrang":(songIndex==3)?
										"aarti":null;
										editor.putInt(key, position);
										// commit writes synchronously on the calling thread, so
										// the value can be read back right after this returns.
										editor.commit();
	}

	/**
	 * The dialog does not block, so selectSong carries on past it while the dialog is still
	 * showing.
	 */
	void ShowResumeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle("Sundarkand");
		builder.setMessage("Resume from last position?");  
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isResumeSelected = true;
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isResumeSelected = false; 
				// Storing 0 makes getResumePosition return 0, so selectSong shows no dialog for
				// this song until a nonzero position is saved again.
				saveResumePosition(mCurrentSongIndex, 0);
				dialog.dismiss();
			}
		});
		builder.create().show(); 
	}
	
	
	/**
	 * Turns the screen width from pixels into dp for the adaptive banner. For example, 1080 px at
	 * density 3.0 gives 360 dp.
	 */
	private AdSize getAdSize() {                                                                                                                           
        // Determine the screen width to use for the ad width.             
        Display display = getWindowManager().getDefaultDisplay();                             
        DisplayMetrics outMetrics = new DisplayMetrics();                                     
        display.getMetrics(outMetrics);                                                       

        float density = outMetrics.density;                                                   

        float adWidthPixels = outMetrics.widthPixels;                                         

        // The cast truncates any fractional dp.
        int adWidth = (int) (adWidthPixels / density);                                        
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);                     
    }   
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sundarkand_lyrics);

		// Starting the load first gives the interstitial time to arrive before a back press tries
		// to show it.
		LoadInterstitialAd();
		mTypeFace = Typeface.createFromAsset(getAssets(), "DroidHindi.ttf");
		mTitleView = (TextView)findViewById(R.id.title);
		// getTextSize returns pixels, while setTextSize(float) in the zoom handler takes sp, so the
		// starting value is converted with the screen's scaled density.
		mTextSize = mTitleView.getTextSize()/getResources().getDisplayMetrics().scaledDensity;
	
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ads_linear);
		mAdView = new AdView (this);
		mAdRequest = new AdRequest.Builder().build();
		
		// Determine the screen width to use for the ad width.
		AdSize adSize = getAdSize();
		
		// Set the adSize (and width) on the AdView.
		mAdView.setAdSize(adSize);
		mAdView.setAdUnitId(getResources().getString(R.string.sundarkand_banner_id));
		
		linearLayout.addView(mAdView);

		mUpdateUIReceiver = new UpdateUIReceiver(); 
		IntentFilter intentFilter = new IntentFilter();
		// Add action to be filtered
		intentFilter.addAction("UPDATE_UI");
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		// Registered here and unregistered in onDestroy, so the receiver also gets broadcasts
		// while the activity is paused. That is why it checks mIsForeground.
		registerReceiver(mUpdateUIReceiver, intentFilter);

		Bundle bundle = getIntent().getBundleExtra("song_data");
		// The value is a view id such as R.id.sunderkand, which selectSong matches against its
		// cases.
		mCurrentScreenId = bundle.getInt("sundarkand_id");

		mPlayButton = (ImageButton)findViewById(R.id.play);

		if (mPlayButton != null) {
			mPlayButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The tag holds the resource id of the icon now shown, and onClick compares it to tell
			// the playing state from the paused state.
			mPlayButton.setTag(R.drawable.play);
		}

		if(mPlayButton != null)
			mPlayButton.setOnClickListener(this);

		mMusicService = new MusicService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(mAdView != null && mAdRequest != null){
			mAdView.loadAd(mAdRequest);
		}
		mIsForeground = true;
		// With forcePlay false this only sets the lyrics and may offer a resume; it sends no
		// command to the service.
		selectSong(mCurrentScreenId,false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsForeground = false;

	}

	@Override
	public void onDestroy() {
		if (mUpdateUIReceiver != null) {
			unregisterReceiver(mUpdateUIReceiver);
		}
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Inverse of the mapping in selectSong. An index outside 0 to 3 leaves mCurrentScreenId
	 * unchanged.
	 */
	public void updateScreenId(int index) {
		switch (index) {
		case 0:
			mCurrentScreenId = R.id.sunderkand;
			break;
		case 1:
			mCurrentScreenId = R.id.hanuman_chalisa;
			break;
		case 2:
			mCurrentScreenId = R.id.bajarang_ban;
			break;
		case 3:
			mCurrentScreenId = R.id.hanuman_aarti;
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			// A pause icon means playback is running, so the tap switches the icon to play and
			// sends CMD_PAUSE for the current index.
			if (mPlayButton != null && mPlayButton.getTag() != null && (Integer)mPlayButton.getTag() == R.drawable.pause) {
				mPlayButton.setImageResource(R.drawable.play);
				mPlayButton.setTag(R.drawable.play);

				Intent serviceIntent = new Intent(MusicService.ACTION_CMD, null, getApplicationContext(), MusicService.class);
				serviceIntent.putExtra(MusicService.ARG_INDEX, mCurrentSongIndex);
				serviceIntent.putExtra(MusicService.CMD_NAME, MusicService.CMD_PAUSE);
				startService(serviceIntent);
			} else if (mPlayButton != null && mPlayButton.getTag() != null && (Integer)mPlayButton.getTag() == R.drawable.play) {
				mPlayButton.setImageResource(R.drawable.pause);
				mPlayButton.setTag(R.drawable.pause);

				Intent serviceIntent = new Intent(MusicService.ACTION_CMD, null, getApplicationContext(), MusicService.class);
				serviceIntent.putExtra(MusicService.ARG_INDEX, mCurrentSongIndex);
				serviceIntent.putExtra(MusicService.CMD_NAME, MusicService.CMD_STOP);
				// Stops any running service instance first, then starts it again with CMD_RESUME
				// for the same index.
				stopService(serviceIntent);

				serviceIntent =  new Intent(MusicService.ACTION_CMD, null, getApplicationContext(), MusicService.class);
				serviceIntent.putExtra(MusicService.ARG_INDEX, mCurrentSongIndex);
				serviceIntent.putExtra(MusicService.CMD_NAME, MusicService.CMD_RESUME);
				startService(serviceIntent);
			}
			break;
		default:
			// Any other view returns here, so only the play button reaches the invalidate below.
			return;
		}
		if (mPlayButton != null) {
			mPlayButton.invalidate();
		}
	}

	@Override
	public void onBackPressed() {
		if(mInterstitialAd != null)
		{
			// Shown only if a load has succeeded. show returns right away, and the activity still
			// finishes just after it.
			mInterstitialAd.show(this);
		}
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sunderkand, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_zoomin) {
			if(mTitleView != null){
				// The compound assignment updates the stored size before it is passed on, so
				// repeated taps add up. For example, 18 sp becomes 20 and then 22.
				mTitleView.setTextSize(mTextSize += 2);
				mTitleView.invalidate();
			}
		}else if (id == R.id.action_zoomout) {
			if(mTitleView != null){
				mTitleView.setTextSize(mTextSize -= 2);
				mTitleView.invalidate();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets mCurrentSongIndex and the lyrics for a known screen id, offers to resume if a position
	 * is saved, and sends CMD_PLAY only when forcePlay is true.
	 */
	public void selectSong(int screenId, boolean forcePlay) {
		switch (screenId) {

		case R.id.sunderkand:
			mCurrentSongIndex = 0; 

			if(mTitleView != null){

				String sunder1 =  getResources().getString(R.string.sundarkand_lyrics1);
				String sunder2 =  getResources().getString(R.string.sundarkand_lyrics2);
				String sunder3 =  getResources().getString(R.string.sundarkand_lyrics3);
				String sunder4 =  getResources().getString(R.string.sundarkand_lyrics4);
				String sunder5 =  getResources().getString(R.string.sundarkand_lyrics5);
				String sunder6 =  getResources().getString(R.string.sundarkand_lyrics6);
				String sunder7 =  getResources().getString(R.string.sundarkand_lyrics7);
				String sunder8 =  getResources().getString(R.string.sundarkand_lyrics8);
				String sunder9 =  getResources().getString(R.string.sundarkand_lyrics9);
				String sunder10 =  getResources().getString(R.string.sundarkand_lyrics10);
				String sunder11 =  getResources().getString(R.string.sundarkand_lyrics11);
				String sunder12 =  getResources().getString(R.string.sundarkand_lyrics12);

				// The Sundarkand text is kept in twelve string resources and joined here in order
				// into one string.
				String sundarkand =  sunder1 + sunder2 + sunder3 + sunder4 +
						sunder5 + sunder6 + sunder7 + sunder8 + sunder9 + sunder10 +
						sunder11 + sunder12;

				mTitleView.setText(sundarkand);

			}
			
			break;
		case R.id.hanuman_chalisa:
			mCurrentSongIndex = 1;

			if(mTitleView != null){

				String lyrics = getResources().getString(R.string.chalisa_lyrics);
				mTitleView.setText(lyrics);
			}	
			
			break;
		case R.id.bajarang_ban:
			mCurrentSongIndex = 2;

			if(mTitleView != null){

				String lyrics = getResources().getString(R.string.bajarang_ban_lyrics);
				mTitleView.setText(lyrics);
			}	
			
			break;
		case R.id.hanuman_aarti:
			mCurrentSongIndex = 3;

			if(mTitleView != null){

				String lyrics = getResources().getString(R.string.aarti_lyrics);
				mTitleView.setText(lyrics);
			}	
			
			break;
		default:
			break;
		}

		// Runs for every screenId. With an unknown id it uses whatever song index was set before.
		int lastPosition  = getResumePosition(mCurrentSongIndex);

		if(lastPosition != 0){
			ShowResumeDialog();
		}
		mTitleView.setMovementMethod(new ScrollingMovementMethod());
		mTitleView.setTypeface(mTypeFace);

		// Send a message to the MusicService to start playing
		if (forcePlay) {
			Intent serviceIntent =  new Intent(MusicService.ACTION_CMD, null, getApplicationContext(), MusicService.class);
			serviceIntent.putExtra(MusicService.ARG_INDEX, mCurrentSongIndex);
			serviceIntent.putExtra(MusicService.CMD_NAME, MusicService.CMD_PLAY);
			startService(serviceIntent);
		}
	}

	/**
	 * Receives "UPDATE_UI" and phone-state broadcasts and moves the screen to the song named in
	 * the "CURRENT_SONG" extra.
	 */
	private class UpdateUIReceiver  extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			int songIndex = intent.getIntExtra("CURRENT_SONG", -1);

			// -1 is the default when the extra is missing, for example on a phone-state broadcast,
			// and such intents are ignored.
			if (songIndex == -1) {
				return;
			}
			// The screen id is rebuilt from the index only when the index has changed, so both
			// static fields point to the same song.
			if (songIndex != mCurrentSongIndex) {
				mCurrentSongIndex = songIndex;
				updateScreenId(mCurrentSongIndex);
			}
			// While paused, only the static fields change. The lyrics are redrawn by the
			// selectSong call in the next onResume.
			if (mIsForeground) {
				selectSong(mCurrentScreenId, true);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The cast requires the touched view to be a Button.
		Button view = (Button) v;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Both colors are string resources parsed by Color.parseColor. Returning true consumes
			// the touch event.
			view.setBackgroundColor(Color.parseColor(getResources().getString(R.string.background)));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			view.setBackgroundColor(Color.parseColor(getResources().getString(R.string.button_color)));
		}
		return true;
	}
	
	/**
	 * Loads asynchronously. mInterstitialAd stays null until the load callback succeeds, and
	 * onBackPressed checks for that.
	 */
	void LoadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(this,getResources().getString(R.string.sundarkand_interstatial_id), adRequest,
				new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				// The mInterstitialAd reference will be null until
				// an ad is loaded.
				mInterstitialAd = interstitialAd;
				Log.i("food", "onAdLoaded");
				mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when fullscreen content is dismissed.
						Log.d("TAG", "The ad was dismissed.");
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when fullscreen content failed to show.
						Log.d("TAG", "The ad failed to show.");
					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Called when fullscreen content is shown.
						Log.d("TAG", "The ad was shown.");
					}
				});
			}
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// Handle the error
				Log.d("food", loadAdError.toString());
				// Clearing the reference makes onBackPressed skip showing an ad after a failed
				// load.
				mInterstitialAd  = null;
			}
		});
	}
}
