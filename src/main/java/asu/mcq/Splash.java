/*
 * Plays a splash video in landscape, then opens MainActivity. If the skip flag in AppPrefs is set,
 * it goes straight on. The video file is chosen by the smaller screen side, and the activity moves
 * on when the video ends or fails.
 */
package asu.mcq;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;
import android.widget.VideoView;

public class Splash extends Activity {

    AppPrefs storage;

    /**
     * Picks a file by size: 320 or less gives vid_240, 321 to 480 gives vid_360, and larger gives
     * vid_720, so a 720x1280 screen gets vid_720.
     */
    private Uri videoUri(int res) {
        int resId;
        if (res <= 320)
            resId = R.raw.vid_240;
        else if (res <= 480)
            resId = R.raw.vid_360;
        else
            resId = R.raw.vid_720;
        return Uri.parse("android.resource://" + getPackageName() + "/" + resId);
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void playVideo() {
        // Using the smaller side keeps the choice the same in either orientation.
        int res = Math.min(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels);
        Uri uri = videoUri(res);
        VideoView videoView = findViewById(R.id.my_vid);
        videoView.setVideoURI(uri);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                goToMain();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Toast.makeText(getApplicationContext(), "Can't Play Splash Video..", Toast.LENGTH_SHORT).show();
                goToMain();
                // Returning true marks the error as handled, so the completion listener does not
                // also call goToMain.
                return true;
            }
        });
        videoView.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new AppPrefs(this);
        // When skipping, no layout is set and no video is started.
        if (storage.isSkipSplash()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // The orientation is set before the layout is inflated and the video starts.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.splash);
        playVideo();
    }
}
