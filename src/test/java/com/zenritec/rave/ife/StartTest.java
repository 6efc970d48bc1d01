/*
 * Checks what a fresh MainActivity shows: Home selected, the first seven bottom-bar labels in
 * order, and the drawer entries after English is clicked. It also checks that with pairing off and
 * connectivityPortal 0 the Remote and Wi-Fi items are left out while Survey stays.
 */
package com.zenritec.rave.ife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.MainActivity;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.control.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsHomeWithBarAndDrawerItems() {
        final MainActivity activity = Ui.launch();
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment && Ui.selected(activity, "Home"));
        assertEquals(Arrays.asList("Home", "Entertainment", "E-Reader", "Destinations", "Survey", "Remote", "Wi-Fi"),
                Ui.texts(activity.findViewById(R.id.ra_bottom_bar)).subList(0, 7));
        activity.onToolBarMenuPressed();
        Ui.click(activity, "English");
        assertEquals(Arrays.asList("Anonymous", "English", "English", "Deutsch"),
                Ui.texts(activity.findViewById(R.id.ra_drawer_menu)));
    }

    @Test
    public void pairingOffAndNoPortalLeaveTheirItemsOut() {
        // Set before Ui.launch builds the activity, so the bar is built with this configuration.
        App.getInstance().getConfiguration().pairingEnabled = false;
        App.getInstance().getConfiguration().connectivityPortal = 0;
        final MainActivity activity = Ui.launch();
        final String bar = Ui.texts(activity.findViewById(R.id.ra_bottom_bar)).toString();
        // The joined labels serve as the failure message, so a failing run shows them all.
        assertTrue(bar, !bar.contains("Remote") && !bar.contains("Wi-Fi") && bar.contains("Survey"));
    }
}
