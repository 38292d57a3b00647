/*
 * Plays one video full screen on a SurfaceView with Android's MediaPlayer, with fading on-screen
 * controls for play/pause, seeking, volume and mute. onCreate takes the video path and
 * per-resolution lists from the launching intent (or from a viewed link), builds the player in
 * playMediaPlayer, then registers itself as the surface callback so surfaceCreated can hand the
 * display to the player. Once asynchronous preparation finishes, the prepared callback sets the
 * orientation, starts playback if the screen is resumed, and starts a one-second timer that moves
 * the seek bar and time labels. Lifecycle callbacks pause and restart through the shared isPaused
 * flag. Volume and mute are stored through the base class under "soundProgress" and "mute".
 */
package com.drarerio.socialvr.activities;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarerio.socialvr.FrameUtils.MyActivity;
import com.drarerio.socialvr.R;
import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.FadeInAnimation;
import com.easyandroidanimations.library.FadeOutAnimation;
import com.loadindicators.adrianlesniak.library.LoaderType;
import com.loadindicators.adrianlesniak.library.LoaderView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements the surface callback so the activity receives surface events once
 * sh.addCallback(this) runs; the popup-menu listener handles no item.
 */
public class Player2dActivity extends MyActivity implements PopupMenu.OnMenuItemClickListener,SurfaceHolder.Callback{
    /**
     * Static, so every instance shares it; it holds the package name written by the most recently
     * created instance.
     */
    public static String PACKAGE_NAME;
    ProgressBar bar;
    TextView minTime, secTime, vr_mode_btn,change_resolution;
    SeekBar progressBar, volumeBar;
    ImageView menuBtn, playPauseBtn, videoFromList, interactiveModeSwitcher, videoURL, gallery_btn,
            settingsBtn, nextBtn, previousBtn, playBtn;
    /**
     * Path lists taken from the intent; startActivityAgain forwards only the 720 list.
     */
    ArrayList<String> video480list, video720list, video1440list;
    RelativeLayout controlsLayout, mediaControlLayout;
    LinearLayout widgetsLayout;
    /**
     * duration and currentPosition are whole seconds, matching the seek bar's units; position is
     * the intent's "pos" extra and is separate from video_position.
     */
    int hours, minutes, seconds, duration, currentPosition, videoWidth, videoHeight, position;
    /**
     * Written on each timer tick and read by setMins_setSecs to build the time labels.
     */
    String minutesString, secondsString;
    /**
     * Player gain from 0 to 1, derived from the volume bar through a logarithmic curve.
     */
    float volume;
    int screenwidth;
    /**
     * Overwritten in onCreate by the 720 path, the link path or the "videoPath_plain" extra.
     */
    String videoPath = "android.resource://com.drarerio.videoplayer/raw/video";
    final public static String BASE_URL = "https://sendvid.com/";
    /**
     * Set by user pauses and by onPause/onStop. onResume restarts playback only when it is set,
     * and the auto-hide runnable does nothing while it is set.
     */
    boolean isPaused = false;
    int progressInt = 0;
    int minutesCounter;
    int secondsCounter;
    /**
     * Created only in the prepared callback, so it stays null when the screen closes before
     * preparation ends.
     */
    CountDownTimer videoTimer;
    Runnable mediaControlRunnable;
    Handler mediaControlHandler;
    /**
     * Pointer positions of the last down and up events, compared in onTouchEvent to detect a tap.
     */
    float value_x_up = 0, value_y_up = 0, value_x_down = 0, value_y_down = 0;
    int video_position = 0;
    /**
     * mediaControlGone is true while the control layouts are hidden or fading out.
     * next_previous_btn_clicked decides whether startActivityAgain passes video_position.
     */
    boolean mediaControlGone, widgetsGone, next_previous_btn_clicked, controlGone, appStartedAgain;
    Bundle bundle;
    String source = "";
    String source480 = "";
    String source720 = "";
    String source1440 = "";
    LoaderView loaderView;
    MediaPlayer mp;
    boolean isSample = true;
    float previous=0;
    boolean isLoading=false;
    /**
     * Boxed Booleans that take their values from intent extras with a default of false.
     */
    Boolean isOnlineVideo,showResText;
    SurfaceView surfaceView;
    SurfaceHolder sh;
    boolean paused=false;
    String lastStateResulotion="720";
    /**
     * Set by videoFinished and cleared by the next user seek, which then schedules the controls to
     * hide.
     */
    boolean videoStarted_again;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        log("Lifecycle", "onCreate");
        // The same value serves as both flags and mask, so only the full-screen and keep-screen-on
        // bits change.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player2d);
        if(!isNetworkConnectionAvailable()){

        }

        PACKAGE_NAME = getApplicationContext().getPackageName();
        log("Package_Name", PACKAGE_NAME);



        mediaControlLayout = (RelativeLayout) findViewById(R.id.mediaControlLayout);

        playBtn = (ImageView) findViewById(R.id.playBtn);
        nextBtn = (ImageView) findViewById(R.id.nextBtn);
        settingsBtn = (ImageView) findViewById(R.id.settings_btn);
        // Next and previous stay disabled unless the stored "fromVideoListActivity" flag is set
        // further down.
        nextBtn.setEnabled(false);
        previousBtn = (ImageView) findViewById(R.id.previousBtn);
        vr_mode_btn = (TextView) findViewById(R.id.vr_mode_btn);
        previousBtn.setEnabled(false);
        loaderView = (LoaderView) findViewById(R.id.loaderView);
        loaderView.setLoader(LoaderType.BLUE_MINI_BALLS);


        // Comparing from the literal keeps a missing extra (null) from throwing; only the exact
        // string "1" counts.
        isSample = "1".equals(getIntent().getStringExtra("sample"));
        isOnlineVideo = getIntent().getBooleanExtra("isOnlineVideo",false);
        // finish() only schedules the close, so the rest of onCreate still runs and the player is
        // still built.
        if(isOnlineVideo && !isNetworkConnectionAvailable()){
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            this.finish();
        }

        // With no data URI, the screen was opened from within the app with extras. With a data
        // URI, it was opened from a link, which getDataFromLink parses.
        if(getIntent().getData()==null){
            showResText = getIntent().getBooleanExtra("showResText",false);
            if(!showResText||showResText==null) {
                settingsBtn.setVisibility(View.INVISIBLE);
            }
            source480 = getIntent().getStringExtra("path480");
            source720= getIntent().getStringExtra("path720");
            source1440 = getIntent().getStringExtra("path1440");
            video480list = getIntent().getStringArrayListExtra("480list");
            video720list = getIntent().getStringArrayListExtra("720list");
            video1440list = getIntent().getStringArrayListExtra("1440list");
            position = getIntent().getIntExtra("pos",0);
            // The 720 path plays first, and lastStateResulotion records that choice.
            videoPath=source720;
            lastStateResulotion="720";
            log(videoWidth+" "+videoWidth);


        }else{
            getDataFromLink();
        }


        // When the intent carries a "videoPath_plain" extra, it replaces the path chosen above,
        // with ".mp4" appended if it lacks one.
        bundle = getIntent().getExtras();
        appStartedAgain = getBoolean("appStartedAgain");
        if (bundle != null) {
            writeBoolean("appStartedAgain", false);
            // The two-argument getString returns the current videoPath when the key is absent, so
            // that path is kept.
            videoPath = bundle.getString("videoPath_plain", videoPath);
            if (bundle.getString("videoPath_plain") != null && !videoPath.contains(".mp4")) {
                videoPath = videoPath + ".mp4";
            }
            log("videoPath_bundle", videoPath);
            if (getBoolean("fromVideoListActivity")) {
                nextBtn.setEnabled(true);
                previousBtn.setEnabled(true);

            }
            log("list_position", bundle.getInt("video_position"));
            // Bundle.getInt returns 0 when the key is absent, so video_position falls back to the
            // first item.
            video_position = (bundle.getInt("video_position")) ;
            // Replaces the value read at the top of onCreate, again with a default of false.
            isOnlineVideo = bundle.getBoolean("isOnlineVideo",false);
        }


        // Hides the player controls unless playback is paused
        mediaControlRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isPaused) {
                    new FadeOutAnimation(mediaControlLayout).setDuration(900).setListener(new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mediaControlLayout.setVisibility(View.GONE);
                        }
                    }).animate();
                    new FadeOutAnimation(widgetsLayout).setListener(new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            widgetsLayout.setVisibility(View.GONE);
                        }
                    }).setDuration(900).animate();

                    new FadeOutAnimation(controlsLayout).setListener(new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            controlsLayout.setVisibility(View.GONE);
                        }
                    }).setDuration(900).animate();

                    // Set as soon as the fade starts, so a tap during the 900 ms fade takes the
                    // show branch and brings the controls back.
                    mediaControlGone = true;
                }

            }
        };

        // Created on the main thread, so the posted runnable runs there and can touch views.
        mediaControlHandler = new Handler();
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        minTime = (TextView) findViewById(R.id.minTime);
        secTime = (TextView) findViewById(R.id.secTime);
        volumeBar = (SeekBar) findViewById(R.id.volumeBar);
        // A range of 0 to 100 fits the volume formula, which reaches full gain at 99 and above.
        volumeBar.setMax(100);
        volumeBar.setProgress(100);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);



        playPauseBtn = (ImageView) findViewById(R.id.playPauseBtn);
        interactiveModeSwitcher = (ImageView) findViewById(R.id.button_interactive_mode_switcher);
        vr_mode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        controlsLayout = (RelativeLayout) findViewById(R.id.controlsLayout);
        widgetsLayout = (LinearLayout) findViewById(R.id.widgetsLayout);
        menuBtn = (ImageView) findViewById(R.id.selectVideo);
        videoFromList = (ImageView) findViewById(R.id.videoFromList);
        videoURL = (ImageView) findViewById(R.id.videoURL);
        gallery_btn = (ImageView) findViewById(R.id.gallery_btn);
        change_resolution = (TextView) findViewById(R.id.resolution);


        videoFromList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused here lets onResume restart playback when the user comes back
                // from MainActivity.
                if(mp.isPlaying()){
                    isPaused=true;
                    mp.pause();
                   playBtn.setImageResource(R.drawable.play_btn);
                    playPauseBtn.setImageResource(android.R.drawable.ic_media_play);
                }
                Intent i = new Intent(Player2dActivity.this,MainActivity.class);
                startActivity(i);
            }
        });


        // The player is built before the surface callback is added. The surface is created only
        // after onCreate returns, so surfaceCreated finds mp set.
        playMediaPlayer();
        sh=surfaceView.getHolder();
        sh.addCallback(this);



        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                log("On progress auto " + progress);
                if (fromUser) {
                    log("On progress user " + progress);
                    // Logarithmic curve from seek-bar progress to player gain: 1 - ln(100 - p) /
                    // ln(100). For p = 90 this gives 1 - ln10/ln100 = 0.5, and for p = 99 and 100 it
                    // gives 1.0. The lower half of the bar is therefore very quiet.
                    volume = (float) (1 - (Math.log(Math.max(1, 100 - progress)) / Math.log(100)));
                    log("volume_value", String.valueOf(volume));
                    mp.setVolume(volume, volume);
                    // The stored progress is what mute() restores on unmute and what
                    // playMediaPlayer reads on the next start.
                    writeString("soundProgress", String.valueOf(progress));
                    // Any move of the bar by the user ends mute.
                    writeBoolean("mute", false);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing shows the controls at once with no fade and leaves them up. Resuming
                // schedules them to hide after 2 seconds.
                if (mp.isPlaying()) {
                    mp.pause();
                    isPaused = true;
                    playPauseBtn.setImageResource(android.R.drawable.ic_media_play);
                    controlsLayout.setVisibility(View.VISIBLE);
                    widgetsLayout.setVisibility(View.VISIBLE);
                } else {
                    mp.start();
                    isPaused = false;
                    playPauseBtn.setImageResource(android.R.drawable.ic_media_pause);
                    mediaControlHandler.postDelayed(mediaControlRunnable, 2000);
                }

            }

        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        log("LifeCycle", "onResume");
        // Also restarts playback that the prepared callback deferred because the screen was not
        // resumed. Since user pauses set the same flag, a video the user paused also resumes.
        if(isPaused){
            mp.start();
            isPaused=false;
        }




    }

    @Override
    protected void onRestart() {
        super.onRestart();
        log("LifeCycle", "onRestart");

    }

    @Override
    protected void onPause() {
        super.onPause();
        log("LifeCycle", "onPause");

        // Only a playing player is paused, so isPaused is left as it was when nothing was playing.
        if (mp.isPlaying()) {
            mp.pause();
            isPaused = true;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // After onPause has already paused the player, isPlaying is false and this block does
        // nothing.
        if (mp.isPlaying()) {
            mp.pause();
            isPaused = true;
        }
        log("LifeCycle", "onStop");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("LifeCycle", "onDestroy");
        loaderView.setVisibility(View.GONE);
        // The timer is cancelled after release. Its ticks call mp, so its last tick must not run
        // after this point. Before preparation ends, or after an error, stop is not allowed; release
        // frees the player in any state.
        try {
            mp.stop();
        } catch (IllegalStateException e) {
        }
         mp.release();
        // Null when preparation never finished, because the timer is created only in the prepared
        // callback.
        if (videoTimer != null) {
            videoTimer.cancel();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                log("value_x_down", event.getX());
                // The down position is kept so the up event can measure how far the pointer moved.
                value_x_down = event.getX();
                log("value_y_down", event.getY());
                value_y_down = event.getY();



                break;
            case MotionEvent.ACTION_UP:
                log("value_x_up", event.getX());
                value_x_up = event.getX();
                log("value_y_up", event.getY());
                value_y_up = event.getY();
                // A touch that moved at most 10px in each direction counts as a tap
                if ((value_x_up - value_x_down <= 10 && value_x_down - value_x_up <= 10)
                        && (value_y_up - value_y_down <= 10 && value_y_down - value_y_up <= 10)) {
                    log("value_click_occured", "onClick");
                    // Taps are ignored while the loader shows, which lasts until the first frame
                    // renders or an error occurs.
                    if (loaderView.getVisibility() == View.GONE) {
                        // Show branch: a 10 ms fade-in, then an auto-hide 2 seconds later.
                        if (mediaControlGone) {
                            mediaControlGone = false;
                            new FadeInAnimation(mediaControlLayout).setListener(new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mediaControlLayout.setVisibility(View.VISIBLE);
                                }
                            }).setDuration(10).animate();
                            new FadeInAnimation(widgetsLayout).setListener(new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    widgetsLayout.setVisibility(View.VISIBLE);
                                }
                            }).setDuration(10).animate();
                            new FadeInAnimation(controlsLayout).setListener(new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    controlsLayout.setVisibility(View.VISIBLE);
                                }
                            }).setDuration(10).animate();
                            mediaControlHandler.postDelayed(mediaControlRunnable, 2000);
                        } else {



                            mediaControlGone = true;
                            // A null token removes every pending post of the runnable, so an
                            // auto-hide from an earlier show cannot fire later.
                            mediaControlHandler.removeCallbacks(mediaControlRunnable, null);
                            new FadeOutAnimation(mediaControlLayout).setListener(new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mediaControlLayout.setVisibility(View.GONE);
                                }
                            }).setDuration(900).animate();
                            new FadeOutAnimation(widgetsLayout).setListener(new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    widgetsLayout.setVisibility(View.GONE);
                                }
                            }).setDuration(900).animate();
                            new FadeOutAnimation(controlsLayout).setListener(new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    controlsLayout.setVisibility(View.GONE);
                                }
                            }).setDuration(900).animate();



                        }

                    }


                }
                break;

        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity.
        super.onBackPressed();
        finish();

    }


    @Override
    public void onTaskComplete(String result, String key) {

    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false reports that no menu item was handled.
        return false;
    }

    /**
     * Toggles the stored "mute" flag. On unmute it restores the saved level; for example, progress
     * 50 gives 1 − ln50/ln100 ≈ 1 − 3.912/4.605 ≈ 0.15, and 99 gives 1.0.
     */
    public void mute(View v) {

        if (getBoolean("mute")) {
            writeBoolean("mute", false);
            int soundProgress = Integer.valueOf(getString("soundProgress"));
            volume = (float) (1 - (Math.log(Math.max(1, 100 - soundProgress)) / Math.log(100)));
            mp.setVolume(volume, volume);
            volumeBar.setProgress(soundProgress);

        } else {
            writeBoolean("mute", true);
            // setProgress(0) is a programmatic change, so the bar listener sees fromUser false and
            // leaves "soundProgress" and "mute" untouched.
            mp.setVolume(0, 0);
            volumeBar.setProgress(0);

        }
    }

    public void playMediaPlayer() {

        mp = new MediaPlayer();
        // Looping means playback never completes, so the end of the video is detected from the
        // timer and seek positions instead.
        mp.setLooping(true);
        // Three cases: muted gives zero gain; nothing stored gives the default level 99; otherwise
        // the stored level is applied.
        if (getBoolean("mute")) {
            mp.setVolume(0, 0);
            volumeBar.setProgress(0);
        } else if (getString("soundProgress").equals("")) {

            // For the default 99, 100 − 99 = 1 and ln 1 = 0, so the gain is exactly 1.0.
            writeString("soundProgress", "99");
            volumeBar.setProgress(Integer.valueOf(getString("soundProgress")));
            int soundProgress = Integer.valueOf(getString("soundProgress"));
            volume = (float) (1 - (Math.log(100 - soundProgress) / Math.log(100)));
            mp.setVolume(volume, volume);

        } else {
            volumeBar.setProgress(Integer.valueOf(getString("soundProgress")));
            int soundProgress = Integer.valueOf(getString("soundProgress"));
            volume = (float) (1 - (Math.log(Math.max(1, 100 - soundProgress)) / Math.log(100)));
            mp.setVolume(volume, volume);
        }

        // The loader stays visible until the first rendered frame or an error hides it.
        loaderView.setVisibility(View.VISIBLE);
        try {
            log("videoPath_againMethod", videoPath);
            // Uri.parse covers both the android.resource path and the http link forms used for
            // videoPath.
            mp.setDataSource(getApplicationContext(), Uri.parse(videoPath));
            // prepareAsync returns at once. Player events are delivered on the main thread's
            // looper, so the listeners set after this call are in place before any callback runs.
            mp.prepareAsync();
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {

                    // The first rendered frame hides the loader and schedules the controls to hide
                    // 2 seconds later.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        log("video first frame");
                        loaderView.setVisibility(View.GONE);
                        mediaControlHandler.postDelayed(mediaControlRunnable, 2000);
                    }
                    // Returning false leaves the info event unconsumed.
                    return false;
                }
            });

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    int width = mp.getVideoWidth();
                    int height = mp.getVideoHeight();
                    log("mp height 2dplayer "+height);
                    log("mp width 2dplayer "+width);
                    // Wider than tall gives landscape, e.g. 1920×1080; equal sizes or a 0×0 report
                    // give portrait.
                    if (width > height) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }


                    playBtn.setVisibility(View.VISIBLE);
                    // A screen left before preparation ended starts playing when it resumes.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        mp.start();
                    } else {
                        isPaused = true;
                    }

                    // Milliseconds are truncated to whole seconds, e.g. 125,700 ms gives 125.
                    duration = (mp.getDuration()) / 1000;
                    progressBar.setMax(duration);
                    // Example: 3725 s gives hours 1, minutes 62 − 60 = 2 and seconds 3725 − 3600 −
                    // 120 = 5. These values are only logged.
                    hours = duration / 3600;
                    minutes = (duration / 60) - (hours * 60);
                    seconds = duration - ((hours * 3600) + (minutes * 60));
                    log("video_duration", String.valueOf(duration));
                    log("video_hours", String.valueOf(hours));
                    log("video_minutes", String.valueOf(minutes));
                    log("video_seconds", String.valueOf(seconds));


                    // A 24-hour countdown with 1-second ticks works as a repeating timer on the
                    // main thread; onDestroy cancels it.
                    videoTimer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Whole seconds, the same unit as the seek bar's max.
                            currentPosition = (mp.getCurrentPosition()) / 1000;
                            log("currentPosition", String.valueOf(currentPosition));
                            progressBar.setProgress(currentPosition);
                            // toMinutes gives total minutes, not minutes within the hour, so
                            // 3,725,000 ms gives "62" and "5".
                            minutesString = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(mp.getCurrentPosition()));
                            secondsString = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mp.getCurrentPosition()) % 60);
                            String durationString = minutesString + ":" + secondsString;
                            log("durationString", durationString);
                            if (mp.isPlaying()) {
                                setMins_setSecs();

                                // With looping on, reaching the last second or the full duration
                                // counts as finished; for a duration of 125, progress 124 or 125
                                // triggers it.
                                if (progressBar.getProgress() == duration - 1 || progressBar.getProgress() == duration) {
                                    videoFinished();
                                }
                            } else if (isPaused) {
                                setMins_setSecs();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Runs only after 24 hours of ticks.
                            videoTimer.cancel();
                        }

                    };
                    videoTimer.start();
                }
            });
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    log("progressChanged",String.valueOf(progress));
                    if (fromUser) {
                        // Seek bar units are seconds, so progress 30 seeks to 30000 ms.
                        mp.seekTo(progress*1000);
                        if (mp.isPlaying()) {
                            setMins_setSecs();

                                // A seek into the last two seconds shows the finished state at
                                // once.
                                if (progressBar.getProgress() == duration - 1 || progressBar.getProgress() == duration) {
                                    videoFinished();
                                }
                        } else if (isPaused) {
                            setMins_setSecs();
                        }

                        // Only the first user seek after videoFinished schedules the hide, and it
                        // waits 4 seconds instead of 2.
                        if (videoStarted_again) {
                            videoStarted_again = false;
                            mediaControlHandler.postDelayed(mediaControlRunnable, 4000);
                        }

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be opened closes the activity too, with a message.
            loaderView.setVisibility(View.GONE);
            // A source that cannot be opened shows a message and closes the screen.
            toast(R.string.some_problem_occurred);
            finish();
        }

        // Set after the try block, so it is in place even when setting the source fails. Returning
        // true marks the error as handled, so no completion callback follows it.
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loaderView.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
                finish();

                return true;
            }
        });


    }

    public void startActivityAgain(String videoPath, int video_position) {
        // The next instance reads this flag in onCreate before resetting it to false.
        writeBoolean("appStartedAgain", true);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("path480",source480);
        intent.putExtra("path720",source720);
        intent.putExtra("path1440",source1440);
        // The target screen receives the paths, sample set to "1" and showResText set to true. It
        // gets the 720 list only, and video_position only after a next/previous click.
        intent.putExtra("sample", "1");
        intent.putExtra("showResText",true);
        intent.putExtra("pos",position);
        intent.putStringArrayListExtra("720list",video720list);
        if (next_previous_btn_clicked) {
            intent.putExtra("video_position", video_position);

        }

        startActivity(intent);
        finish();
    }

    public void videoFinished(){
        // Shows every control layout at once with the play icon. The player itself keeps running
        // and looping.
        playPauseBtn.setImageResource(android.R.drawable.ic_media_play);

        videoStarted_again=true;
        controlsLayout.setVisibility(View.VISIBLE);
        widgetsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        mediaControlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pads single digits, so seconds "5" becomes ":05" and minutes "2" becomes "02". A value such
     * as "62" is left as it is.
     */
    public void setMins_setSecs(){
        if (secondsString.length() == 1) {
            secTime.setText(":0" + secondsString);
        } else {
            secTime.setText(":" + secondsString);
        }
        if(minutesString.length()==1) {
            minTime.setText("0" + minutesString);
        }else{
            minTime.setText(""+minutesString);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so true only means
        // some network is active.
        return cm.getActiveNetworkInfo() != null;
    }
    public void getDataFromLink(){
        Intent intent = getIntent();
        if (intent != null) {
            try {

                String action = intent.getAction();
                Uri data = intent.getData();
                // A null action or a link with fewer segments throws. The catch below swallows
                // this and leaves videoPath unchanged.
                if(action.equals(Intent.ACTION_VIEW)&& data!=null){
                    Log.e("Data", data.toString());
                    URLDecoder.decode(data.toString(), "UTF-8");
                    String splitted[]= data.toString().split("/");
                    Log.e("videoid", splitted[4]);
                    // The linked video is the one that plays.
                    videoPath = source = "http://sendvid.com/" + splitted[4]+".mp4";
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
            // Binds the player's video output to the surface as soon as it exists; until then
            // frames have nowhere to render.
            mp.setDisplay(sh);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Takes one frame through MediaMetadataRetriever and picks the orientation from its size. Any
     * failure, such as a bad path or no frame, is swallowed and the orientation stays as it was.
     */
    public void getvideoResolution(String path){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {


            retriever.setDataSource(path);
            Bitmap bmp = retriever.getFrameAtTime();
            videoHeight = bmp.getHeight();
            videoWidth = bmp.getWidth();

            if(videoWidth>videoHeight){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch(Exception e){
        }



    }
}
