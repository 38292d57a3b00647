/*
 * Plays videos from the feed in Player2dActivity and VRVideoViewActivity under Robolectric's media
 * shadows. Intents come from VideosTest.tapVideo, and each address is registered with
 * ShadowMediaPlayer.addMediaInfo or addException before the screen is built, since the player sets
 * its data source during setup. The player's MediaPlayer is read from its private mp field, and
 * time moves only through idle on the paused main looper, which also drives prepare delays,
 * scheduled info events and the hide timer of the controls.
 */
package com.drarerio.socialvr;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.drarerio.socialvr.activities.Player2dActivity;
import com.google.vr.sdk.widgets.common.VRVideoViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 2D player and the 360 video screen, opened from the videos feed. */
public class PlayerTest extends AppTest {

    /**
     * The 2D player from the latest play call; tests look up its views afterwards.
     */
    private Player2dActivity player;

    /** The player of the feed's first plain video; the host knows the file as 60 s long. */
    private MediaPlayer play() throws Exception {
        Intent intent = VideosTest.tapVideo(1);
        // 60000 ms long with no prepare delay; the rendering-start event is scheduled 40 ms into
        // playback, so the 100 ms idle below lets it fire.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        info.scheduleInfoAtOffset(40, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("videoPath_plain")), info);
        player = Robolectric.buildActivity(Player2dActivity.class, intent).setup().get();
        idle(100);
        return mp(player);
    }

    private static MediaPlayer mp(Player2dActivity player) throws Exception {
        // Read by reflection because mp is private; renaming that field breaks these tests.
        Field mp = Player2dActivity.class.getDeclaredField("mp");
        mp.setAccessible(true);
        return (MediaPlayer) mp.get(player);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void key(View view, int code) {
        view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static float gain(int progress) {
        // The gain the tests expect for a bar position: 99 gives 1, 94 gives 1 - ln 6 / ln 100,
        // about 0.611, and 0 gives 0.
        return (float) (1 - Math.log(100 - progress) / Math.log(100));
    }

    @Test
    public void playsPausesSeeksAndSetsTheVolume() throws Exception {
        MediaPlayer mp = play();
        assertEquals(DataSource.toDataSource(SERVER + "/videos/video_24.mp4"), shadowOf(mp).getDataSource());
        assertTrue(mp.isPlaying());
        View playPause = player.findViewById(R.id.playPauseBtn);
        playPause.performClick();
        assertFalse(mp.isPlaying());
        playPause.performClick();
        assertTrue(mp.isPlaying());

        SeekBar progress = (SeekBar) player.findViewById(R.id.progressBar);
        assertEquals(60, progress.getMax()); // seconds
        // One DPAD_RIGHT moves the seek bar by its key step, and the player must seek to that many
        // seconds, within half a second.
        key(progress, KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(10);
        assertTrue(progress.getProgress() > 0);
        assertEquals(progress.getProgress() * 1000, mp.getCurrentPosition(), 500);

        SeekBar volume = (SeekBar) player.findViewById(R.id.volumeBar);
        assertEquals(99, volume.getProgress()); // full volume at first
        // One DPAD_LEFT takes the bar from 99 to 94, and the channel gain must follow the curve in
        // gain.
        key(volume, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(gain(94), shadowOf(mp).getLeftVolume(), 1e-6);
        // The mute button is read as the first child of the volume bar's parent.
        View mute = ((ViewGroup) volume.getParent()).getChildAt(0);
        mute.performClick();
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
        assertEquals(0, volume.getProgress());
        // Unmute must restore both the gain and the bar position held before muting, 94, rather
        // than resetting to full.
        mute.performClick();
        assertEquals(gain(94), shadowOf(mp).getLeftVolume(), 1e-6);
        assertEquals(94, volume.getProgress());
    }

    @Test
    public void controlsHideWhilePlayingAndATapBringsThemBack() throws Exception {
        play();
        View controls = player.findViewById(R.id.mediaControlLayout);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // While playing, 3000 ms with no input hide both the media controls and the top controls.
        idle(3000);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.controlsLayout).getVisibility());
        // A down and an up 50 ms apart, moved 2 and 1 pixels, count as a tap that shows the
        // controls again, and the hide timer then starts over.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 102, 101, 0));
        idle(100);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.playPauseBtn).getVisibility());
        idle(3000);
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void theVolumeAndMuteCarryToTheNextVideo() throws Exception {
        MediaPlayer mp = play();
        View mute = ((ViewGroup) player.findViewById(R.id.volumeBar).getParent()).getChildAt(0);
        mute.performClick();
        // A second play builds a new activity and player, which must start muted; unmute then
        // restores the starting position of 99, which is full gain.
        mp = play();
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
        ((ViewGroup) player.findViewById(R.id.volumeBar).getParent()).getChildAt(0).performClick();
        assertEquals(gain(99), shadowOf(mp).getLeftVolume(), 1e-6);
    }

    @Test
    public void theSourceComesFromALinkOrThe720ExtraAndOneThatCannotOpenEndsTheScreen() throws Exception {
        // The intent data is the page address while the registered source is a direct .mp4
        // address, so the player must derive the file from the page link.
        String linked = "http://sendvid.com/abc123.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(linked), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sendvid.com/v/abc123"));
        assertEquals(DataSource.toDataSource(linked),
                shadowOf(mp(Robolectric.buildActivity(Player2dActivity.class, link).setup().get())).getDataSource());

        String path720 = SERVER + "/videos/video_24.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path720), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Both extras name the same file, so this checks only that a screen started with these
        // extras plays it.
        Intent extras = new Intent().putExtra("path480", path720).putExtra("path720", path720);
        assertEquals(DataSource.toDataSource(path720),
                shadowOf(mp(Robolectric.buildActivity(Player2dActivity.class, extras).setup().get())).getDataSource());

        String missing = "/sdcard/missing.mp4";
        // setDataSource throws for this path; the screen must finish at once and toast
        // some_problem_occurred.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
        ActivityController<Player2dActivity> screen = Robolectric.buildActivity(Player2dActivity.class,
                new Intent().putExtra("videoPath_plain", missing)).setup();
        assertTrue(screen.get().isFinishing());
        assertEquals(screen.get().getString(R.string.some_problem_occurred), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlayerLeftWhilePreparingStartsOnlyWhenItReturns() throws Exception {
        Intent intent = VideosTest.tapVideo(1);
        // A 500 ms prepare delay lets the screen be paused and stopped before preparation ends;
        // the 1000 ms idle finishes it while stopped, and playback may begin only once the screen
        // resumes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("videoPath_plain")),
                new ShadowMediaPlayer.MediaInfo(60000, 500));
        ActivityController<Player2dActivity> screen = Robolectric.buildActivity(Player2dActivity.class, intent).setup();
        MediaPlayer mp = mp(screen.get());
        screen.pause().stop();
        idle(1000);
        assertFalse(mp.isPlaying());
        screen.restart().start().resume();
        assertTrue(mp.isPlaying());
    }

    @Test
    public void the360ScreenPlaysTheVideoAndPausesWhenLeft() throws Exception {
        // Index 0 of the feed is the video the 360 screen plays, video_25, through the VideoView
        // under video_view.
        Intent intent = VideosTest.tapVideo(0);
        ActivityController<VRVideoViewActivity> screen = Robolectric.buildActivity(VRVideoViewActivity.class, intent).setup();
        VideoView video = (VideoView) ((ViewGroup) screen.get().findViewById(R.id.video_view)).getChildAt(0);
        assertEquals(SERVER + "/videos/video_25.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Pausing the activity pauses the VideoView, and resuming starts it again.
        screen.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        screen.resume();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
