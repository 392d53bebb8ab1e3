/*
 * Plays one video full screen. The path or URL arrives in the video_url extra, a MediaController
 * is attached to the VideoView, and playback starts once the player reports that it is prepared.
 */
package org.rentalor.allvideodownloader;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class VideoPlayerActivity extends AppCompatActivity implements ICloudMusicPlayerConstants {
    VideoView videoview;
    private static final String TAG_VIDURL = "video_url";
    String VideoURL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_video_playing);

        // Matches the key that VideoFolderAdapter puts on the intent.
        VideoURL=getIntent().getStringExtra(TAG_VIDURL);

        videoview=(VideoView) findViewById(R.id.streaming_video);
        // Errors while building the controller or parsing the URI are logged, and the setup after
        // the catch still runs on the VideoView.
        try {
            MediaController mediacontroller = new MediaController(this);
            mediacontroller.setAnchorView(videoview);
            // Get the URL from String VideoURL
            Uri video = Uri.parse(VideoURL);
            videoview.setMediaController(mediacontroller);
            videoview.setVideoURI(video);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        videoview.requestFocus();
        // Starting in onPrepared avoids calling start before the media is ready.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Start playback once the video is prepared
            public void onPrepared(MediaPlayer mp) {
                videoview.start();
            }
        });

    }


    /**
     * Back finishes the activity, then the default key handling still runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The View argument fits the signature Android uses for layout click handlers; this opens
     * SearchVideoActivity on top of the player.
     */
    public void btnOpenActivity(View view) {
        startActivity(new Intent(this, SearchVideoActivity.class));
    }

}
