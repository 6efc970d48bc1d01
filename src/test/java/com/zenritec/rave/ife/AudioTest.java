/*
 * Robolectric tests for the audio player: starting tracks, pausing, collapsing and expanding,
 * closing, the details overlay, album navigation, the headphones dialog and recreation. Each test
 * gets its own activity and reads playback state from the PlaybackStateHolder singleton. Playback
 * commands leave the activity as started-service intents, so no command takes effect until serve
 * delivers the queued intents to an AudioPlayerService controller. That is why most steps that
 * change playback are followed by serve before their assertions.
 */
package com.zenritec.rave.ife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.MainActivity;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.control.AudioCollapsedFragment;
import com.zenritec.rave.ife.control.AudioExpandedFragment;
import com.zenritec.rave.ife.control.AudioFragment;
import com.zenritec.rave.ife.control.ControlFragment;
import com.zenritec.rave.ife.manager.PlaybackStateHolder;
import com.zenritec.rave.ife.model.AudioOverlayInfo;
import com.zenritec.rave.ife.model.AudioPlaybackState;
import com.zenritec.rave.ife.service.AudioPlayerService;
import com.zenritec.rave.ife.view.ToolBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * Not final because the recreation test replaces it with the rebuilt activity.
     */
    private MainActivity activity = Ui.launch();
    /**
     * Read once, when the test instance is built; its values only reflect a command after serve
     * has delivered it.
     */
    private final AudioPlaybackState state = PlaybackStateHolder.getInstance().getAudioPlaybackState();
    /**
     * Null until serve finds its first intent; the service is built from that intent and reused
     * afterwards, so every command reaches the same instance.
     */
    private ServiceController<AudioPlayerService> service;

    private void serve() {
        // Every media source reports a duration of 60000 ms and no preparation delay, so the
        // shadow player can prepare and play any track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent;
        // Keeps going until no started intent is left, so several queued commands are all
        // delivered, in the order they were started.
        while ((intent = shadowOf(App.getInstance()).getNextStartedService()) != null) {
            if (service == null) {
                // create runs onCreate only once; every intent, including the first, is then
                // delivered through startCommand.
                service = Robolectric.buildService(AudioPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 0);
        }
    }

    private void play(String track) {
        Ui.open(activity, AudioFragment.class, "Entertainment", "Music", "Skyline Sessions");
        Ui.click(activity, track);
        assertTrue(activity.getAudioHolderFragment() instanceof AudioExpandedFragment);
        // One second of main-looper time runs delayed work posted by the tap before the started
        // services are drained; without it the assertions that playback started would run too
        // early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        serve();
        assertTrue(state.isPlaying());
        assertEquals(track, state.getCurrentTrack().title);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void aTrackPlaysAfterThePlayerSlidesInTheNextAtOnce() {
        play("Cruise");
        // No progress has been stored for t2 yet. The second track below is started without that
        // one-second idle and still has to play as soon as its intents are served.
        assertArrayEquals(new int[]{0, 0}, state.getProgress("t2"));
        Ui.click(activity, "Descent");
        serve();
        assertTrue(state.isPlaying());
        assertEquals("t3", state.getCurrentTrack().assetId);
    }

    @Test
    public void playPausesAndCollapseAndBackExpand() {
        play("Takeoff");
        // Each tap on the play button toggles between paused and playing, and the button's icon
        // has to follow the state.
        activity.findViewById(R.id.ra_audio_play).performClick();
        serve();
        assertTrue(state.isPaused());
        Ui.showsIcon(activity, R.id.ra_audio_play, R.drawable.ra_ic_play_small);
        activity.findViewById(R.id.ra_audio_play).performClick();
        serve();
        assertTrue(state.isPlaying());
        Ui.showsIcon(activity, R.id.ra_audio_play, R.drawable.ra_ic_player_pause_small);
        // The toggle is tapped three times: collapsed, expanded, then collapsed again, so the back
        // press below starts from the collapsed player.
        Ui.click(activity, activity.getString(R.string.audio_toggle));
        assertTrue(activity.getAudioHolderFragment() instanceof AudioCollapsedFragment);
        assertEquals(View.VISIBLE, visibility(R.id.ra_audioplayer_bg_cover));
        assertEquals(View.GONE, visibility(R.id.ra_fragment_holder));
        Ui.click(activity, activity.getString(R.string.audio_toggle));
        assertEquals(View.VISIBLE, visibility(R.id.ra_fragment_holder));
        assertEquals(View.VISIBLE, visibility(R.id.ra_bottom_bar));
        Ui.click(activity, activity.getString(R.string.audio_toggle));
        activity.onBackPressed();
        // Back while the player is collapsed expands it and stays on the album screen, as the
        // AudioFragment check below shows.
        Ui.until(() -> activity.getAudioHolderFragment() instanceof AudioExpandedFragment);
        assertEquals(View.VISIBLE, visibility(R.id.ra_fragment_holder));
        assertTrue(activity.getCurrentFragment() instanceof AudioFragment);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletThePlayerIsAlwaysCollapsed() {
        Ui.open(activity, AudioFragment.class, "Entertainment", "Music", "Skyline Sessions");
        Ui.click(activity, "Takeoff");
        assertTrue(activity.getAudioHolderFragment() instanceof AudioCollapsedFragment);
        assertEquals(View.VISIBLE, visibility(R.id.ra_fragment_holder));
        assertNull(Ui.find(activity.getWindow().getDecorView(), activity.getString(R.string.audio_details)));
    }

    @Test
    public void closeRemovesThePlayer() {
        play("Takeoff");
        Ui.click(activity, activity.getString(R.string.audio_close));
        serve();
        assertFalse(state.isPlaying());
        // play has already run serve, so service is set. isStoppedBySelf requires the service to
        // have stopped itself after the close command.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(View.GONE, visibility(R.id.ra_audio_fragment_holder));
        // The hidden holder and an App audio player state of 0 together show that no player is
        // left.
        assertEquals(0, App.getInstance().getAudioPlayerState());
        assertEquals(View.VISIBLE, visibility(R.id.ra_bottom_bar));
        assertEquals(View.VISIBLE, visibility(R.id.ra_fragment_holder));
    }

    @Test
    public void detailsOverlayShowsTheMediaAndBlanksEmptyFields() {
        play("Takeoff");
        Ui.click(activity, activity.getString(R.string.audio_details));
        final View overlay = activity.findViewById(R.id.ra_details_overlay);
        // The full text list of the overlay must match, with year and length joined by a middle
        // dot.
        assertEquals("[The Contrails, Skyline Sessions, 2021 \u00b7 10 min, Jazz, Late-night jazz at altitude.]",
                Ui.texts(overlay).toString());
        activity.findViewById(R.id.ra_details_overlay_close).performClick();
        // Both the close button and the later back press leave the overlay INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        final AudioOverlayInfo info = new AudioOverlayInfo();
        info.title = "Untitled";
        // An info object with only a title must produce the title alone: empty fields add no text,
        // and the multiple-genres view is gone.
        activity.showAudioOverlay(info);
        assertEquals("[Untitled]", Ui.texts(overlay).toString());
        assertEquals(View.GONE, visibility(R.id.ra_details_genres_multiple));
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void albumOpensFromThePlayer() {
        play("Takeoff");
        // Leaving for Home first means the album button has to navigate back to the music screen,
        // titled Music, while the expanded player stays.
        Ui.click(activity, "Home");
        Ui.click(activity, activity.getString(R.string.audio_album));
        assertTrue(activity.getCurrentFragment() instanceof AudioFragment);
        assertEquals("Music", ((ToolBarView) activity.findViewById(R.id.ra_top_bar_tool_bar)).getTitle());
        assertTrue(activity.getAudioHolderFragment() instanceof AudioExpandedFragment);
    }

    @Test
    public void headphonesDialogShowsOncePerSessionThenPairingPlaysTheTrack() {
        Ui.open(activity, AudioFragment.class, "Entertainment", "Music", "Cabin Pressure");
        Ui.click(activity, "Boarding");
        Ui.click(activity, activity.getString(R.string.dialog_cancel));
        assertTrue(activity.getCurrentFragment() instanceof AudioFragment);
        Ui.click(activity, "Boarding");
        assertFalse(activity.findViewById(R.id.ra_dialog).isShown());
        Ui.pair(activity, "4711");
        Ui.until(() -> activity.getCurrentFragment() instanceof ControlFragment);
        Ui.until(() -> Ui.server("seat/state").contains("\"mediaId\":302"));
    }

    @Test
    public void recreationShowsThePlayerAgain() {
        play("Takeoff");
        // recreate destroys and rebuilds the activity. The field takes the new instance so that
        // later lookups reach it, and the new activity has to restore the expanded player.
        activity = Ui.controller.recreate().get();
        assertTrue(activity.getAudioHolderFragment() instanceof AudioExpandedFragment);
    }
}
