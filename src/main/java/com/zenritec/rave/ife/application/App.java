/*
 * Process-wide application object and shared state holder. On start it loads configuration.json
 * from the assets through Gson and begins polling the server's flight endpoint, broadcasting
 * ACTION_FLIGHT_INFO locally whenever the time to destination changes. Language, first and last
 * name are kept in shared preferences, while flight info, audio player state and the entertainment
 * selection live only in memory. Screens reach all of it through the static getInstance, which is
 * set in onCreate.
 */
package com.zenritec.rave.ife.application;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.axinom.axdroid.library.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.manager.RequestManager;
import com.zenritec.rave.ife.model.Configuration;
import com.zenritec.rave.ife.model.FlightInfo;
import com.zenritec.rave.ife.model.Language;
import com.zenritec.rave.ife.model.Settings;
import com.zenritec.rave.ife.network.requests.GsonRequest;

import java.io.IOException;
import java.io.InputStreamReader;

import timber.log.Timber;

public class App extends Application {

    public static final String ACTION_FLIGHT_INFO = "com.zenritec.rave.ife.FLIGHT_INFO";
    /**
     * Polling interval in milliseconds: 60000 ms means one flight-info request per minute.
     */
    private static final long FLIGHT_INFO_PERIOD = 60000;

    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static App instance;

    private Configuration configuration;
    /**
     * Starts out as an empty FlightInfo, so getFlightInfo never returns null before the first
     * server response arrives.
     */
    private FlightInfo flightInfo = new FlightInfo();
    private int audioPlayerState;
    /**
     * An empty string means no entertainment category has been chosen, which is what
     * isMenuTextOverridden tests for.
     */
    private String entertainmentSelection = "";
    /**
     * Created on the thread that builds the application, so the delayed polling calls run on that
     * thread's looper.
     */
    private final Handler handler = new Handler();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        instance = this;
        // If the asset cannot be read, the error is only logged and configuration stays null,
        // which BaseActivity checks before it calls onContentReady.
        try (InputStreamReader reader = new InputStreamReader(getAssets().open("configuration.json"))) {
            configuration = new Gson().fromJson(reader, Configuration.class);
        } catch (IOException e) {
            Timber.e("Configuration not loaded: %s", e);
        }
        loadFlightInfo();
    }

    private void loadFlightInfo() {
        // The response replaces flightInfo and triggers a broadcast only when timeToDestination
        // differs from the current value, so identical polls wake no listener; the request is
        // tagged with ACTION_FLIGHT_INFO.
        RequestManager.addRequest(new GsonRequest<>(getServerUrl() + "flight", FlightInfo.class, info -> {
            if (info.timeToDestination != flightInfo.timeToDestination) {
                flightInfo = info;
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_FLIGHT_INFO));
            }
        }, error -> Timber.w("Flight info not read: %s", error)), ACTION_FLIGHT_INFO);
        // The next poll is scheduled whatever the outcome of this request, so polling continues
        // once a minute for the life of the process.
        handler.postDelayed(this::loadFlightInfo, FLIGHT_INFO_PERIOD);
    }

    public String getServerUrl() {
        return getString(R.string.server_url);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Matches the stored GUI language code against the configured languages and falls back to the
     * first configured language when nothing is stored or nothing matches.
     */
    public Language getCurrentLanguage() {
        final String stored = PreferenceUtils.getPreferences(this).getString("PREF_LANGUAGE", null);
        for (Language language : configuration.availableLanguages) {
            if (language.guiLanguage.equals(stored)) {
                return language;
            }
        }
        return configuration.availableLanguages[0];
    }

    public void setCurrentLanguage(Language language) {
        PreferenceUtils.putString(this, "PREF_LANGUAGE", language.guiLanguage);
    }

    public Settings getSettings() {
        final Settings settings = new Settings();
        // Builds a fresh Settings object on every call, carrying only the API language of the
        // current GUI language.
        settings.apiLanguage = getCurrentLanguage().apiLanguage;
        return settings;
    }

    public void setFirstName(String firstName) {
        PreferenceUtils.putString(this, "PREF_FIRST_NAME", firstName);
    }

    public void setLastName(String lastName) {
        PreferenceUtils.putString(this, "PREF_LAST_NAME", lastName);
    }

    public String getFirstName() {
        return PreferenceUtils.getPreferences(this).getString("PREF_FIRST_NAME", "");
    }

    public String getLastName() {
        return PreferenceUtils.getPreferences(this).getString("PREF_LAST_NAME", "");
    }

    public String getFullName() {
        // Trimming drops the joining space when either part is empty: first name "A" with an empty
        // last name gives "A", and two empty names give "".
        return (getFirstName() + " " + getLastName()).trim();
    }

    public String getHomeTitle() {
        return configuration.getHomeCategory().text;
    }

    public FlightInfo getFlightInfo() {
        return flightInfo;
    }

    public int getAudioPlayerState() {
        return audioPlayerState;
    }

    public void setAudioPlayerState(int audioPlayerState) {
        this.audioPlayerState = audioPlayerState;
    }

    public void setEntertainmentSelection(String selection) {
        entertainmentSelection = selection;
    }

    /**
     * True once EntertainmentFragment has recorded a category title through
     * setEntertainmentSelection.
     */
    public boolean isMenuTextOverridden() {
        return !entertainmentSelection.isEmpty();
    }

    public String getMenuText() {
        return entertainmentSelection;
    }
}
