/*
 * Robolectric tests for the home screen and the drawer: image widget pages and their links, the
 * time-to-destination text, and navigation to destinations, survey, the e-reader and an external
 * page. Other tests cover editing the profile and switching language. viewed takes the next
 * activity this one started, checks that it is an ACTION_VIEW intent and returns its data string.
 * Tests call it after a tap that should hand an address to another app.
 */
package com.zenritec.rave.ife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.MainActivity;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.control.AccountFragment;
import com.zenritec.rave.ife.control.AudioFragment;
import com.zenritec.rave.ife.control.DestinationsFragment;
import com.zenritec.rave.ife.control.EbookFragment;
import com.zenritec.rave.ife.control.EbookListFragment;
import com.zenritec.rave.ife.control.HomeFragment;
import com.zenritec.rave.ife.control.SurveyFragment;
import com.zenritec.rave.ife.view.BottomBarView;
import com.zenritec.rave.ife.view.widget.BaseWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity activity = Ui.launch();

    private String viewed() {
        // If nothing was started this is null, and the test fails at getAction.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void widgetPagesShowTheirImageAndOpenTheirLink() {
        Ui.click(activity, "Page 1");
        final ViewGroup popup = activity.findViewById(R.id.ra_image_details_widget_popup_container);
        // The popup's first child is the ImageWidget image view, and its tag is the requested url,
        // so this checks which image path page one asked for.
        assertTrue(String.valueOf(popup.getChildAt(0).getTag()).endsWith("images/welcome-en.png"));
        popup.performClick();
        // After the popup is tapped shut, a direct loadWidgetImage call for index 2 on the first
        // widget must still leave it GONE.
        activity.loadWidgetImage((BaseWidget) ((ViewGroup) activity.findViewById(R.id.ra_home_widgets)).getChildAt(0), 2);
        assertEquals(View.GONE, popup.getVisibility());
        // With checkActivities(true), Robolectric throws when no activity resolves an intent. The
        // link tap must survive that and stay on HomeFragment. Once the check is off, the same tap
        // yields a view intent for the link.
        shadowOf(App.getInstance()).checkActivities(true);
        Ui.click(activity, "https://onboard.example/offers");
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        shadowOf(App.getInstance()).checkActivities(false);
        Ui.click(activity, "https://onboard.example/offers");
        assertEquals("https://onboard.example/offers", viewed());
    }

    @Test
    public void flightInfoFollowsTheStandIn() {
        // The starting text reads 3 h 05 min. After the flight request with timeToDestination=90
        // and one minute of looper time, the screen must show 90 minutes as 1 h 30 min.
        assertTrue(Ui.texts(activity.findViewById(R.id.ra_fragment_holder)).contains("Time to destination: 3 h 05 min"));
        Ui.server("flight?timeToDestination=90");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Ui.until(() -> Ui.texts(activity.findViewById(R.id.ra_fragment_holder)).contains("Time to destination: 1 h 30 min"));
        final BottomBarView bar = activity.findViewById(R.id.ra_bottom_bar);
        // Expanding the bottom bar must show the same updated time.
        bar.setMinimized(false);
        assertTrue(Ui.texts(bar).contains("Time to destination: 1 h 30 min"));
    }

    @Test
    public void destinationsSurveyEreaderAndExternalPage() {
        Ui.click(activity, activity.getString(R.string.home_destinations));
        assertTrue(activity.getCurrentFragment() instanceof DestinationsFragment);
        assertTrue(Ui.selected(activity, "Destinations"));
        Ui.click(activity, "Survey");
        // The survey screen's view is a WebView loading the server base url followed by survey.
        assertEquals(App.getInstance().getServerUrl() + "survey",
                shadowOf((WebView) ((SurveyFragment) activity.getCurrentFragment()).getView()).getLastLoadedUrl());
        Ui.open(activity, EbookListFragment.class, "E-Reader");
        Ui.open(activity, EbookFragment.class, "Maps of the Sky");
        // Wi-Fi inside an e-book must hand out the portal address as a view intent while the
        // e-book screen stays current.
        Ui.click(activity, "Wi-Fi");
        assertEquals("https://wifi.onboard.example/portal", viewed());
        assertTrue(activity.getCurrentFragment() instanceof EbookFragment);
    }

    @Test
    public void profileIsEditedOnTheAccountScreen() {
        Ui.open(activity, AudioFragment.class, "Entertainment", "Music", "Skyline Sessions");
        // A track is started first, so the checks below can see the account screen hide both the
        // bottom bar and the audio holder.
        Ui.click(activity, "Takeoff");
        activity.onToolBarMenuPressed();
        Ui.click(activity, "Anonymous");
        assertTrue(activity.getCurrentFragment() instanceof AccountFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.ra_bottom_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ra_audio_fragment_holder).getVisibility());
        ((EditText) activity.findViewById(R.id.ra_account_first_name)).setText("Ada");
        ((EditText) activity.findViewById(R.id.ra_account_last_name)).setText("Lovelace");
        Ui.click(activity, activity.getString(R.string.account_save));
        assertEquals("Ada Lovelace", App.getInstance().getFullName());
        activity.onToolBarMenuPressed();
        assertTrue(Ui.texts(activity.findViewById(R.id.ra_drawer_menu)).contains("Ada Lovelace"));
        // Empty first and last names must bring back the Anonymous label in the drawer.
        activity.onProfileUpdated("", "");
        assertTrue(Ui.texts(activity.findViewById(R.id.ra_drawer_menu)).contains("Anonymous"));
        // Two back presses must return to a screen where the audio holder is visible again.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ra_audio_fragment_holder).getVisibility());
    }

    @Test
    public void languageSubmenuRecreatesTheAppInTheChosenLanguage() {
        activity.onToolBarMenuPressed();
        Ui.click(activity, "English");
        Ui.click(activity, "English");
        // Picking the language already in use must keep the same activity in the controller.
        assertSame(activity, Ui.controller.get());
        activity.onToolBarMenuPressed();
        Ui.click(activity, "Deutsch");
        // Picking Deutsch recreates the activity, so the field has to take the controller's new
        // instance before the drawer is used again.
        activity = Ui.controller.get();
        activity.onToolBarMenuPressed();
        Ui.click(activity, "Deutsch");
        // In the rebuilt activity the Deutsch row carries the check icon, and the drawer and home
        // texts are translated.
        final View deutsch = (View) Ui.find(activity.findViewById(R.id.ra_drawer_menu), "Deutsch").getParent();
        assertEquals(View.VISIBLE, deutsch.findViewById(R.id.ra_menu_item_icon).getVisibility());
        assertTrue(Ui.texts(activity.findViewById(R.id.ra_drawer_menu)).contains("Anonym"));
        assertTrue(Ui.texts(activity.findViewById(R.id.ra_fragment_holder)).contains("Reiseziele"));
    }
}
