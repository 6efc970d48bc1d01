/*
 * Exercises the shell of MainActivity: the bottom bar, dialogs and their callbacks, the order in
 * which back closes layers, toolbar actions on a series screen, and what survives recreation. Each
 * test starts from Ui.launch. The bar field is looked up once from that first activity, so the
 * recreation test reads views again by id from the new instance.
 */
package com.zenritec.rave.ife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.MainActivity;
import com.zenritec.rave.ife.constants.DialogType;
import com.zenritec.rave.ife.control.AccountFragment;
import com.zenritec.rave.ife.control.CategoryFragment;
import com.zenritec.rave.ife.control.DetailsVideoFragment;
import com.zenritec.rave.ife.control.EntertainmentFragment;
import com.zenritec.rave.ife.control.HomeFragment;
import com.zenritec.rave.ife.control.SeriesFragment;
import com.zenritec.rave.ife.listeners.DialogCallback;
import com.zenritec.rave.ife.view.BottomBarView;
import com.zenritec.rave.ife.view.DrawerMenu;
import com.zenritec.rave.ife.view.ToolBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Not final because recreate() builds a new MainActivity, and later lookups must go to it.
     */
    private MainActivity activity = Ui.launch();
    private final BottomBarView bar = activity.findViewById(R.id.ra_bottom_bar);
    /**
     * Callbacks append their names here so that their order can be checked as one string.
     */
    private final StringBuilder calls = new StringBuilder();

    private Intent started() {
        // Waits for and removes the next start-for-result, without the checks of
        // PlaybackTest.player.
        Ui.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private int height(int id) {
        // The requested height from the layout params, not the measured getHeight.
        return activity.findViewById(id).getLayoutParams().height;
    }

    @Test
    public void bottomBarExpandsMinimizesAndReservesItsSpace() {
        bar.setMinimized(false);
        Ui.until(() -> activity.findViewById(R.id.ra_bottom_bar_bg).isShown());
        activity.findViewById(R.id.ra_bottom_bar_bg).performClick();
        assertTrue(bar.getMinimized());
        // Polled because the holder is resized after layout; with a container 200 high, the holder
        // must reach 184.
        Ui.until(() -> height(R.id.ra_bottom_bar_space_holder) == activity.findViewById(
                R.id.ra_audio_fragment_and_bottom_bar_layout).getHeight() - 16);
        assertEquals(48 + 2 * 8, bar.getHeight());
        Ui.open(activity, EntertainmentFragment.class, "Entertainment");
        assertTrue(Ui.selected(activity, "Entertainment") && !Ui.selected(activity, "Home"));
        activity.onToolBarMenuPressed();
        // Anonymous opens the account screen, where the bottom bar is gone (see
        // recreationKeepsTheScreenAndTheBars) and no space is reserved.
        Ui.click(activity, "Anonymous");
        assertEquals(0, height(R.id.ra_bottom_bar_space_holder));
    }

    @Test
    public void dialogsReachTheirCallbacks() {
        final DialogCallback callback = new DialogCallback() {
            public void onConfirm() {
                // The trailing space makes OK followed by Cancel read confirm cancel.
                calls.append("confirm ");
            }

            public void onCancel() {
                calls.append("cancel");
            }
        };
        activity.showDialog(DialogType.HEADPHONES, callback);
        Ui.click(activity, activity.getString(R.string.dialog_ok));
        activity.showDialog(DialogType.HEADPHONES, callback);
        Ui.click(activity, activity.getString(R.string.dialog_cancel));
        assertEquals("confirm cancel", calls.toString());
        activity.onDialogResult("play_audio", 3, null);
        assertTrue(Ui.texts(activity.findViewById(R.id.ra_dialog)).contains(activity.getString(R.string.dialog_audio_not_available)));
        // Loading is shown first, so the last assertion proves that dismissing the token error
        // hides the progress frame, rather than that it never appeared.
        activity.showLoading(true);
        activity.showTokenError();
        // The token error is an AlertDialog, so its button is reached through ShadowDialog rather
        // than by label.
        Ui.until(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.until(() -> activity.getFragmentManager().findFragmentByTag("token_error") == null);
        assertEquals(View.GONE, activity.findViewById(R.id.ra_progress_frame).getVisibility());
    }

    @Test
    public void backClosesTheTopmostLayerFirst() {
        Ui.open(activity, CategoryFragment.class, "Entertainment", "Movies");
        final DrawerMenu drawer = activity.findViewById(R.id.ra_drawer_menu);
        bar.setMinimized(false);
        drawer.open();
        activity.showDialog(DialogType.HEADPHONES, null);
        activity.findViewById(R.id.ra_details_overlay).setVisibility(View.VISIBLE);
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.ra_details_overlay).isShown());
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.ra_dialog).isShown());
        activity.onBackPressed();
        assertFalse(drawer.isOpened());
        activity.onBackPressed();
        assertTrue(bar.getMinimized());
        activity.onBackPressed();
        assertTrue(activity.getCurrentFragment() instanceof EntertainmentFragment && Ui.selected(activity, "Entertainment"));
        ((ViewGroup) activity.findViewById(R.id.ra_top_bar_tool_bar)).getChildAt(0).performClick();
        // Clicking the toolbar's first child, taken by position rather than by label, must bring
        // Home back with its bar item selected.
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment && Ui.selected(activity, "Home"));
        Ui.open(activity, EntertainmentFragment.class, "Entertainment");
        Ui.click(activity, "Home");
        Ui.click(activity, "Entertainment");
        assertTrue(activity.getCurrentFragment() instanceof EntertainmentFragment);
        activity.onHomeRequested();
        // After onHomeRequested, a single back press must finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarDrivesTheDrawerAndTheSeriesPlayback() {
        // Ui.find skips hidden views, so null also holds when a Play view exists but is not
        // visible.
        assertNull(Ui.find(activity.findViewById(R.id.ra_top_bar_tool_bar), activity.getString(R.string.toolbar_play)));
        Ui.open(activity, SeriesFragment.class, "Entertainment", "TV", "Cloud Nine");
        final View progress = activity.findViewById(R.id.ra_list_progress);
        Ui.click(activity, activity.getString(R.string.toolbar_play));
        assertEquals(View.VISIBLE, progress.getVisibility());
        activity.onToolBarMenuPressed();
        // Opening the drawer hides the list progress, and toggling the drawer closed again is
        // followed by the start of episode e211.
        assertTrue(((DrawerMenu) activity.findViewById(R.id.ra_drawer_menu)).isOpened());
        assertEquals(View.GONE, progress.getVisibility());
        activity.onToolBarMenuPressed();
        assertEquals("e211", started().getStringExtra("KEY_INTENT_MOVIE_ID"));
        Ui.click(activity, activity.getString(R.string.toolbar_trailer));
        assertTrue(started().getBooleanExtra("KEY_INTENT_IS_TRAILER", false));
        // A bare VolleyError with no response must also hide the progress view.
        activity.onRequestError(new VolleyError());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void recreationKeepsTheScreenAndTheBars() {
        Ui.open(activity, DetailsVideoFragment.class, "Entertainment", "Movies", "Northern Crossing");
        // The old reference points at the destroyed activity, so the field is replaced.
        activity = Ui.controller.recreate().get();
        assertTrue(activity.getCurrentFragment() instanceof DetailsVideoFragment && Ui.selected(activity, "Entertainment"));
        assertEquals("Movies", ((ToolBarView) activity.findViewById(R.id.ra_top_bar_tool_bar)).getTitle());
        activity.onToolBarMenuPressed();
        Ui.click(activity, "Anonymous");
        activity = Ui.controller.recreate().get();
        assertTrue(activity.getCurrentFragment() instanceof AccountFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.ra_bottom_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ra_top_bar_tool_bar).getVisibility());
    }
}
