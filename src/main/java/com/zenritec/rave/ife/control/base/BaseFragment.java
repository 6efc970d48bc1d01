/*
 * Common base for the app's fragments: it takes the hosting activity as its Listener on attach,
 * holds the category and media the screen shows, and while resumed listens for the local
 * player-state broadcast to call onPlaybackChanged. It also builds simple titled lists of text
 * rows, starts asset playback after token loading, and on player finish plays the next movie from
 * PlaybackManager's shared playlist. Listener is the channel for all UI requests to the host:
 * toolbar, dialogs, loading, audio player and navigation.
 */
package com.zenritec.rave.ife.control.base;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenritec.pal.ife.R;

import com.zenritec.rave.ife.activity.MainActivity;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.constants.DialogType;
import com.zenritec.rave.ife.constants.MenuItemType;
import com.zenritec.rave.ife.listeners.DialogCallback;
import com.zenritec.rave.ife.manager.AppState;
import com.zenritec.rave.ife.manager.PlaybackManager;
import com.zenritec.rave.ife.model.AudioOverlayInfo;
import com.zenritec.rave.ife.model.BaseMedia;
import com.zenritec.rave.ife.model.Category;
import com.zenritec.rave.ife.model.CollectionItem;
import com.zenritec.rave.ife.model.Media;
import com.zenritec.rave.ife.model.MediaAsset;
import com.zenritec.rave.ife.util.TokenLoader;

import java.util.List;

public class BaseFragment extends Fragment {

    /**
     * Implemented by the hosting activity, since onAttach casts the context to it; any other host
     * makes that cast throw ClassCastException.
     */
    public interface Listener {
        void showLoading(boolean show);

        void showDialog(DialogType type, DialogCallback callback);

        void setToolBarMenuItem(MenuItemType type, String text, int additionalImageResId);

        void showAudioOverlay(AudioOverlayInfo overlay);

        void closeAudioPlayer();

        void switchToCollapsedAudioPlayer();

        void switchToExpandedAudioPlayer();

        void showMediaFragment(BaseMedia media);

        void playMedia(Media media);

        void onMediaSelected(Media media, int trackIndex, boolean showOverlay);

        void onMediaSelected(Media media, boolean showOverlay, String language, String title);

        void onCollectionItemClicked(CollectionItem collectionItem);

        void onCategoryChanged(Category category);

        void onCategoryPreview(Category category);

        void resetBackground();

        void restoreBottomBarSpace();

        void onRequestPairing();

        /**
         * By default only hides the loading indicator once details are on screen.
         */
        default void onDetailsShown() {
            showLoading(false);
        }

        default void pausePlayback(Context context) {
            PlaybackManager.getInstance().pausePlayback(context);
        }

        /**
         * Requests pairing only when pairing is configured and the seat is not yet paired;
         * otherwise it does nothing.
         */
        default void prepareCentricPlayback() {
            if (AppState.getInstance().isPairingEnabled() && !AppState.getInstance().isPaired()) {
                onRequestPairing();
            }
        }
    }

    /**
     * Set from the context in onAttach; setListener can replace it afterwards.
     */
    protected Listener listener;
    /**
     * The category this screen shows; null means none, which prepare and the title helpers handle.
     */
    protected Category navigationItem;
    protected BaseMedia contentItem;

    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlaybackChanged();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Listener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only top-level fragments are retained across configuration changes; nested ones are
        // rebuilt along with their parent.
        setRetainInstance(getParentFragment() == null);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCategory(Category category) {
        navigationItem = category;
    }

    public Category getCategory() {
        return navigationItem;
    }

    public void setMedia(BaseMedia media) {
        contentItem = media;
    }

    /**
     * Call before display: previews the category's background, or resets the background when no
     * category is set.
     */
    public void prepare() {
        if (navigationItem != null) {
            listener.onCategoryPreview(navigationItem);
        } else {
            listener.resetBackground();
        }
    }

    /**
     * An app-wide menu text override takes precedence; otherwise the category text, or an empty
     * string when there is no category.
     */
    protected void showCategoryTitle() {
        listener.setToolBarMenuItem(MenuItemType.TEXT_MENU, App.getInstance().isMenuTextOverridden()
                ? App.getInstance().getMenuText() : navigationItem == null ? "" : navigationItem.text, 0);
    }

    /**
     * Defaults to the concrete class's simple name, so each subclass is tracked under its own name
     * unless it overrides this.
     */
    public String getTrackingKey() {
        return getClass().getSimpleName();
    }

    /**
     * Return true to consume the back press; the base consumes nothing.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onPlaybackChanged() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so a paused fragment misses player-state
        // broadcasts and must refresh itself on resume.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(playbackReceiver,
                new IntentFilter(AppState.ACTION_PLAYER_STATE));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playbackReceiver);
    }

    protected View inflateList(LayoutInflater inflater, ViewGroup container, CharSequence title, CharSequence subtitle) {
        final View view = inflater.inflate(R.layout.ra_fragment_list, container, false);
        ((TextView) view.findViewById(R.id.ra_list_title)).setText(title);
        final TextView subtitleView = (TextView) view.findViewById(R.id.ra_list_subtitle);
        subtitleView.setText(subtitle);
        // An empty or null subtitle hides the view rather than leaving a blank line.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        return view;
    }

    protected void addRow(View view, CharSequence text, View.OnClickListener onClick) {
        final ViewGroup list = (ViewGroup) view.findViewById(R.id.ra_list);
        // Inflated with the list as parent but not attached, so the row gets the list's layout
        // params before addView.
        final TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.ra_item_view_text, list, false);
        row.setText(text);
        row.setOnClickListener(onClick);
        list.addView(row);
    }

    /**
     * Loads playback tokens for the asset, then starts the activity's player with them; a token
     * failure goes to the activity's error handler. Needs a MainActivity host.
     */
    protected void playAsset(final MediaAsset asset, final String title, final String episodeTitle,
                             final String episodeLength, Object tag) {
        final MainActivity activity = (MainActivity) getActivity();
        TokenLoader.load(asset, tag,
                tokens -> activity.startDivXPlayer(tokens, asset.trailer, title, asset.assetId, episodeTitle, episodeLength),
                activity::showTokenError);
    }

    protected void showPlaybackUnavailable() {
        listener.showDialog(DialogType.VIDEO_NOT_AVAILABLE, null);
    }

    /**
     * Consumes the playlist from the front: if the first entry has a movie asset it is removed and
     * played with its own title and no episode details. An entry without a movie asset stops the
     * chain and stays in the list.
     */
    public void onPlayerFinished() {
        final List<Media> playlist = PlaybackManager.getInstance().getPlaylist();
        if (!playlist.isEmpty() && playlist.get(0).getMovieAsset() != null) {
            final MediaAsset asset = playlist.remove(0).getMovieAsset();
            playAsset(asset, asset.title, null, null, null);
        }
    }
}
