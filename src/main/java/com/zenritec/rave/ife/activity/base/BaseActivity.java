/*
 * Common base for the app's screens: it applies the stored GUI language before the views are
 * created, listens for local pairing-state and flight-info broadcasts for its whole lifetime, and
 * fires onContentReady once the app configuration is available. Subclasses swap fragments in the
 * main holder through replaceFragment, supply the progress frame and dialog callbacks, and
 * override the protected on* hooks to react to pairing, flight info, language and content
 * readiness.
 */
package com.zenritec.rave.ife.activity.base;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.control.base.BaseFragment;
import com.zenritec.rave.ife.dialog.AppDialogFragment;
import com.zenritec.rave.ife.manager.AppState;

import java.util.Locale;

import timber.log.Timber;

public abstract class BaseActivity extends Activity {

    /**
     * Guards onContentReady so it runs at most once per activity instance, even though
     * onPostResume runs on every resume.
     */
    private boolean contentReady;

    /**
     * Only two actions are registered, so any intent that is not a pairing-state change is treated
     * as a flight-info update.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppState.ACTION_PAIRING_STATE.equals(intent.getAction())) {
                onPairingStateChanged();
            } else {
                onFlightInfoUpdated();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is replaced before super.onCreate so that every view and string resolved from
        // here on uses the selected GUI language.
        final Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(new Locale(App.getInstance().getCurrentLanguage().guiLanguage));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        final IntentFilter filter = new IntentFilter(AppState.ACTION_PAIRING_STATE);
        filter.addAction(App.ACTION_FLIGHT_INFO);
        // Registered here and unregistered in onDestroy, so broadcasts reach the activity even
        // while it is stopped in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Waits until App has a loaded configuration; if it is still null the check simply repeats
        // on the next resume.
        if (!contentReady && App.getInstance().getConfiguration() != null) {
            contentReady = true;
            onContentReady();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saveState hook runs after the framework has written its own state into the same
        // bundle.
        saveState(outState);
    }

    /**
     * Empty hook for subclasses that need to persist extra values in the instance state.
     */
    protected void saveState(Bundle bundle) {
    }

    public Fragment getCurrentFragment() {
        return getFragmentManager().findFragmentById(R.id.ra_fragment_holder);
    }

    public Fragment getAudioHolderFragment() {
        return getFragmentManager().findFragmentById(R.id.ra_audio_fragment_holder);
    }

    /**
     * When addToBackStack is false the whole back stack is popped first, so the new fragment
     * becomes the root and Back will not return to earlier screens.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        if (!addToBackStack) {
            getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.ra_slide_in_bottom, R.anim.ra_slide_out_top);
        }
        transaction.replace(R.id.ra_fragment_holder, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Running pending transactions makes the replace take effect now, so getCurrentFragment
        // already returns the new fragment when onFragmentChanged runs.
        getFragmentManager().executePendingTransactions();
        onFragmentChanged(fragment);
    }

    protected void onFragmentChanged(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            Timber.i("Screen: %s", ((BaseFragment) fragment).getTrackingKey());
        }
    }

    public abstract void showProgressFrame();

    public abstract void hideProgressFrame();

    public void showLoading(boolean show) {
        if (show) {
            showProgressFrame();
        } else {
            hideProgressFrame();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first pops a fragment transaction; the activity itself only handles Back when the
        // stack is empty.
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /**
     * True only when the fragment in the main holder is a BaseFragment and it has consumed the
     * Back press itself.
     */
    protected boolean onBackPressedInFragment() {
        final Fragment fragment = getCurrentFragment();
        return fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed();
    }

    protected void onContentReady() {
        Timber.i("Content ready");
    }

    protected void onPairingStateChanged() {
        Timber.i("Paired: %b", AppState.getInstance().isPaired());
    }

    protected void onFlightInfoUpdated() {
        Timber.i("Time to destination: %d", App.getInstance().getFlightInfo().getTimeToDestination());
    }

    protected void onLanguageChanged() {
        // Recreating reruns onCreate, which is where the newly stored language is applied to the
        // configuration.
        recreate();
    }

    public void showTokenError() {
        // Any progress frame is hidden first so the error dialog is not shown on top of a loading
        // indicator.
        showLoading(false);
        new AppDialogFragment().show(getFragmentManager(), "token_error");
    }

    public abstract void onDialogFinished(DialogFragment fragment);

    protected void onAppDialogDismissed() {
        showLoading(false);
    }
}
