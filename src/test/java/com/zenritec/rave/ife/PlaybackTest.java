/*
 * Drives playback from the details and series screens of a Robolectric MainActivity and checks the
 * intents it starts for DivXPlayerActivity. The player helper waits for the next start-for-result
 * and removes it from the shadow's queue, so each expected start is taken once and in order. close
 * runs that player and hands its result back, and noPlayerStarts proves that nothing more was
 * queued.
 */
package com.zenritec.rave.ife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.DivXPlayerActivity;
import com.zenritec.rave.ife.activity.MainActivity;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.control.DetailsVideoFragment;
import com.zenritec.rave.ife.control.SeriesFragment;
import com.zenritec.rave.ife.manager.PlaybackManager;
import com.zenritec.rave.ife.model.Media;
import com.zenritec.rave.ife.view.ToolBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * JUnit 4 builds a new instance for each test method, so each test gets a freshly launched
     * activity and a reset onboard server.
     */
    private final MainActivity activity = Ui.launch();

    private List<String> details(String title) {
        return Ui.open(activity, DetailsVideoFragment.class, "Entertainment", "Movies", title);
    }

    /**
     * Removing the start with getNext means the next call sees the following start, and the asset
     * id and a non-null token are checked on every start.
     */
    private Intent player(String assetId) {
        Ui.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        assertEquals(DivXPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(assetId, started.intent.getStringExtra("KEY_INTENT_MOVIE_ID"));
        assertNotNull(started.intent.getStringExtra("KEY_INTENT_MOVIE_TOKEN"));
        return started.intent;
    }

    private void close(Intent intent) {
        final DivXPlayerActivity player = Robolectric.buildActivity(DivXPlayerActivity.class, intent).setup().get();
        // The texts are joined by toString before contains, so null anywhere fails the check, even
        // inside a longer label.
        assertFalse(Ui.texts(player.getWindow().getDecorView()).toString().contains("null"));
        player.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // The result is handed over with receiveResult because the player was built apart from the
        // main activity; playPlaysTheMovieParts relies on this to see the next part start.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
    }

    /**
     * Each until with a true condition is one idle pass plus a 10 ms sleep, so the second pass
     * also runs work posted during the first.
     */
    private void noPlayerStarts() {
        Ui.until(() -> true);
        Ui.until(() -> true);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void playPlaysTheMovieParts() {
        details("Northern Crossing");
        activity.findViewById(R.id.ra_details_play_button).performClick();
        final Intent first = player("a102");
        assertEquals("Part 1", first.getStringExtra("KEY_INTENT_MOVIE_TITLE"));
        assertNotNull(first.getStringExtra("KEY_INTENT_MOVIE_SERVER"));
        // Both lookups default to true, so each flag has to be present and false.
        assertFalse(first.getBooleanExtra("KEY_INTENT_IS_TRAILER", true) || first.getBooleanExtra("KEY_INTENT_IS_EPISODE", true));
        close(first);
        close(player("a103"));
        noPlayerStarts();
    }

    @Test
    public void anEpisodePlaysWithItsTitleAndLength() {
        Ui.open(activity, SeriesFragment.class, "Entertainment", "TV", "Cloud Nine");
        Ui.click(activity, "Red-Eye \u00b7 26 min");
        final Intent intent = player("e212");
        assertEquals("Red-Eye", intent.getStringExtra("KEY_INTENT_MOVIE_EPISODE"));
        // The episode length, 26 min, travels in the extra named SEASON.
        assertEquals("26 min", intent.getStringExtra("KEY_INTENT_MOVIE_SEASON"));
        assertTrue(intent.getBooleanExtra("KEY_INTENT_IS_EPISODE", false));
    }

    @Test
    public void trailerPlaysTheTrailerAsset() {
        details("Northern Crossing");
        Ui.click(activity, "Trailer");
        assertTrue(player("tr101").getBooleanExtra("KEY_INTENT_IS_TRAILER", false));
    }

    @Test
    public void unplayableMediaShowDialogsAndTheAppGoesOn() {
        details("Harbour Lights");
        activity.findViewById(R.id.ra_details_play_button).performClick();
        assertTrue(Ui.texts(activity.findViewById(R.id.ra_dialog)).contains(activity.getString(R.string.dialog_video_not_available)));
        noPlayerStarts();
        // The dialog is closed with OK first, since back would remove only the dialog and leave
        // the details screen open.
        Ui.click(activity, activity.getString(R.string.dialog_ok));
        activity.onBackPressed();
        details("Lost Reel");
        activity.findViewById(R.id.ra_details_play_button).performClick();
        Ui.until(() -> activity.getFragmentManager().findFragmentByTag("token_error") != null);
        noPlayerStarts();
        activity.onBackPressed();
        assertTrue(details("Northern Crossing").contains("Northern Crossing"));
    }

    @Test
    public void playMediaStartsTheWirelessPlayer() {
        final Media media = new Media();
        media.platform = "WIRELESS";
        activity.playMedia(media);
        noPlayerStarts();
        details("Northern Crossing");
        // Relies on the opened details screen having made Northern Crossing current; played
        // directly it starts a101, while the Play button starts part a102.
        activity.playMedia(PlaybackManager.getInstance().getCurrentMedia());
        player("a101");
    }

    @Test
    public void notEnoughTimeShowsOnlyForAKnownShorterFlight() {
        details("Northern Crossing");
        assertEquals(View.GONE, activity.findViewById(R.id.ra_details_extra_info).getVisibility());
        activity.onBackPressed();
        // The app only learns the new time on a later flight read, so the looper clock is moved a
        // minute ahead and the test waits for 135.
        Ui.server("flight?timeToDestination=135");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Ui.until(() -> App.getInstance().getFlightInfo().getTimeToDestination() == 135);
        details("Northern Crossing");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ra_details_extra_info).getVisibility());
        activity.onBackPressed();
        // Set on the app directly because the server rejects a negative timeToDestination with
        // 400.
        App.getInstance().getFlightInfo().timeToDestination = -1;
        details("Northern Crossing");
        assertEquals(View.GONE, activity.findViewById(R.id.ra_details_extra_info).getVisibility());
    }

    @Test
    public void posterLoadsAndAMissingOneLeavesTheView() {
        details("Northern Crossing");
        final ImageView poster = activity.findViewById(R.id.ra_details_image);
        Ui.until(() -> poster.getDrawable() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.ra_details_progress).getVisibility());
        activity.onBackPressed();
        details("Lost Reel");
        Ui.until(() -> activity.findViewById(R.id.ra_details_progress).getVisibility() == View.GONE);
        // Waiting for the progress view first means a null drawable marks a load that finished
        // without an image, not one still running.
        assertNull(((ImageView) activity.findViewById(R.id.ra_details_image)).getDrawable());
    }

    @Test
    public void toolbarShowsTheMenuTextOverrideElseTheCategory() {
        final ToolBarView toolBar = activity.findViewById(R.id.ra_top_bar_tool_bar);
        details("Northern Crossing");
        assertEquals("Movies", toolBar.getTitle());
        activity.onBackPressed();
        App.getInstance().setEntertainmentSelection("Tonight");
        Ui.open(activity, DetailsVideoFragment.class, "Harbour Lights");
        assertEquals("Tonight", toolBar.getTitle());
        activity.onBackPressed();
        App.getInstance().setEntertainmentSelection("");
        Ui.open(activity, DetailsVideoFragment.class, "Harbour Lights");
        assertEquals("Movies", toolBar.getTitle());
    }
}
