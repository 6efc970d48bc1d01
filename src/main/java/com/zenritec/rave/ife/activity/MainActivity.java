/*
 * Runs the main screen: a tool bar, a drawer menu, a bottom bar, a main fragment holder and a
 * separate audio-player holder. It turns callbacks from its fragments, views and PlaybackManager
 * into fragment swaps and bar updates. Selecting a collection item starts a Volley request; the
 * result goes through createMediaFragment into replaceFragment. Playback requests branch on
 * pairing state and media platform: to the pairing screen, the remote control, the local audio
 * service, or an external player activity. onCreate looks up views, onPostCreate builds the menus
 * and restores bar visibility, onResume attaches the view listeners and onPause detaches them.
 */
package com.zenritec.rave.ife.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.axinom.axdroid.library.utils.DeviceUtils;
import com.axinom.axdroid.library.utils.PreferenceUtils;
import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.base.BaseActivity;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.constants.CategoryType;
import com.zenritec.rave.ife.constants.ColorKey;
import com.zenritec.rave.ife.constants.ConnectionState;
import com.zenritec.rave.ife.constants.DialogType;
import com.zenritec.rave.ife.constants.MenuItemType;
import com.zenritec.rave.ife.control.AccountFragment;
import com.zenritec.rave.ife.control.AudioCollapsedFragment;
import com.zenritec.rave.ife.control.AudioExpandedFragment;
import com.zenritec.rave.ife.control.AudioFragment;
import com.zenritec.rave.ife.control.CategoryFragment;
import com.zenritec.rave.ife.control.ControlFragment;
import com.zenritec.rave.ife.control.DestinationsFragment;
import com.zenritec.rave.ife.control.DetailsVideoFragment;
import com.zenritec.rave.ife.control.EbookFragment;
import com.zenritec.rave.ife.control.EbookListFragment;
import com.zenritec.rave.ife.control.EntertainmentFragment;
import com.zenritec.rave.ife.control.HomeFragment;
import com.zenritec.rave.ife.control.PairingFragment;
import com.zenritec.rave.ife.control.SeriesFragment;
import com.zenritec.rave.ife.control.SurveyFragment;
import com.zenritec.rave.ife.control.base.BaseAudioFragment;
import com.zenritec.rave.ife.control.base.BaseCategoryFragment;
import com.zenritec.rave.ife.control.base.BaseFragment;
import com.zenritec.rave.ife.control.base.PlaybackActions;
import com.zenritec.rave.ife.dialog.AppDialogFragment;
import com.zenritec.rave.ife.listeners.ContentListener;
import com.zenritec.rave.ife.listeners.DialogCallback;
import com.zenritec.rave.ife.manager.AppState;
import com.zenritec.rave.ife.manager.PlaybackManager;
import com.zenritec.rave.ife.manager.PlaybackStateHolder;
import com.zenritec.rave.ife.manager.RequestManager;
import com.zenritec.rave.ife.manager.ThemeColors;
import com.zenritec.rave.ife.model.AudioOverlayInfo;
import com.zenritec.rave.ife.model.AudioPlaybackState;
import com.zenritec.rave.ife.model.BaseMedia;
import com.zenritec.rave.ife.model.Category;
import com.zenritec.rave.ife.model.CollectionItem;
import com.zenritec.rave.ife.model.ImageWidgetPage;
import com.zenritec.rave.ife.model.Language;
import com.zenritec.rave.ife.model.Media;
import com.zenritec.rave.ife.model.MediaAsset;
import com.zenritec.rave.ife.model.SeriesCollectionMedia;
import com.zenritec.rave.ife.model.TokenModel;
import com.zenritec.rave.ife.network.requests.MediaRequest;
import com.zenritec.rave.ife.network.requests.SeriesCollectionRequest;
import com.zenritec.rave.ife.service.AudioPlayerService;
import com.zenritec.rave.ife.util.KeyboardUtils;
import com.zenritec.rave.ife.util.TextFormatter;
import com.zenritec.rave.ife.util.TokenLoader;
import com.zenritec.rave.ife.view.BottomBarView;
import com.zenritec.rave.ife.view.Dialog;
import com.zenritec.rave.ife.view.DrawerMenu;
import com.zenritec.rave.ife.view.RaveColoredImageView;
import com.zenritec.rave.ife.view.ToolBarView;
import com.zenritec.rave.ife.view.widget.BaseWidget;
import com.zenritec.rave.ife.view.widget.ImageWidget;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Serves as the listener for its own tool bar, bottom bar and drawer views and for
 * PlaybackManager, attached in onResume and cleared in onPause. Fragments it creates also get it
 * as their listener.
 */
public class MainActivity extends BaseActivity implements View.OnLayoutChangeListener, BaseFragment.Listener,
        EntertainmentFragment.Listener, HomeFragment.Listener, PairingFragment.Listener,
        AccountFragment.Listener,
        ContentListener, PlaybackManager.Listener, BottomBarView.Listener,
        DrawerMenu.Listener, ToolBarView.Listener {

    /**
     * Also used as the Volley request tag, so loadMediaItem and loadSeriesCollection cancel each
     * other's in-flight requests before adding a new one.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Bundle keys written in saveState and read back in onPostCreate.
     */
    private static final String KEY_TOOL_BAR_VISIBLE = "KEY_TOOL_BAR_VISIBLE";
    private static final String KEY_BOTTOM_BAR_VISIBLE = "KEY_BOTTOM_BAR_VISIBLE";
    private static final String KEY_TITLE = "KEY_TITLE";

    private ToolBarView toolBar;
    private BottomBarView bottomBar;
    private ImageView masterBackground;
    /**
     * Wraps the audio holder and the bottom bar; its layout changes drive onLayoutChange, which
     * sizes the space holder and the tap-to-minimize background.
     */
    private LinearLayout audioBottomBarLayout;
    /**
     * Shown over the area above the expanded bottom bar and hidden while the bar is minimized;
     * onLayoutChange sets its height and click listener.
     */
    private FrameLayout bottomBarBackground;
    private DrawerMenu drawerMenu;
    /**
     * Its height reserves room under the content for the bar; setBottomBarVisible, onLayoutChange
     * and the bar-height callbacks all rewrite it.
     */
    private View bottomBarSpaceHolder;
    /**
     * Main content container; hidden while the collapsed phone audio player fills the screen.
     */
    private View fragmentHolder;

    /**
     * Last requested bar visibility, kept even before the views exist so onPostCreate and onResume
     * can reapply it.
     */
    private boolean toolBarVisible = true;
    private boolean bottomBarVisible = true;
    private BottomBarView.Item homeMenuItem = null;
    /**
     * In-layout dialog view; its isShown state blocks playback in onMediaSelected and is consumed
     * by onBackPressed.
     */
    private Dialog dialog;
    private View toolbarCover;
    /**
     * Stays null until showAudioFragment runs the first time, so closeAudioPlayer does nothing
     * before then.
     */
    private View audioFragmentHolder;
    /**
     * Visible only while the collapsed phone player covers the content; onResume reads it to keep
     * fragmentHolder hidden.
     */
    private View audioPlayerBackgroundCover;
    /**
     * CENTRIC media waiting for pairing; set in playMediaOrShow, replayed and then cleared in
     * onPaired.
     */
    private Media pendingMedia = null;
    /**
     * Created with the activity and used only to delay the audio service start in playAudioMedia.
     */
    private Handler handler = new Handler();

    /**
     * The details overlay fields are assigned only on phones in onCreate and stay null on tablets.
     */
    private View detailsOverlay;
    private TextView detailsArtistsText;
    private TextView detailsTitleText;
    private TextView detailsYearDurationText;
    private TextView detailsGenresText;
    private TextView detailsSynopsisText;
    private RaveColoredImageView detailsOverlayClose;
    private Intent movieIntent;
    /**
     * Last collection item clicked; createMediaFragment prefers its category for non-audio details
     * screens.
     */
    private CollectionItem selectedCollectionItem;
    /**
     * Remote-control bottom item deferred because the device was unpaired. onPairingFinished
     * replays it, and any bottom selection that completes clears it.
     */
    private BottomBarView.Item pendingBottomMenuItem;
    /**
     * First drawer entry. onMenuItemSelected matches it by identity and onProfileUpdated retitles
     * it.
     */
    private DrawerMenu.Item profileMenuItem;
    /**
     * Measured in onLayoutChange while the bar is minimized and stays 0 until then; the minimize
     * and restore callbacks reuse it.
     */
    private int bottomBarHeight = 0;
    /**
     * Holds the image widget popup container
     */
    private View imagePopupContainer;

    @Override
    protected void saveState(final Bundle bundle) {
        // Base state goes first, then this activity's bar flags and tool bar title.
        super.saveState(bundle);

        bundle.putBoolean(KEY_TOOL_BAR_VISIBLE, toolBarVisible);
        bundle.putBoolean(KEY_BOTTOM_BAR_VISIBLE, bottomBarVisible);
        // The title is restored in onPostCreate as a TEXT_MENU tool bar item.
        bundle.putString(KEY_TITLE, toolBar.getTitle());
    }

    @Override
    public void onDialogFinished(final android.app.DialogFragment fragment) {

        // The dialog is dismissed before the AppDialogFragment check, so onAppDialogDismissed runs
        // after it is gone.
        fragment.dismiss();

        if (fragment instanceof AppDialogFragment) {
            onAppDialogDismissed();
        }
    }

    /**
     * Shared failure path for both content requests: it hides loading, lets RequestManager handle
     * the error, and stops the loading state on a PlaybackActions fragment.
     */
    public void onRequestError(final VolleyError error) {

        showLoading(false);
        RequestManager.getInstance().handleError(error);

        final Fragment fragment = getCurrentFragment();

        // The null check is redundant with instanceof but harmless; a current fragment that does
        // not implement PlaybackActions keeps its own loading state.
        if (fragment != null && fragment instanceof PlaybackActions) {
            ((PlaybackActions) fragment).setLoading(false);
        }
    }

    @Override
    public void showDialog(final DialogType type, final DialogCallback callback) {

        // Delegates to the in-layout Dialog view; a null callback is passed by callers that only
        // inform.
        dialog.show(type, callback);
    }

    @Override
    public void setToolBarMenuItem(final MenuItemType type, final String text, final int additionalImageResId) {
        toolBar.setMenuItem(type, text, additionalImageResId);
    }

    /**
     * Expects the phone-only detail views looked up in onCreate. Each missing field is set to an
     * empty string so no text from an earlier overlay remains. Genres are also hidden with GONE
     * when empty, so the layout closes the gap.
     */
    @Override
    public void showAudioOverlay(AudioOverlayInfo overlay) {

        if (!android.text.TextUtils.isEmpty(overlay.artists)) {
            detailsArtistsText.setText(TextFormatter.format(overlay.artists));
        } else {
            detailsArtistsText.setText("");
        }

        if (!android.text.TextUtils.isEmpty(overlay.title)) {
            detailsTitleText.setText(TextFormatter.format(overlay.title));
        } else {
            detailsTitleText.setText("");
        }

        if (!android.text.TextUtils.isEmpty(overlay.yearDuration)) {
            detailsYearDurationText.setText(TextFormatter.format(overlay.yearDuration));
        } else {
            detailsYearDurationText.setText("");
        }

        if (!android.text.TextUtils.isEmpty(overlay.genres)) {
            detailsGenresText.setText(
                    TextFormatter.format(overlay.genres));
            detailsGenresText.setVisibility(View.VISIBLE);
        } else {
            detailsGenresText.setText("");
            detailsGenresText.setVisibility(View.GONE);
        }

        if (!android.text.TextUtils.isEmpty(overlay.synopsis)) {
            detailsSynopsisText.setText(TextFormatter.format(overlay.synopsis));
        } else {
            detailsSynopsisText.setText("");
        }

        // Closed again by DetailsCloseListener or by onBackPressed, both of which use INVISIBLE
        // rather than GONE.
        detailsOverlay.setVisibility(View.VISIBLE);
    }


    /**
     * Attached to the close button in onResume on phones only and removed in onPause.
     */
    private class DetailsCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            detailsOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes the container visible first because closeAudioPlayer and showAccountFragment set it to
     * GONE. replace leaves at most one fragment in the holder, and no back stack entry is added,
     * so a back press does not undo audio player swaps.
     */
    private void showFragment(final Fragment fragment, final int layoutId, final boolean animate) {
        findViewById(layoutId).setVisibility(View.VISIBLE);
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.ra_slide_in_bottom, R.anim.ra_slide_out_top);
        }
        transaction.replace(layoutId, fragment);
        transaction.commit();
    }

    /**
     * Called from the request success callbacks; loading is cleared here because loadMediaItem and
     * loadSeriesCollection turned it on.
     */
    protected void showMediaDetails(BaseMedia media) {

        showLoading(false);

        replaceFragment(createMediaFragment(media), true, true);
    }

    /**
     * Pauses in-app audio, builds the player intent and starts it for result. Optional extras are
     * added only when non-empty. isEpisode is true for any non-null episodeTitle, even an empty
     * one whose extra is skipped. episodeLength is stored under the season key. playMediaOrShow
     * passes null for both, which gives isEpisode false and no episode or season extras.
     */
    public void startDivXPlayer(TokenModel tokens, boolean isTrailer, String movieTitle,
                                   String assetId, String episodeTitle, String episodeLength) {

        AudioPlayerService.pause(getApplicationContext());

        movieIntent = new Intent(MainActivity.this, DivXPlayerActivity.class);
        movieIntent.putExtra("KEY_INTENT_MOVIE_ID", assetId);
        movieIntent.putExtra("KEY_INTENT_MOVIE_TOKEN", tokens.token);
        movieIntent.putExtra("KEY_INTENT_MOVIE_TICKET", tokens.ticket);

        if (tokens.getServerUrl() != null) {
            movieIntent.putExtra("KEY_INTENT_MOVIE_SERVER", tokens.getServerUrl());
        }

        if (!android.text.TextUtils.isEmpty(movieTitle)) {
            movieIntent.putExtra("KEY_INTENT_MOVIE_TITLE", movieTitle);
        }

        if (!android.text.TextUtils.isEmpty(episodeTitle)) {
            movieIntent.putExtra("KEY_INTENT_MOVIE_EPISODE", episodeTitle);
        }

        if (!android.text.TextUtils.isEmpty(episodeLength)) {
            movieIntent.putExtra("KEY_INTENT_MOVIE_SEASON", episodeLength);
        }

        movieIntent.putExtra("KEY_INTENT_IS_TRAILER", isTrailer);
        boolean isEpisode = (episodeTitle != null);
        movieIntent.putExtra("KEY_INTENT_IS_EPISODE", isEpisode);

        // The audio player is closed after the intent is built and before the activity starts, so
        // the audio holder is empty when the user returns.
        closeAudioPlayer();

        // onActivityResult matches this same request code 5.
        startActivityForResult(movieIntent, 5);
    }

    /**
     * Picks the expanded or collapsed player fragment, adjusts the holder's layout params for
     * phone or tablet, and swaps the new fragment into the holder with a slide animation. Each
     * call creates a fresh fragment instance.
     */
    private void showAudioFragment(final boolean isExpandedView) {

        // Looked up on every call, which is what first makes audioFragmentHolder non-null.
        audioFragmentHolder = findViewById(R.id.ra_audio_fragment_holder);

        boolean isExpanded = isExpandedView;

        // When isTablet is true, the audio player is always shown collapsed. In that case neither
        // branch changes margins, the content holder or the bar.
        if (DeviceUtils.isTablet(getApplicationContext())) {
            isExpanded = false;
        }

        BaseAudioFragment bottomBarFragment;
        // Assumes the holder's parent supplies MarginLayoutParams; the params are changed in place
        // and reapplied before the transaction.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) audioFragmentHolder.getLayoutParams();

        if (isExpanded) {
            bottomBarFragment = new AudioExpandedFragment();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            if (!DeviceUtils.isTablet(getApplicationContext())) {
                layoutParams.setMargins(0, 0, 0, 0);
            }

            // The expanded player sits above the bar with content visible; on phones it also drops
            // any top margin left by the collapsed layout.
            setBottomBarVisible(true);
            fragmentHolder.setVisibility(View.VISIBLE);
        } else {
            bottomBarFragment = new AudioCollapsedFragment();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            if (!DeviceUtils.isTablet(getApplicationContext())) {
                // When isTablet is false, the collapsed player fills the screen below the top
                // bar. The content holder is hidden and the background cover is shown instead.
                // onResume relies on that cover to keep the holder hidden.
                layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.ra_top_bar_height), 0, 0);

                audioPlayerBackgroundCover.setVisibility(View.VISIBLE);
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

                fragmentHolder.setVisibility(View.GONE);
                setBottomBarVisible(true);
            }
        }

        // The listener and audio category are set before the fragment is committed, so they are in
        // place when it is attached.
        bottomBarFragment.setListener(this);
        bottomBarFragment.setCategory(App.getInstance().getConfiguration().getCategoryByType(CategoryType.AUDIO));

        audioFragmentHolder.setLayoutParams(layoutParams);

        // showFragment also turns the holder visible again after closeAudioPlayer hid it.
        showFragment(bottomBarFragment, R.id.ra_audio_fragment_holder, true);
    }

    /**
     * Loads the media and track into the shared audio playback state, stops the service if it
     * reports playing, and resets the current track's progress to zero. Then it starts playback
     * immediately if a player fragment is already shown. Otherwise it first shows the expanded
     * player.
     */
    private void playAudioMedia(final Media media, final int trackIndex) {
        final AudioPlaybackState playbackState = PlaybackStateHolder.getInstance().getAudioPlaybackState();
        playbackState.setNewMedia(media, trackIndex);
        if (playbackState.isPlaying()) {
            AudioPlayerService.stop(getApplicationContext());
        }
        if (playbackState.getCurrentTrack() != null) {
            playbackState.updateProgress(playbackState.getCurrentTrack().assetId, 0, 0);
        }

        final Fragment fragment = getAudioHolderFragment();

        // An existing player fragment of either kind is reused as is, so no layout change or
        // animation is needed before playing.
        if (fragment != null && (fragment instanceof AudioCollapsedFragment || fragment instanceof AudioExpandedFragment)) {
            AudioPlayerService.play(getApplicationContext());
            return;
        }

        // The service start is delayed until after the slide-in. For example, with a 400 ms medium
        // animation time the play call fires after 800 ms.
        showAudioFragment(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AudioPlayerService.play(getApplicationContext());
            }
        }, 400 + getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    @Override
    protected void onFragmentChanged(final Fragment fragment) {

        // The base handling runs first; the bars are then brought in line with the new fragment.
        super.onFragmentChanged(fragment);

        updateBottomBarForFragment(fragment);
    }

    /**
     * Despite its name, this removes the fragment in the given container. It returns true when one
     * was there, and false with no transaction when the container is empty.
     */
    private boolean showFragmentById(final int resourceId, final boolean animate) {

        final FragmentManager manager = getFragmentManager();
        final Fragment fragment = manager.findFragmentById(resourceId);

        if (fragment != null) {
            final FragmentTransaction transaction = manager.beginTransaction();

            if (animate) {
                transaction.setCustomAnimations(R.anim.ra_slide_in_bottom, R.anim.ra_slide_out_top);
            }

            transaction.remove(fragment);
            transaction.commit();

            return true;
        }

        return false;
    }

    @Override
    public void closeAudioPlayer() {
        // Only acts after showAudioFragment has run; it sets the app's audio player state to 0,
        // hides and empties the holder, and brings back the bar and content.
        if (audioFragmentHolder != null) {
            App.getInstance().setAudioPlayerState(0);
            audioFragmentHolder.setVisibility(View.GONE);
            // Removed without animation because the holder is already GONE.
            showFragmentById(R.id.ra_audio_fragment_holder, false);

            setBottomBarVisible(true);
            fragmentHolder.setVisibility(View.VISIBLE);
            hideOverlays();
        }
    }

    /**
     * Builds one bottom bar item per configured menu category, sizing the icon by type.
     * REMOTE_CONTROL is skipped while pairing is disabled. EXTERNAL_WEB_PAGE is skipped when
     * hasConnectivityPortal() returns 0. Every other entertainment-content type folds into a
     * single synthetic Entertainment item at the position of the first one.
     */
    private void buildBottomMenu() {

        // With no configuration the list stays empty, and the bar keeps whatever items it already
        // had.
        final Category[] categories = App.getInstance().getConfiguration() != null ? App.getInstance().getConfiguration().menuItems
                : null;
        final List<BottomBarView.Item> items = new ArrayList<>();
        boolean bottomMenuEntertainment = false;

        if (categories != null) {
            for (final Category category : categories) {

                BottomBarView.Item item = new BottomBarView.Item(category);

                if (CategoryType.HOME_SCREEN.equals(category.getType())) {
                    homeMenuItem = item;
                    item.iconSize = R.dimen.ra_bottom_bar_image_size_small;
                } else if (CategoryType.DESTINATIONS.equals(category.getType())) {
                    item.iconSize = R.dimen.ra_bottom_bar_image_size_small;
                    item.marginRes = R.dimen.ra_bottom_bar_map_margin;
                } else if (CategoryType.ENTERTAINMENT.equals(category.getType())) {
                    item.iconSize = R.dimen.ra_bottom_bar_image_size_medium;
                } else if (CategoryType.REMOTE_CONTROL.equals(category.getType())) {
                    item.iconSize = R.dimen.ra_bottom_bar_image_size_medium;

                    if (!AppState.getInstance().isPairingEnabled()) {
                        continue;
                    }
                } else if (CategoryType.SURVEY_WEB_VIEW.equals(category.getType())) {
                    item.iconSize = R.dimen.ra_bottom_bar_survey_image_size;
                } else if (CategoryType.EREADER.equals(category.getType())) {
                    item.iconSize = R.dimen.ra_bottom_bar_image_size_small;
                } else if (CategoryType.EXTERNAL_WEB_PAGE.equals(category.getType())) {
                    item.iconSize = R.dimen.ra_bottom_bar_image_size_small;
                } else if (category.getType().isEntertainmentContent()) {
                    if (bottomMenuEntertainment) {
                        continue;
                    }
                    bottomMenuEntertainment = true;
                    final Category entertainmentCategory = new Category();
                    entertainmentCategory.text = "Entertainment";
                    entertainmentCategory.type = CategoryType.ENTERTAINMENT.getValue();
                    item = new BottomBarView.Item(entertainmentCategory);
                    item.iconSize = R.dimen.ra_bottom_bar_image_size_medium;
                }

                // Checked after the type chain, so a web-page item is sized first and then
                // possibly dropped.
                if (CategoryType.EXTERNAL_WEB_PAGE.equals(category.getType())
                        && App.getInstance().getConfiguration().hasConnectivityPortal() == 0) {
                    continue;
                }
                items.add(item);
            }
        }

        BottomBarView.Item[] extendedBottomMenu = new BottomBarView.Item[items.size()];
        items.toArray(extendedBottomMenu);
        // An empty result skips setItems rather than clearing the bar.
        if (extendedBottomMenu.length > 0) {
            bottomBar.setItems(extendedBottomMenu);
        }
    }

    /**
     * Builds the drawer with the profile entry first and, when the configuration lists languages,
     * a language entry that opens a submenu. Submenu positions equal indexes into
     * availableLanguages, which onSubMenuItemSelected relies on.
     */
    private void buildDrawerMenu() {

        List<DrawerMenu.Item> items = new ArrayList<>();

        profileMenuItem = new DrawerMenu.Item(
                R.layout.ra_item_view_menu_two_colums,
                R.drawable.ra_ic_user,
                getProfileName(),
                null);

        items.add(profileMenuItem);

        int languageCount = App.getInstance().getConfiguration() != null && App.getInstance().getConfiguration().availableLanguages != null ? App
                .getInstance().getConfiguration().availableLanguages.length : 0;

        DrawerMenu.Submenu submenu = null;
        if (languageCount > 0) {
            // When languages exist the current language must be set, since its guiLanguage is
            // compared with each entry.
            Language currentLanguage = App.getInstance().getCurrentLanguage();
            DrawerMenu.Item[] languageItems = new DrawerMenu.Item[languageCount];

            for (int i = 0; i < languageCount; ++i) {
                Language language = App.getInstance().getConfiguration().availableLanguages[i];
                // Only the entry whose guiLanguage matches the current one gets the check icon;
                // the others pass -1 as their image.
                boolean langItemChecked = currentLanguage.guiLanguage.equals(language.guiLanguage);

                languageItems[i] = new DrawerMenu.Item(
                        R.layout.ra_item_view_menu_language,
                        langItemChecked ? R.drawable.ra_ic_check : -1,
                        language.title);

                languageItems[i].checked = langItemChecked;
            }

            // Submenu id 100 is the value onSubMenuItemSelected tests for.
            submenu = new DrawerMenu.Submenu(languageItems, 100);
        }

        if (submenu != null) {
            items.add(new DrawerMenu.Item(
                    R.layout.ra_item_view_menu_default,
                    R.drawable.ra_ic_back,
                    App.getInstance().getCurrentLanguage().title,
                    null,
                    submenu));
        }

        DrawerMenu.Item[] itemArray = new DrawerMenu.Item[items.size()];
        items.toArray(itemArray);
        drawerMenu.setItems(itemArray);
    }

    @Override
    public void onDialogResult(String key, int resultCode, String result) {
        // Only result code 3 leads to a follow-up dialog, and only for the play_video or
        // play_audio keys; other keys show nothing.
        if (resultCode == 3) {

            DialogType dialogType = null;
            if ("play_video".equals(key)) {
                dialogType = DialogType.VIDEO_NOT_AVAILABLE;
            } else if ("play_audio".equals(key)) {
                dialogType = DialogType.AUDIO_NOT_AVAILABLE;
            }

            if (dialogType != null) {
                showDialog(dialogType, null);
            }
        }

        // The bottom bar is refreshed after every dialog result, whatever the code.
        if (bottomBar != null) {
            bottomBar.refresh();
        }
    }

    @Override
    public void onMenuItemSelected(final DrawerMenu.Item item, final int position) {

        Timber.d("onMenuItemSelected() called with: item = [%s] in position [%d]", item, position);

        // Identity comparison, so only the instance built in buildDrawerMenu opens the account
        // screen; other drawer items are just logged.
        if (item == profileMenuItem) {
            showAccountFragment();
        }
    }

    @Override
    public void onSubMenuItemSelected(final int id, final DrawerMenu.Item item, final int position) {

        Timber.d("onSubMenuItemSelected() called with: id = [%d] item = [%s] in position [%d]", id, item,
                position);

        if (id == 100) {
            Timber.d("New language selected!");

            // The position indexes availableLanguages directly, matching the order buildDrawerMenu
            // used.
            final Language language = App.getInstance().getConfiguration().availableLanguages[position];

            // Picking the language that is already current does nothing, so onLanguageChanged runs
            // only on a real change.
            if (!App.getInstance().getCurrentLanguage().guiLanguage.equals(language.guiLanguage)) {
                Timber.d("New current language = %s", language.guiLanguage);
                App.getInstance().setCurrentLanguage(language);
                onLanguageChanged();
            }
        }
    }

    private void showHomeFragment(final boolean animate) {

        final HomeFragment fragment = new HomeFragment();

        // Unlike the other screens, home passes false as the first replaceFragment flag.
        fragment.setCategory(App.getInstance().getConfiguration().getHomeCategory());

        replaceFragment(fragment, false, animate);
    }

    /**
     * Used after most playback starts. It redirects to the pairing screen when pairing is enabled
     * but the device is not paired; otherwise it shows the control screen.
     */
    private void showRemoteControlFragment() {

        if (AppState.getInstance().isPairingEnabled() && !AppState.getInstance().isPaired()) {
            showPairingFragment();
            return;
        }

        final ControlFragment fragment = new ControlFragment();

        fragment.setCategory(App.getInstance().getConfiguration().getRemoteControlCategory());

        replaceFragment(fragment, true, true);
    }

    private void showPairingFragment() {

        final PairingFragment fragment = new PairingFragment();

        // The pairing screen receives the current paired state at creation and does not track
        // later changes from here.
        fragment.setPaired(AppState.getInstance().isPaired());

        replaceFragment(fragment, true, true);
    }

    private String getProfileName() {
        // Falls back to the anonymous profile string when the full name is empty.
        return App.getInstance().getFullName().isEmpty() ? getResources().getString(R.string.profile_anonymous)
                : App.getInstance().getFullName();

    }

    /**
     * Hides the bottom bar and the audio holder; onBackPressed shows the holder again if a player
     * fragment is still in it.
     */
    private void showAccountFragment() {

        final AccountFragment fragment = new AccountFragment();

        replaceFragment(fragment, true, true);

        setBottomBarVisible(false);

        findViewById(R.id.ra_audio_fragment_holder).setVisibility(View.GONE);
    }

    @Override
    public void onCollectionItemSelected(final CollectionItem item) {

        Timber.d("Selected collection item: %s", item.title);

        // Stored before the request so createMediaFragment can read its category when the response
        // arrives.
        selectedCollectionItem = item;

        // Series items load a series collection; every other type loads a single media item.
        if (BaseMedia.isSeries(item.type)) {
            loadSeriesCollection(item);
        } else {
            loadMediaItem(item);
        }
    }

    @Override
    public void onCollectionItemWithCategory(CollectionItem collectionItem, Category category) {
        // The category argument is not used; the item's own category is read later by
        // createMediaFragment.
        onCollectionItemSelected(collectionItem);
    }

    @Override
    public void playMedia(Media media) {
        // Always requests the remote control screen for paired CENTRIC playback.
        playMediaOrShow(media, true);
    }

    /**
     * Shows the headphones dialog at most once per session. The dialog appears when an overlay is
     * requested, pairing is enabled, and the stored dialog id is empty or differs from the session
     * id. For example, with stored id A: session A skips the dialog, while session B shows it and
     * stores B. An empty session id shows it every time.
     */
    @Override
    public void onMediaSelected(final Media media, final int trackIndex, final boolean showOverlay) {

        final String dialogId = PreferenceUtils.getPreferences(this).getString("PREF_HEADPHONES_DIALOG_ID", "");
        final String sessionId = RequestManager.getInstance().getSessionId();

        if (showOverlay && AppState.getInstance().isPairingEnabled() &&
                (android.text.TextUtils.isEmpty(dialogId) || android.text.TextUtils.isEmpty(sessionId) || !dialogId
                        .equals(sessionId))) {

            // The session id is stored before the dialog appears, so cancelling still suppresses
            // it for the rest of the session.
            PreferenceUtils.putString(this, "PREF_HEADPHONES_DIALOG_ID", sessionId);

            showDialog(DialogType.HEADPHONES, new DialogCallback() {
                @Override
                public void onConfirm() {

                    PlaybackManager.getInstance().play(MainActivity.this, media, trackIndex);

                    showRemoteControlFragment();
                }

                @Override
                public void onCancel() {
                    //NO-OP
                }
            });
        } else if (!dialog.isShown()) {
            if (!showOverlay) {
                // Without an overlay the audio plays locally through the audio service; with one
                // it goes through PlaybackManager and then the remote control screen.
                playAudioMedia(media, trackIndex);
            } else {
                PlaybackManager.getInstance().play(this, media, trackIndex);

                showRemoteControlFragment();
            }
        }
    }

    /**
     * Branches on pairing state and media platform. Unpaired CENTRIC media waits for pairing.
     * Paired CENTRIC media plays through PlaybackManager. WIRELESS media gets tokens and opens the
     * external player. A null media or any other platform does nothing.
     */
    public void playMediaOrShow(final Media media, boolean showOverlay) {

        final PlaybackManager playbackManager = PlaybackManager.getInstance();

        // The media is parked in pendingMedia, and onPaired replays it with showOverlay false.
        if (AppState.getInstance().isPairingEnabled() && !AppState.getInstance().isPaired() && media != null && "CENTRIC".equals(media.platform)) {

            pendingMedia = media;

            showPairingFragment();

        } else if (AppState.getInstance().isPaired() && media != null && "CENTRIC".equals(media.platform)) {

            playbackManager.play(this, media);

            if (showOverlay) {
                showRemoteControlFragment();
            }
        } else if (media != null && "WIRELESS".equals(media.platform)) {

            // Playback state is reset and the media list rebuilt before the movie asset is read;
            // without a movie asset the method stops there.
            PlaybackManager.getInstance().resetPlayback();
            media.createMediasList();
            final MediaAsset mediaToPlay = media.getMovieAsset();
            if (mediaToPlay == null) {
                return;
            }

            PlaybackManager.getInstance().setCurrentMedia(media);

            // Tokens load asynchronously. Success starts the player with no episode data, and
            // failure shows the token error.
            TokenLoader.load(mediaToPlay,
                    null,
                    new TokenLoader.Success() {
                        @Override
                        public void onSuccess(final TokenModel tokens) {

                            startDivXPlayer(tokens,
                                    mediaToPlay.trailer,
                                    media.title,
                                    mediaToPlay.assetId,
                                    null,
                                    null);
                        }
                    },
                    new TokenLoader.Failure() {
                        @Override
                        public void onFailure() {
                            showTokenError();
                        }
                    });
        }
    }

    @Override
    public void onMediaSelected(Media media, boolean showOverlay, String language,
                                String title) {

        playMediaWithLanguage(media, showOverlay, language, title, true);
    }

    /**
     * onPaired passes false for showRemoteControl so the pairing flow decides the next screen
     * itself.
     */
    public void playMediaWithLanguage(Media media, boolean showOverlay, String language,
                                      String title, boolean showRemoteControl) {
        PlaybackManager.getInstance().play(this, media, showOverlay, language, title);
        if (showRemoteControl) {
            showRemoteControlFragment();
        }
    }

    @Override
    public void onServiceStopped(final Context context) {
        // The application context is passed instead of the one received. Afterwards the remote
        // control screen is requested, which may redirect to pairing.
        PlaybackManager.getInstance().handleServiceStopped(getApplicationContext());
        showRemoteControlFragment();
    }

    @Override
    public void onServiceStarted(final Context context) {
        PlaybackManager.getInstance().handleServiceStarted(getApplicationContext());
    }

    @Override
    public void showMediaFragment(final BaseMedia media) {

        // The old player fragment is removed in one transaction and a new expanded one added in
        // another, before the details screen replaces the content.
        showFragmentById(R.id.ra_audio_fragment_holder, true);

        showAudioFragment(true);

        replaceFragment(createMediaFragment(media), true, true);

        hideOverlays();
    }

    /**
     * Chooses the details fragment from the media type, with any unrecognised type falling back to
     * the video details screen. Category comes from the last selected collection item unless it is
     * missing or the media is audio. For example, a series with item category C gets
     * SeriesFragment with C, while an audio item with C always gets the configured AUDIO category.
     */
    private BaseFragment createMediaFragment(BaseMedia media) {

        final String fragmentType = media.type;

        BaseFragment mediaFragment;
        Timber.d("Selected item type is: %s", fragmentType);

        CategoryType categoryType;

        if (BaseMedia.isAudio(fragmentType)) {
            mediaFragment = new AudioFragment();
            categoryType = CategoryType.AUDIO;
        } else if (BaseMedia.isSeries(fragmentType)) {
            mediaFragment = new SeriesFragment();
            categoryType = CategoryType.TV;
        } else if (BaseMedia.isEreader(fragmentType)) {
            mediaFragment = new EbookFragment();
            categoryType = CategoryType.EREADER;
        } else {
            mediaFragment = new DetailsVideoFragment();
            categoryType = CategoryType.VIDEO;
        }

        mediaFragment.setMedia(media);

        if (selectedCollectionItem != null && selectedCollectionItem.category != null &&
                !(mediaFragment instanceof AudioFragment)) {
            mediaFragment.setCategory(selectedCollectionItem.category);
        } else {
            mediaFragment.setCategory(App.getInstance().getConfiguration().getCategoryByType(categoryType));
        }

        // The listener and prepare call are set before the fragment is returned, so callers only
        // need to show it.
        mediaFragment.setListener(this);
        mediaFragment.prepare();

        return mediaFragment;
    }

    /**
     * A null fragment changes nothing. Otherwise the bar is hidden for the remote control
     * category, the pairing and account screens, and the phone collapsed player. The tool bar
     * actions show only for PlaybackActions fragments.
     */
    private void updateBottomBarForFragment(final Fragment fragment) {

        if (fragment != null) {

            final Fragment audioFragment = getFragmentManager().findFragmentById(R.id.ra_audio_fragment_holder);

            final Category category = getCategoryForFragment(fragment);

            boolean needBottomBar = true;

            if (category != null && category.getType().equals(CategoryType.REMOTE_CONTROL)) {
                needBottomBar = false;
            }

            if (fragment instanceof PairingFragment || fragment instanceof AccountFragment) {
                needBottomBar = false;
            }

            // When isTablet is false and a visible collapsed audio player is in the holder,
            // the player takes the bottom bar's place.
            if (!DeviceUtils.isTablet(getApplicationContext()) && audioFragment != null
                    && audioFragment instanceof AudioCollapsedFragment && audioFragment.isVisible()) {
                needBottomBar = false;
            }
            setBottomBarVisible(needBottomBar);
            bottomBar.setSelectedCategory(category);
            toolBar.setActionsVisibility(fragment instanceof PlaybackActions ? View.VISIBLE : View.GONE);

            updateRemoteControlMenu(fragment);
        }
    }

    /**
     * Forces the home screen when the remote control category is showing while pairing is enabled
     * and the connection state is UNPAIRED.
     */
    private void updateRemoteControlMenu(final Fragment fragment) {
        final Category category = getCategoryForFragment(fragment);

        boolean needsForceHomeScreen = false;

        if (category != null && AppState.getInstance().isPairingEnabled() &&
                AppState.getInstance().getConnectionState() == ConnectionState.UNPAIRED &&
                category.getType().equals(CategoryType.REMOTE_CONTROL)) {
            needsForceHomeScreen = true;
        }

        if (needsForceHomeScreen) {
            // runOnUiThread runs at once on the UI thread and posts otherwise, so the swap happens
            // on the UI thread either way.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHomeFragment(true);
                    bottomBar.setSelectedCategory(App.getInstance().getConfiguration().getHomeCategory());
                }
            });
        }
    }

    private void hideOverlays() {
        // Hiding the audio background cover also stops onResume from hiding fragmentHolder again.
        toolbarCover.setVisibility(View.GONE);
        audioPlayerBackgroundCover.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only request code 5 with RESULT_OK notifies the current BaseFragment; code 5 with any
        // other result goes to super.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            final Fragment fragment = getCurrentFragment();

            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onPlayerFinished();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void loadWidgetImage(BaseWidget widget, int index) {

        // An index at or beyond the page count is ignored. The widget is cast to ImageWidget, so
        // callers must pass one.
        if (index < widget.getWidgetModel().brandingModel.pages.length) {
            Timber.d(
                    "Image to load: " + widget.getWidgetModel().brandingModel.pages[index]
                            .getImageDetails(App.getInstance()
                                    .getCurrentLanguage().apiLanguage));
            ((ImageWidget) widget).showImagePopup(imagePopupContainer, index);
        }
    }

    @Override
    public void onWidgetUrlClicked(BaseWidget widget, int index) {

        // The same bounds check applies; a page without a URL does nothing.
        if (index < widget.getWidgetModel().brandingModel.pages.length) {
            final ImageWidgetPage imageWidgetPage = widget.getWidgetModel().brandingModel.pages[index];

            Timber.d("Url clicked: " + imageWidgetPage.url);
            if (imageWidgetPage.url != null) {
                try {
                    // With no app to open the URL, the ActivityNotFoundException is caught and
                    // only printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(imageWidgetPage.url)));
                } catch (android.content.ActivityNotFoundException exc) {
                    exc.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onProfileUpdated(String firstName, String lastName) {
        // The names are stored first so getProfileName sees them; profileMenuItem must already
        // exist from onPostCreate.
        App.getInstance().setFirstName(firstName);
        App.getInstance().setLastName(lastName);

        profileMenuItem.title = getProfileName();

        drawerMenu.refresh();
    }

    protected void loadMediaItem(final CollectionItem collectionItem) {
        // Loading is turned on here and turned off by showMediaDetails or onRequestError.
        showLoading(true);

        // Cancelling by TAG keeps only the latest selection's response from arriving.
        RequestManager.cancelRequests(TAG);
        RequestManager.addRequest(
                new MediaRequest(collectionItem.getLinkHref(), new Response.Listener<Media>() {
                    @Override
                    public void onResponse(final Media media) {

                        // Details are shown before the media becomes PlaybackManager's current
                        // media.
                        showMediaDetails(media);
                        PlaybackManager.getInstance().setCurrentMedia(media);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onRequestError(error);
                    }
                }),
                TAG);
    }

    /**
     * Same flow as loadMediaItem but with a series request, and the current media is not set.
     */
    private void loadSeriesCollection(final CollectionItem collectionItem) {
        showLoading(true);

        RequestManager.cancelRequests(TAG);
        RequestManager.addRequest(
                new SeriesCollectionRequest(collectionItem.getLinkHref(),
                        new Response.Listener<SeriesCollectionMedia>() {
                            @Override
                            public void onResponse(final SeriesCollectionMedia media) {
                                showMediaDetails(media);
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onRequestError(error);
                    }
                }),
                TAG);
    }

    @Override
    public void onCategorySelected(final Category category) {
        Timber.d("Selected category: %s", category.text);

        final CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setCategory(category);
        // The activity becomes the content listener, so item clicks inside the category come back
        // to onCollectionItemClicked.
        categoryFragment.setContentListener(this);

        replaceFragment(categoryFragment, true, true);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Clears every listener onResume attaches, so view and playback callbacks do not reach a
        // paused activity.
        toolBar.setToolBarListener(null);
        drawerMenu.setDrawerMenuListener(null);
        bottomBar.setBottomBarListener(null);
        toolbarCover.setOnClickListener(null);

        PlaybackManager.getInstance().removeListener(this);

        // The close button exists only on phones, matching the guard in onResume.
        if (!DeviceUtils.isTablet(getApplicationContext())) {
            detailsOverlayClose.setOnClickListener(null);
        }
    }

    @Override
    protected void onPairingStateChanged() {
        super.onPairingStateChanged();

        // Nothing happens while pairing is disabled. Otherwise the bar is refreshed and the remote
        // control screen is checked, which may force home.
        if (AppState.getInstance().isPairingEnabled()) {
            if (bottomBar != null) {
                bottomBar.refresh();
            }

            updateRemoteControlMenu(getCurrentFragment());
        }
    }

    @Override
    protected void onContentReady() {

        super.onContentReady();

        final Fragment fragment = getCurrentFragment();

        // With no fragment yet, home is shown without animation; otherwise only the bars are
        // brought in line.
        if (fragment == null) {
            showHomeFragment(false);
        } else {
            updateBottomBarForFragment(getCurrentFragment());
        }
    }

    /**
     * Back is consumed by the first match in order: open details overlay, phone collapsed player
     * (expanded), current fragment, dialog, open drawer, expanded bottom bar. Only when none
     * applies does the base activity pop and the bars get recomputed.
     */
    @Override
    public void onBackPressed() {

        if (detailsOverlay != null && detailsOverlay.getVisibility() == View.VISIBLE) {
            detailsOverlay.setVisibility(View.INVISIBLE);
            return;
        }
        final Fragment audioFragment = getAudioHolderFragment();
        // On phones a collapsed player always takes the back press, so later steps are not reached
        // while it is shown.
        if (audioFragment != null && audioFragment instanceof AudioCollapsedFragment && !DeviceUtils.isTablet(getApplicationContext())) {
            switchToExpandedAudioPlayer();
            return;
        }

        // The keyboard is hidden before the fragment sees back, so a fragment that consumes it
        // still loses the keyboard.
        KeyboardUtils.hideKeyboard(this);

        if (onBackPressedInFragment()) {
            return;
        }

        if (dialog.isShown()) {
            dialog.close();

            return;
        }

        if (drawerMenu != null && drawerMenu.isOpened()) {

            Timber.d("DrawerMenu is opened. Now closing.");

            drawerMenu.close();

            return;
        }

        if (bottomBar != null && !bottomBar.getMinimized()) {

            Timber.d("BottomBar is opened. Now closing.");

            bottomBar.setMinimized(true);

            return;
        }

        super.onBackPressed();

        updateBottomBarForFragment(getCurrentFragment());

        // When the tool bar title matches the home title, the first configured menu item is
        // selected; otherwise the category comes from the fragment now on top.
        if (toolBar.getTitle().equals(App.getInstance().getHomeTitle()) && App.getInstance().getConfiguration() != null &&
                App.getInstance().getConfiguration().menuItems != null) {
            bottomBar.setSelectedCategory(App.getInstance().getConfiguration().menuItems[0]);
        } else {
            bottomBar.setSelectedCategory(getCategoryForFragment(getCurrentFragment()));
        }

        // The audio holder may have been hidden by the account screen, so it is shown again if a
        // fragment still sits in it.
        if (getFragmentManager().findFragmentById(R.id.ra_audio_fragment_holder) != null) {
            findViewById(R.id.ra_audio_fragment_holder).setVisibility(View.VISIBLE);
        }
        hideOverlays();
    }

    /**
     * BaseCategoryFragment returns its own category. EbookFragment maps to the e-reader category
     * and any other BaseFragment to the entertainment category. A null fragment, any other
     * fragment, or a missing configuration gives null.
     */
    private Category getCategoryForFragment(final Fragment fragment) {

        Category category = null;

        if (fragment instanceof BaseCategoryFragment) {
            category = ((BaseCategoryFragment) fragment).getCategory();
        } else if (fragment instanceof BaseFragment && App.getInstance().getConfiguration() != null) {
            category = fragment instanceof EbookFragment
                    ? App.getInstance().getConfiguration().getEreaderCategory()
                    : App.getInstance().getConfiguration().getEntertainmentCategory();
        }

        return category;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ra_activity_main);

        masterBackground = (ImageView) findViewById(R.id.ra_master_background);
        fragmentHolder = findViewById(R.id.ra_fragment_holder);

        audioBottomBarLayout = (LinearLayout) findViewById(R.id.ra_audio_fragment_and_bottom_bar_layout);
        // Removing before adding keeps the activity registered only once.
        audioBottomBarLayout.removeOnLayoutChangeListener(this);
        audioBottomBarLayout.addOnLayoutChangeListener(this);

        bottomBar = (BottomBarView) findViewById(R.id.ra_bottom_bar);
        bottomBarSpaceHolder = findViewById(R.id.ra_bottom_bar_space_holder);
        bottomBarBackground = (FrameLayout) findViewById(R.id.ra_bottom_bar_bg);
        toolBar = (ToolBarView) findViewById(R.id.ra_top_bar_tool_bar);
        drawerMenu = (DrawerMenu) findViewById(R.id.ra_drawer_menu);
        dialog = (Dialog) findViewById(R.id.ra_dialog);
        toolbarCover = findViewById(R.id.ra_toolbar_cover);
        audioPlayerBackgroundCover = findViewById(R.id.ra_audioplayer_bg_cover);
        imagePopupContainer = findViewById(R.id.ra_image_details_widget_popup_container);

        // The details overlay views are only looked up when isTablet is false. Otherwise they
        // stay null, which is why onPause and onResume guard their use with the same check.
        if (!DeviceUtils.isTablet(getApplicationContext())) {
            detailsOverlay = findViewById(R.id.ra_details_overlay);
            detailsOverlayClose = (RaveColoredImageView) findViewById(R.id.ra_details_overlay_close);
            detailsOverlay.setBackgroundColor(ThemeColors
                    .getColor(getApplicationContext(), ColorKey.NAV_PANEL_BACKGROUND));
            detailsArtistsText = (TextView) findViewById(R.id.ra_details_overlay_artists);
            detailsTitleText = (TextView) findViewById(R.id.ra_details_overlay_title);
            detailsYearDurationText = (TextView) findViewById(R.id.ra_details_year_duration);
            detailsGenresText = (TextView) findViewById(R.id.ra_details_genres_multiple);
            detailsSynopsisText = (TextView) findViewById(
                    R.id.ra_details_synopsis);
        }

        ThemeColors.applyDefaultBackground(masterBackground);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Missing keys default to false, so a restored bundle without them hides both bars.
        if (savedInstanceState != null) {

            toolBarVisible = savedInstanceState.getBoolean(KEY_TOOL_BAR_VISIBLE, false);
            bottomBarVisible = savedInstanceState.getBoolean(KEY_BOTTOM_BAR_VISIBLE, false);
            toolBar.setMenuItem(MenuItemType.TEXT_MENU, savedInstanceState.getString(KEY_TITLE), 0);
        }

        // Menus are built here rather than in onCreate, after state restore and the base class's
        // setup.
        buildDrawerMenu();
        buildBottomMenu();

        toolBar.setBackButtonVisibility(View.GONE);
        // The drawer is handed to the tool bar before visibility is applied.
        toolBar.setDrawer(drawerMenu);

        setToolBarVisible(toolBarVisible);
        setBottomBarVisible(bottomBarVisible);

        // A player that was playing or paused gets its expanded fragment back after the activity
        // is recreated.
        if (PlaybackStateHolder.getInstance().getAudioPlaybackState().isPlaying() || PlaybackStateHolder.getInstance().getAudioPlaybackState().isPaused()) {
            showAudioFragment(true);
        }
    }

    /**
     * While the bottom bar is minimized the space holder follows its height; otherwise a background
     * covering the area above it is shown which minimizes the bar when clicked.
     */
    @Override
    public void onLayoutChange(final View v,
                               final int left, final int top, final int right, final int bottom,
                               final int oldLeft, final int oldTop, final int oldRight,
                               final int oldBottom) {

        if (v.getId() == R.id.ra_audio_fragment_and_bottom_bar_layout) {
            if (bottomBarSpaceHolder != null && (bottomBar.getMinimized())) {
                bottomBarBackground.setVisibility(View.GONE);
                bottomBarBackground.setOnClickListener(null);
                final ViewGroup.LayoutParams lp = bottomBarSpaceHolder.getLayoutParams();
                // Height is the layout's own span. For example, top 1000 and bottom 1120 give 120;
                // with a 20 pixel margin the holder becomes 100.
                bottomBarHeight = bottom - top;
                lp.height = (int) (bottomBarHeight -
                        getResources().getDimension(R.dimen.ra_bottom_bar_space_holder_margin));
                bottomBarSpaceHolder.setLayoutParams(lp);
            } else if (bottomBarSpaceHolder != null && !bottomBar.getMinimized()) {
                final ViewGroup.LayoutParams lp = bottomBarBackground.getLayoutParams();
                // top is the layout's offset in its parent, so the background covers everything
                // above the bar area.
                lp.height = top;
                bottomBarBackground.setLayoutParams(lp);
                bottomBarBackground.setVisibility(View.VISIBLE);
                bottomBarBackground.setOnClickListener(new BottomBarMinimizeListener());
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // On phones, if the collapsed-player cover is still visible, the content holder is kept
        // hidden after returning.
        if (!DeviceUtils.isTablet(getApplicationContext()) && audioPlayerBackgroundCover.getVisibility() == View.VISIBLE) {
            fragmentHolder.setVisibility(View.GONE);
        }

        // The saved flags are reapplied, since child screens may have changed the views while
        // paused.
        setToolBarVisible(toolBarVisible);
        setBottomBarVisible(bottomBarVisible);

        toolBar.setToolBarListener(this);
        drawerMenu.setDrawerMenuListener(this);
        bottomBar.setBottomBarListener(this);

        PlaybackManager.getInstance().addListener(this);
        if (!DeviceUtils.isTablet(getApplicationContext())) {
            detailsOverlayClose.setOnClickListener(new DetailsCloseListener());
            final Fragment audioFragment = getAudioHolderFragment();
            // A collapsed player found in the holder is replaced by a new collapsed one, which
            // reapplies its layout params and cover.
            if (audioFragment != null && audioFragment instanceof AudioCollapsedFragment) {
                showAudioFragment(false);
            }
        }
    }

    @Override
    public void onToolBarMenuPressed() {

        Timber.d("onToolBarMenuPressed, is opened: %b", drawerMenu.isOpened());

        // The drawer is toggled first, and the press is then also forwarded to a PlaybackActions
        // fragment.
        if (drawerMenu.isOpened()) {
            drawerMenu.close();
        } else {
            drawerMenu.open();
        }

        final Fragment fragment = getCurrentFragment();

        if (fragment instanceof PlaybackActions) {
            ((PlaybackActions) fragment).onMenuPressed();
        }
    }

    @Override
    protected void onFlightInfoUpdated() {

        super.onFlightInfoUpdated();

        // The bar shows time to destination, and the home screen refreshes only while it is the
        // current fragment.
        if (bottomBar != null) {
            bottomBar.setTimeToDestination(App.getInstance().getFlightInfo().getTimeToDestination());
        }

        final Fragment fragment = getCurrentFragment();

        if (fragment != null && fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).refreshFlightInfo();
        }
    }

    @Override
    public void onToolBarActionPressed() {

        final Fragment fragment = getCurrentFragment();

        // Forwarded only to fragments implementing PlaybackActions; otherwise the press is
        // ignored.
        if (fragment instanceof PlaybackActions) {
            ((PlaybackActions) fragment).onActionPressed();
        }
    }

    @Override
    public void onPairingCancelled() {

        // Leaves the pairing screen through the full back logic, then drops any media
        // PlaybackManager held for after pairing.
        onBackPressed();
        PlaybackManager.getInstance().setPendingMedia(null);
    }

    @Override
    public void onToolBarSecondaryActionPressed() {

        final Fragment fragment = getCurrentFragment();

        if (fragment instanceof PlaybackActions) {
            ((PlaybackActions) fragment).onSecondaryActionPressed();
        }
    }

    @Override
    public void onHomeRequested() {

        showLoading(false);

        showHomeFragment(true);
    }

    @Override
    public void onBottomBarMinimized() {
        // Uses the height last measured in onLayoutChange, not the height the bar reports.
        if (bottomBarSpaceHolder != null) {
            final ViewGroup.LayoutParams lp = bottomBarSpaceHolder.getLayoutParams();
            lp.height = (int) (bottomBarHeight - getResources().getDimension(R.dimen.ra_bottom_bar_space_holder_margin));
            bottomBarSpaceHolder.setLayoutParams(lp);
        }
    }

    protected void setBottomBarVisible(boolean visible) {

        // The flag is recorded even if the views are not yet found, so onPostCreate and onResume
        // can apply it later.
        bottomBarVisible = visible;

        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (audioBottomBarLayout != null) {
            // The whole wrapper is hidden with the bar, which hides the audio holder too.
            audioBottomBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (bottomBarSpaceHolder != null) {
            final ViewGroup.LayoutParams lp = bottomBarSpaceHolder.getLayoutParams();
            int bottomBarHeight;
            // The bar height is computed from dimension resources, not measured. When isTablet is
            // true it is one menu item height. Otherwise it is the image size plus padding on both
            // sides; for example, 48 + 8 × 2 = 64 pixels.
            if (DeviceUtils.isTablet(getApplicationContext())) {
                bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.ra_bottom_menu_item_height);
            } else {
                bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.ra_bottom_bar_image_size) +
                        getResources().getDimensionPixelSize(R.dimen.ra_default_padding) * 2;
            }

            bottomBarHeight = (int) (bottomBarHeight - getResources().getDimension(R.dimen.ra_bottom_bar_space_holder_margin));

            // A hidden bar reserves no space; a visible one reserves the computed height minus the
            // shared margin.
            lp.height = visible ? bottomBarHeight : 0;
            bottomBarSpaceHolder.setLayoutParams(lp);
        }
    }

    @Override
    public void onBottomBarHeightChanged(int height) {
        // Applies the reported height directly and does not update bottomBarHeight.
        if (bottomBarSpaceHolder != null) {
            final ViewGroup.LayoutParams lp = bottomBarSpaceHolder.getLayoutParams();
            lp.height = (int) (height - getResources().getDimension(R.dimen.ra_bottom_bar_space_holder_margin));
            bottomBarSpaceHolder.setLayoutParams(lp);
        }
    }

    protected void setToolBarVisible(final boolean visible) {

        toolBarVisible = visible;

        if (toolBar != null) {
            toolBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackRequested() {
        // Runs the same back-press sequence as the system back key.
        onBackPressed();
    }

    /**
     * Handles the first pending request in priority order. Activity-held pendingMedia is replayed
     * first. A pending bottom menu item is left for onPairingFinished. Otherwise PlaybackManager's
     * pending non-audio media plays with the current API language as both language and title.
     * Pending audio media is left for onPairingFinished.
     */
    @Override
    public void onPaired() {
        final Media pendingPlaybackMedia = PlaybackManager.getInstance().getPendingMedia();
        if (pendingMedia != null) {

            final Fragment fragment = getCurrentFragment();
            // Marking playbackRequested tells the pairing screen a playback was started from here.
            if (fragment instanceof PairingFragment) {
                ((PairingFragment) fragment).playbackRequested = true;
            }

            playMediaOrShow(pendingMedia, false);
        } else if (pendingBottomMenuItem != null) {
            //NO operation
        } else if (pendingPlaybackMedia != null && !BaseMedia.isAudio(PlaybackManager.getInstance().getPendingMedia().type)) {

            final Fragment fragment = getCurrentFragment();
            if (fragment instanceof PairingFragment) {
                ((PairingFragment) fragment).playbackRequested = true;
            }

            String language = App.getInstance().getCurrentLanguage().apiLanguage;
            // The pending play flag becomes showOverlay, and the remote control screen is not
            // requested here.
            playMediaWithLanguage(pendingPlaybackMedia, PlaybackManager.getInstance().getPendingPlayFlag(), language, language, false);
            PlaybackManager.getInstance().setPendingMedia(null);
            PlaybackManager.getInstance().setPendingPlayFlag(false);
        }
        // pendingMedia is cleared on every path, even when it was not the request handled.
        pendingMedia = null;
    }

    @Override
    public void onPairingFinished(boolean showRemoteControl) {
        // The pairing screen is popped before the follow-up screen is shown.
        onBackPressed();
        final Media pendingPlaybackMedia = PlaybackManager.getInstance().getPendingMedia();
        if (showRemoteControl) {
            showRemoteControlFragment();
        } else if (pendingBottomMenuItem != null) {
            // Replaying the item now builds the control screen because the device is paired, and
            // that call clears pendingBottomMenuItem.
            onBottomMenuItemSelected(pendingBottomMenuItem);
        } else if (pendingPlaybackMedia != null && BaseMedia.isAudio(PlaybackManager.getInstance().getPendingMedia().type)) {
            // Goes through onMediaSelected with showOverlay true, so the headphones dialog may
            // still appear.
            onMediaSelected(pendingPlaybackMedia, PlaybackManager.getInstance().getPendingTrackIndex(), true);
            PlaybackManager.getInstance().setPendingMedia(null);
            PlaybackManager.getInstance().setPendingPlayFlag(false);
        }
    }

    @Override
    public void onRemoteControlStateChanged() {

        if (bottomBar != null) {
            bottomBar.refresh();
        }
    }

    @Override
    public void onPlaybackStarted() {
        //NO-OP
    }

    @Override
    public void onPlaybackStopped() {
        //NO-OP
    }

    @Override
    public void onBottomMenuItemSelected(final BottomBarView.Item item) {

        Timber.d("onBottomMenuItemSelected() called with: category = [%s]", item.category.type);

        BaseCategoryFragment categoryFragment;

        // Each case either sets categoryFragment or returns early. The code after the switch marks
        // the item selected, clears the pending item and swaps the content.
        switch (item.category.getType()) {

            case SURVEY_WEB_VIEW:

                categoryFragment = new SurveyFragment();
                categoryFragment.setCategory(item.category);

                break;
            case DESTINATIONS:

                categoryFragment = new DestinationsFragment();
                categoryFragment.setCategory(item.category);

                break;

            case REMOTE_CONTROL:

                // With pairing disabled the remote control item is ignored; while unpaired it is
                // parked and the pairing screen is shown.
                if (!AppState.getInstance().isPairingEnabled()) {
                    return;
                }

                if (!AppState.getInstance().isPaired()) {
                    pendingBottomMenuItem = item;
                    showPairingFragment();
                    return;
                }

                categoryFragment = new ControlFragment();
                categoryFragment.setCategory(App.getInstance().getConfiguration().getRemoteControlCategory());

                break;

            case EXTERNAL_WEB_PAGE:
                // Web page items only launch a viewer from additionalData and never change the
                // selection or the content.
                if (item.category.additionalData != null) {
                    try {
                        startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        android.net.Uri.parse(item.category.additionalData)));
                    } catch (android.content.ActivityNotFoundException exception) {
                        exception.printStackTrace();
                    }
                    return;
                }
                return;

            case EREADER:

                final EbookListFragment ebookListFragment = new EbookListFragment();
                ebookListFragment.setCategory(item.category);
                ebookListFragment.setContentListener(this);

                replaceFragment(ebookListFragment, true, true);

                // The e-reader list is shown here, so categoryFragment stays null and only the
                // selection update runs below.
                categoryFragment = null;

                break;

            case ENTERTAINMENT:

                categoryFragment = new EntertainmentFragment();
                // Uses the configured entertainment category instead of the synthetic one, and
                // clears the stored entertainment selection.
                categoryFragment.setCategory(App.getInstance().getConfiguration().getEntertainmentCategory());
                App.getInstance().setEntertainmentSelection("");
                break;
            default:
                // Any other type, home included, goes to the home screen with the home category
                // selected.
                showHomeFragment(true);
                bottomBar.setSelectedCategory(App.getInstance().getConfiguration().getHomeCategory());
                return;
        }

        bottomBar.setSelectedCategory(item.category);
        pendingBottomMenuItem = null;
        if (categoryFragment != null) {
            replaceFragment(categoryFragment, true, true);
        }
    }

    @Override
    public void resetBackground() {
        ThemeColors.applyDefaultBackground(masterBackground);
    }

    @Override
    public void showDestinations() {

        // Does nothing when no destinations category is configured.
        final Category category = App.getInstance().getConfiguration().getDestinationsCategory();

        if (category != null) {
            final DestinationsFragment fragment = new DestinationsFragment();
            fragment.setCategory(category);
            replaceFragment(fragment, true, true);
            bottomBar.setSelectedCategory(category);
        }
    }

    @Override
    public void restoreBottomBarSpace() {
        if (bottomBarSpaceHolder != null) {
            final ViewGroup.LayoutParams lp = bottomBarSpaceHolder.getLayoutParams();
            // Same formula as onBottomBarMinimized, based on the last measured height.
            lp.height = (int) (bottomBarHeight - getResources().getDimension(R.dimen.ra_bottom_bar_space_holder_margin));
            bottomBarSpaceHolder.setLayoutParams(lp);
        }
    }

    public void showProgressFrame() {
        findViewById(R.id.ra_progress_frame).setVisibility(View.VISIBLE);
    }

    public void hideProgressFrame() {
        findViewById(R.id.ra_progress_frame).setVisibility(View.GONE);
    }

    @Override
    public void switchToCollapsedAudioPlayer() {
        // The current player fragment is removed before the collapsed one is added with its phone
        // layout changes.
        showFragmentById(R.id.ra_audio_fragment_holder, true);
        showAudioFragment(false);
    }

    @Override
    public void switchToExpandedAudioPlayer() {
        showFragmentById(R.id.ra_audio_fragment_holder, true);
        // Covers are hidden first so the collapsed player's background cover does not stay over
        // the expanded layout.
        hideOverlays();
        showAudioFragment(true);
    }

    @Override
    public void onRequestPairing() {

        Timber.d("---- onRequestPairing()");

        showPairingFragment();
    }

    public void showToolbarCover() {

        toolbarCover.setVisibility(View.VISIBLE);
    }

    public void hideToolbarCover() {

        toolbarCover.setVisibility(View.GONE);
    }

    /**
     * Exposes the cover view itself; hideOverlays also hides it.
     */
    public View getToolbarCover() {

        return toolbarCover;
    }

    /**
     * Set on bottomBarBackground by onLayoutChange while the bar is expanded, so tapping the area
     * above the bar minimizes it.
     */
    private class BottomBarMinimizeListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            if (bottomBar != null && !bottomBar.getMinimized()) {
                bottomBar.setMinimized(true);
            }
        }
    }

    @Override
    public void onCategoryChanged(Category category) {
        // Passes true here and false in onCategoryPreview; both paint the master background for
        // the category.
        ThemeColors.applyCategoryBackground(masterBackground, category, true);
    }

    @Override
    public void onCollectionItemClicked(CollectionItem collectionItem) {
        // Uses the same path as onCollectionItemSelected, including storing the item for the
        // category lookup.
        onCollectionItemSelected(collectionItem);
    }

    @Override
    public void onCategoryPreview(Category category) {
        ThemeColors.applyCategoryBackground(masterBackground, category, false);
    }

}
