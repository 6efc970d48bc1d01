/*
 * Robolectric tests for browsing the catalogue: movie details with their fetched texts and
 * progress frame, then series, album and e-book screens. Two further tests check that a second
 * selection wins over the first, and that a link ending in 404 reports the error and keeps the
 * screen usable. open passes this test's activity, the expected screen class and the tap path on
 * to the shared helper, and returns its list of strings for the assertions to search.
 */
package com.zenritec.rave.ife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.MainActivity;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.constants.CategoryType;
import com.zenritec.rave.ife.control.AudioFragment;
import com.zenritec.rave.ife.control.CategoryFragment;
import com.zenritec.rave.ife.control.DetailsVideoFragment;
import com.zenritec.rave.ife.control.EbookFragment;
import com.zenritec.rave.ife.control.SeriesFragment;
import com.zenritec.rave.ife.model.CollectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private final MainActivity activity = Ui.launch();

    private List<String> open(Class<?> screen, String... path) {
        return Ui.open(activity, screen, path);
    }

    @Test
    public void movieDetailsShowTheFetchedMedia() {
        open(CategoryFragment.class, "Entertainment", "Movies");
        Ui.find(activity.getWindow().getDecorView(), "Northern Crossing").performClick();
        // The progress frame has to be visible right after the tap and gone once details are
        // shown, so the fetch finishes between the two checks.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ra_progress_frame).getVisibility());
        final List<String> texts = open(DetailsVideoFragment.class);
        // The whole text list is the failure message, so a mismatch shows what was actually
        // rendered.
        assertTrue(texts.toString(), texts.containsAll(List.of("Northern Crossing", "2019 \u00b7 PG-13 \u00b7 2 h 15 min",
                "Drama, Adventure", "Two pilots race a storm across the Arctic.", "Starring: Ann Actor, Bob Actor",
                "Directed by: Cid Director", "English, German", "French, Spanish")));
        assertEquals(View.GONE, activity.findViewById(R.id.ra_progress_frame).getVisibility());
    }

    @Test
    public void seriesAlbumsAndBooksOpenTheirScreens() {
        assertTrue(open(SeriesFragment.class, "Entertainment", "TV", "Cloud Nine").containsAll(
                List.of("Cloud Nine", "Pilot \u00b7 25 min", "Red-Eye \u00b7 26 min", "Layover \u00b7 27 min")));
        assertTrue(open(AudioFragment.class, "Entertainment", "Music", "Skyline Sessions")
                .contains("The Contrails"));
        assertTrue(open(EbookFragment.class, "E-Reader", "The Quiet Runway").containsAll(
                List.of("The Quiet Runway", "Hal Author", "Stories from a small airfield.")));
    }

    @Test
    public void aSecondChoiceCancelsTheFirst() {
        open(CategoryFragment.class, "Entertainment", "Movies");
        final CollectionItem[] items = App.getInstance().getConfiguration().getCategoryByType(CategoryType.VIDEO).items;
        // Both selections are made without waiting in between. Only the second one, Harbour
        // Lights, may end up on the details screen, so the first fetch must not overwrite it.
        activity.onCollectionItemSelected(items[0]);
        activity.onCollectionItemSelected(items[1]);
        assertTrue(open(DetailsVideoFragment.class).contains("Harbour Lights"));
        Ui.until(() -> true);
        // Back from details must return to the category screen with Entertainment still selected
        // in navigation.
        activity.onBackPressed();
        assertTrue(activity.getCurrentFragment() instanceof CategoryFragment && Ui.selected(activity, "Entertainment"));
    }

    @Test
    public void anUnknownLinkReportsTheErrorAndKeepsTheScreen() {
        open(CategoryFragment.class, "Entertainment", "Movies", "Missing Film");
        // The failed fetch surfaces as a toast containing 404 and hides the progress frame. Lost
        // Reel then still opens, which shows the category screen stayed usable.
        Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
        assertEquals(View.GONE, activity.findViewById(R.id.ra_progress_frame).getVisibility());
        assertTrue(open(DetailsVideoFragment.class, "Lost Reel").contains("Lost Reel"));
    }
}
