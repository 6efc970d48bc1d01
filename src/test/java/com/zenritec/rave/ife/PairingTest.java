/*
 * Robolectric tests for pairing with a seat and driving its playback from the phone. Helpers open
 * a movie's details and return PlaybackManager's current media, wait for the control screen, and
 * wait until the seat state shows a given media id. Another helper pairs from a movie details
 * screen with 4711, the code these tests expect to be accepted, and waits until the app is back on
 * details. Tests cover a parked movie that plays once paired, the Remote entry, remote languages,
 * progress, rewind and stop, albums on the seat, seat errors, remote mode, unavailable media and
 * unpairing.
 */
package com.zenritec.rave.ife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.MainActivity;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.control.AudioControlFragment;
import com.zenritec.rave.ife.control.AudioExpandedFragment;
import com.zenritec.rave.ife.control.AudioFragment;
import com.zenritec.rave.ife.control.ControlFragment;
import com.zenritec.rave.ife.control.DetailsVideoFragment;
import com.zenritec.rave.ife.control.HomeFragment;
import com.zenritec.rave.ife.control.PairingFragment;
import com.zenritec.rave.ife.manager.AppState;
import com.zenritec.rave.ife.manager.PlaybackManager;
import com.zenritec.rave.ife.model.Media;
import com.zenritec.rave.ife.view.ToolBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    private final MainActivity activity = Ui.launch();

    /**
     * Returns whatever PlaybackManager holds as current media once details are open; one test
     * later passes it to playMedia.
     */
    private Media details(String title) {
        Ui.open(activity, DetailsVideoFragment.class, "Entertainment", "Movies", title);
        return PlaybackManager.getInstance().getCurrentMedia();
    }

    private void remoteControl() {
        Ui.until(() -> activity.getCurrentFragment() instanceof ControlFragment);
    }

    private void seatPlays(String media) {
        Ui.until(() -> Ui.server("seat/state").contains("\"mediaId\":" + media));
    }

    /**
     * Pairing requested from details must set AppState to paired and come back to the details
     * screen, not to the control screen.
     */
    private void pairedWithSeatCinema() {
        details("Desert Signal");
        activity.onRequestPairing();
        Ui.pair(activity, "4711");
        Ui.until(AppState.getInstance()::isPaired);
        Ui.until(() -> activity.getCurrentFragment() instanceof DetailsVideoFragment);
    }

    @Test
    public void playOnACentricMovieParksItUntilPaired() {
        details("Desert Signal");
        // Play before pairing leads to pairing. Code 1234 shows the pairing error and stays on
        // PairingFragment. 4711 then opens the control screen, the seat plays media 105, and the
        // toolbar shows Remote Playing.
        activity.findViewById(R.id.ra_details_play_button).performClick();
        Ui.pair(activity, "1234");
        Ui.until(() -> activity.findViewById(R.id.ra_pairing_error).getVisibility() == View.VISIBLE);
        assertTrue(activity.getCurrentFragment() instanceof PairingFragment);
        Ui.pair(activity, "4711");
        remoteControl();
        seatPlays("105");
        Ui.until(() -> Ui.texts(activity.findViewById(R.id.ra_fragment_holder)).containsAll(List.of("Seat 23C", "Desert Signal")));
        Ui.until(() -> ((ToolBarView) activity.findViewById(R.id.ra_top_bar_tool_bar)).getTitle().equals("Remote Playing"));
    }

    @Test
    public void cancelDropsTheParkedMediaAndPlayMediaParksToo() {
        final Media media = details("Desert Signal");
        activity.findViewById(R.id.ra_details_play_button).performClick();
        // Cancelling the pairing prompt keeps details and clears the pending media, so pairing
        // later must not start it. playMedia parks the same media again, and this time pairing
        // plays it.
        Ui.click(activity, activity.getString(R.string.dialog_cancel));
        assertTrue(activity.getCurrentFragment() instanceof DetailsVideoFragment);
        assertNull(PlaybackManager.getInstance().getPendingMedia());
        activity.playMedia(media);
        Ui.pair(activity, "4711");
        remoteControl();
        seatPlays("105");
    }

    @Test
    public void remoteItemPairsFirstThenOpensAtOnceWithoutTheBar() {
        Ui.click(activity, "Remote");
        Ui.pair(activity, "4711");
        remoteControl();
        // The control screen hides the bottom bar. Once paired, a second Remote tap opens it
        // directly, with no pairing step.
        assertEquals(View.GONE, activity.findViewById(R.id.ra_bottom_bar).getVisibility());
        activity.onBackPressed();
        Ui.click(activity, "Remote");
        assertTrue(activity.getCurrentFragment() instanceof ControlFragment);
    }

    @Test
    public void remoteControlDrivesTheSeatsVideo() throws Exception {
        pairedWithSeatCinema();
        Ui.click(activity, "Trailer");
        seatPlays("105");
        Ui.click(activity, "Remote");
        // The Remote tap comes after the trailer was started, and the seat state must still report
        // the trailer as playing.
        assertTrue(Ui.server("seat/state").contains("\"trailer\":true"));
        Ui.until(() -> activity.findViewById(R.id.ra_remote_player_languages_button) != null);
        activity.findViewById(R.id.ra_remote_player_languages_button).performClick();
        // Opening the language panel covers the toolbar. The panel lists the audio languages, then
        // No subtitles, then the subtitle languages.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ra_toolbar_cover).getVisibility());
        final View panel = activity.findViewById(R.id.ra_remote_player_language_control);
        assertEquals("[English, German, No subtitles, French, Spanish]", Ui.texts(panel).toString());
        Ui.click(panel, "French");
        Ui.until(() -> Ui.server("seat/state").contains("\"subtitleLang\":\"fr\""));
        // The French row shows its check icon only once the seat reports fr as subtitle language.
        Ui.until(() -> ((View) Ui.find(panel, "French").getParent()).findViewById(R.id.ra_menu_item_icon).getVisibility() == View.VISIBLE);
        final ProgressBar progress = activity.findViewById(R.id.ra_remote_player_progress);
        final int before = progress.getProgress();
        // The real one-second sleep lets wall-clock time pass, and five seconds of looper time run
        // the posted updates; only after both must progress exceed its earlier value.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Ui.until(() -> progress.getProgress() > before);
        activity.findViewById(R.id.ra_remote_player_rew_button).performClick();
        // Rewind must bring the seat position to 0. Stop then hides the web view offset holder and
        // leaves media id 0 on the seat.
        Ui.until(() -> Ui.server("seat/state").contains("\"position\":0"));
        activity.findViewById(R.id.ra_remote_player_stop_button).performClick();
        Ui.until(() -> activity.findViewById(R.id.ra_web_view_offset_holder).getVisibility() == View.GONE);
        seatPlays("0");
    }

    @Test
    public void anAlbumOnTheSeatGetsAudioControlsAndSeatErrorsShow() {
        pairedWithSeatCinema();
        Ui.open(activity, AudioFragment.class, "Entertainment", "Music", "Cabin Pressure");
        // The third text on the album screen is tapped as a track. The dialog OK sends it to the
        // seat, which then shows an AudioControlFragment child and plays media 302.
        Ui.click(activity, Ui.texts(activity.findViewById(R.id.ra_fragment_holder)).get(2));
        Ui.click(activity, activity.getString(R.string.dialog_ok));
        remoteControl();
        Ui.until(() -> ((ControlFragment) activity.getCurrentFragment()).getChildFragmentManager()
                .findFragmentById(R.id.ra_control_child_holder) instanceof AudioControlFragment);
        seatPlays("302");
        // After the seat unpair request, a play tap must show the request-failed message with
        // status 403 in the remote player's error view.
        Ui.server("seat/unpair");
        activity.findViewById(R.id.ra_remote_player_play_button).performClick();
        Ui.until(() -> Ui.texts(activity.findViewById(R.id.ra_remote_player_error)).contains(
                activity.getString(R.string.message_request_failed, 403)));
    }

    @Test
    public void remoteModeAndUnavailableMedia() {
        pairedWithSeatCinema();
        // With remoteMode set on the configuration, play on details goes straight to the control
        // screen, and the seat reports en as audio language.
        App.getInstance().getConfiguration().remoteMode = true;
        activity.findViewById(R.id.ra_details_play_button).performClick();
        remoteControl();
        seatPlays("105");
        assertTrue(Ui.server("seat/state").contains("\"audioLang\":\"en\""));
        activity.onBackPressed();
        activity.onBackPressed();
        // Night Ferry's play button must bring up the video-not-available dialog instead of
        // starting anything.
        details("Night Ferry");
        activity.findViewById(R.id.ra_details_play_button).performClick();
        Ui.until(() -> Ui.texts(activity.findViewById(R.id.ra_dialog)).contains(activity.getString(R.string.dialog_video_not_available)));
    }

    @Test
    public void detailsOfTheSeatsMovieShowPauseAndPlayPausesIt() {
        pairedWithSeatCinema();
        Ui.click(activity, "Trailer");
        Ui.until(() -> Ui.server("seat/state").contains("\"trailer\":true"));
        // With only the trailer running, details of the same movie show the play icon. After the
        // movie plays, revisited details show pause, and a tap pauses the seat and restores the
        // play icon.
        Ui.showsIcon(activity, R.id.ra_details_play_button, R.drawable.ra_ic_play_small);
        activity.findViewById(R.id.ra_details_play_button).performClick();
        seatPlays("105");
        activity.onBackPressed();
        details("Desert Signal");
        Ui.showsIcon(activity, R.id.ra_details_play_button, R.drawable.ra_ic_player_pause_small);
        activity.findViewById(R.id.ra_details_play_button).performClick();
        Ui.until(() -> Ui.server("seat/state").contains("\"playing\":false"));
        Ui.showsIcon(activity, R.id.ra_details_play_button, R.drawable.ra_ic_play_small);
        // Saves the activity state while paired and sets up a new MainActivity from it; the test
        // passes if that restore does not throw.
        final Bundle state = new Bundle();
        Ui.controller.saveInstanceState(state).pause().stop();
        Robolectric.buildActivity(MainActivity.class).setup(state);
    }

    @Test
    public void pairedPairingUnpairsAndAnUnreachableSeatOffersPairing() {
        pairedWithSeatCinema();
        // Asking to pair while already paired shows the seat number and an unpair button.
        // Unpairing clears AppState, and pairing again returns to details.
        activity.onRequestPairing();
        Ui.until(() -> Ui.texts(activity.findViewById(R.id.ra_fragment_holder)).contains("Seat 23C"));
        Ui.click(activity, activity.getString(R.string.pairing_unpair));
        Ui.until(() -> !AppState.getInstance().isPaired());
        Ui.pair(activity, "4711");
        Ui.until(() -> activity.getCurrentFragment() instanceof DetailsVideoFragment);
        // Once the seat side is unpaired, Remote shows the control error, and its pair button
        // leads to PairingFragment.
        Ui.server("seat/unpair");
        Ui.click(activity, "Remote");
        Ui.until(() -> activity.findViewById(R.id.ra_control_error).getVisibility() == View.VISIBLE);
        Ui.click(activity, activity.getString(R.string.control_pair));
        assertTrue(activity.getCurrentFragment() instanceof PairingFragment);
    }

    @Test
    public void unpairingLeavesTheRemoteControlAndDisabledPairingHidesIt() {
        Ui.click(activity, "Remote");
        Ui.pair(activity, "4711");
        remoteControl();
        // Clearing the paired seat in AppState must move the user from the control screen back to
        // HomeFragment.
        AppState.getInstance().setPaired(null);
        Ui.until(() -> activity.getCurrentFragment() instanceof HomeFragment);
        // With pairing disabled, Remote leaves the home screen in place, and a Cabin Pressure
        // track plays locally in the expanded player.
        App.getInstance().getConfiguration().pairingEnabled = false;
        Ui.click(activity, "Remote");
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        Ui.open(activity, AudioFragment.class, "Entertainment", "Music", "Cabin Pressure");
        Ui.click(activity, "Boarding");
        assertTrue(activity.getAudioHolderFragment() instanceof AudioExpandedFragment);
    }
}
