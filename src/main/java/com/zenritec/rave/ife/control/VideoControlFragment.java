/*
 * Video remote control screen that adds rewind, stop and a language panel to the base video
 * controls. The loaded asset's audio and subtitle tracks appear in two RecyclerView lists backed
 * by LanguageAdapter. Tapping a row sends that language code to PlaybackManager. A row is
 * highlighted when its code equals audioLanguage or subtitleLanguage, which showTracks (on asset
 * load) and refreshTracks reread from the current media. Click listeners are attached in onResume
 * and detached in onPause; the adapters exist only between onViewCreated and onDestroyView.
 */
package com.zenritec.rave.ife.control;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.axinom.axdroid.library.utils.DeviceUtils;
import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.MainActivity;
import com.zenritec.rave.ife.constants.ColorKey;
import com.zenritec.rave.ife.control.base.BaseVideoControlFragment;
import com.zenritec.rave.ife.manager.PlaybackManager;
import com.zenritec.rave.ife.manager.ThemeColors;
import com.zenritec.rave.ife.util.LanguageUtils;
import com.zenritec.rave.ife.model.MediaAsset;
import com.zenritec.rave.ife.model.StreamLanguage;
import com.zenritec.rave.ife.view.RaveColoredImageView;
import com.zenritec.rave.ife.view.RaveTextView;

import timber.log.Timber;

/**
 * The type Video control fragment.
 */
public class VideoControlFragment extends BaseVideoControlFragment implements View.OnClickListener {

    /**
     * splitter is the divider between the two language lists; showTracks aligns it to the longer
     * list.
     */
    private RaveColoredImageView rewButton, stopButton, languagesButton, splitter;
    /**
     * The panel and its backdrop are always shown and hidden together; tapping the backdrop closes
     * the panel.
     */
    private View languageControl, languageControlBg;
    private LanguageAdapter audioAdapter, subtitleAdapter;
    /**
     * Selected language codes, compared with StreamLanguage.language in onBindViewHolder to mark
     * the active row.
     */
    private String subtitleLanguage, audioLanguage;

    /**
     * Language code of the added "no subtitles" row, and the subtitle selection when there is no
     * current media, which highlights that row.
     */
    private final String noneValue = "None";

    /**
     * Only sends the code, which is noneValue for the added row; the highlight follows
     * subtitleLanguage, which changes when refreshTracks or showTracks rereads the current media.
     */
    private void selectSubtitle(StreamLanguage lang) {
        Timber.d("Selected subtitleLang language = %s", lang);
        PlaybackManager.getInstance().setSubtitleLanguage(getContext(), lang.language);
    }

    private void toggleLanguageMenu() {
        Timber.d("onLanguageSelectionPressed");
        // The new state comes from the panel's current visibility: GONE means it is being opened.
        boolean visible = languageControl.getVisibility() == View.GONE;
        languageControl.setVisibility(visible ? View.VISIBLE : View.GONE);
        languageControlBg.setVisibility(visible ? View.VISIBLE : View.GONE);

        // While open, the toolbar cover is shown and its clicks also toggle the menu, so a tap on
        // the toolbar closes the panel; the casts require the host activity to be MainActivity.
        if (visible) {
            ((MainActivity) getActivity()).showToolbarCover();
        } else {
            ((MainActivity) getActivity()).hideToolbarCover();
        }

        int activeIcon = ThemeColors.getColor(getContext(), ColorKey.ACTIVE_ICON);
        int color = ThemeColors.getColor(getContext(), ColorKey.PRIMARY_ICON);
        // The languages button is tinted with the active color while the panel is open.
        languagesButton.setColorFilter(visible ? activeIcon : color);
    }

    private void stopPlayback() {
        Timber.d("onStopPressed");
        PlaybackManager.getInstance().stop(getContext());
    }

    private void rewindPlayback() {
        Timber.d("onRewindPressed");
        PlaybackManager.getInstance().rewind(getContext());
    }

    private void selectAudio(StreamLanguage lang) {
        Timber.d("Selected audioLang language = %s", lang);
        // Like selectSubtitle, this sends the code without changing the highlight directly.
        PlaybackManager.getInstance().setAudioLanguage(getContext(), lang.language);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ra_fragment_control_vplayer, container, false);
    }

    @Override
    protected void refreshTracks() {
        super.refreshTracks();
        // Without current media the previous selection and lists are left unchanged.
        if (PlaybackManager.getInstance().getCurrentMedia() != null) {
            audioLanguage = PlaybackManager.getInstance().getCurrentMedia().audioLang;
            subtitleLanguage = PlaybackManager.getInstance().getCurrentMedia().subtitleLang;
            // The adapters exist only from onViewCreated until onDestroyView(). Calling this after
            // onDestroyView() throws NullPointerException.
            audioAdapter.notifyDataSetChanged();
            subtitleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Timber.d("Created ControlVideoFragment");
        super.onViewCreated(view, savedInstanceState);
        // The casts require these views in the layout to be RaveColoredImageView.
        rewButton = (RaveColoredImageView) view.findViewById(R.id.ra_remote_player_rew_button);
        stopButton = (RaveColoredImageView) view.findViewById(R.id.ra_remote_player_stop_button);
        languagesButton = (RaveColoredImageView) view.findViewById(R.id.ra_remote_player_languages_button);
        splitter = (RaveColoredImageView) view.findViewById(R.id.ra_remote_player_languages_splitter);
        int navBackground = ThemeColors.getColor(getContext(), ColorKey.NAV_PANEL_BACKGROUND);
        languageControl = view.findViewById(R.id.ra_remote_player_language_control);

        // On a tablet, the language panel is pinned to the right edge. The cast requires its
        // parent to be a RelativeLayout.
        if (DeviceUtils.isTablet(getContext())) {
            // This cast fails if the panel's parent is not a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) languageControl.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            languageControl.setLayoutParams(params);
        }

        languageControlBg = view.findViewById(R.id.ra_remote_player_language_control_bg);
        languageControl.setBackgroundColor(navBackground);
        View playerBg = view.findViewById(R.id.ra_remote_player_background);
        playerBg.setBackgroundColor(ThemeColors.getColor(getContext(), ColorKey.VPCU_BAR_BACKGROUND));

        RecyclerView audioView = (RecyclerView) view.findViewById(R.id.ra_remote_player_audio_recycler);
        audioView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // true makes this adapter compare with audioLanguage and call setAudioLanguage; the
        // subtitle adapter uses false.
        audioAdapter = new LanguageAdapter(true);
        audioView.setAdapter(audioAdapter);

        RecyclerView subView = (RecyclerView) view.findViewById(R.id.ra_remote_player_subtitle_recycler);
        subView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        subtitleAdapter = new LanguageAdapter(false);
        subView.setAdapter(subtitleAdapter);
    }

    /**
     * Fills each track's title in place on the asset's StreamLanguage objects from its code. The
     * audio list is replaced only when the asset has at least one audio track; otherwise the
     * previous audio rows stay. The selected audio comes from the current media, or else the first
     * track. The subtitle list is always replaced, and a null asset or missing subtitles still
     * gives one "no subtitles" row. Example: 2 audio and 3 subtitle tracks give 2 audio rows and 4
     * subtitle rows; because 2 < 4, the splitter aligns to the subtitle list.
     */
    void showTracks(MediaAsset asset) {
        StreamLanguage[] languages = new StreamLanguage[0];
        if (asset != null) {
            if (asset.audioTracks != null && asset.audioTracks.length > 0) {
                for (StreamLanguage lang : asset.audioTracks) {
                    lang.title = LanguageUtils.getInstance().getLanguageName(lang.language);
                }
                if (PlaybackManager.getInstance().getCurrentMedia() != null) {
                    audioLanguage = PlaybackManager.getInstance().getCurrentMedia().audioLang;
                } else {
                    audioLanguage = asset.audioTracks[0].language;
                }
                audioAdapter.setLanguages(asset.audioTracks);
            }
            languages = asset.subtitleTracks == null ? new StreamLanguage[0] : asset.subtitleTracks;
            for (StreamLanguage lang : languages) {
                lang.title = LanguageUtils.getInstance().getLanguageName(lang.language);
            }
            if (PlaybackManager.getInstance().getCurrentMedia() != null) {
                subtitleLanguage = PlaybackManager.getInstance().getCurrentMedia().subtitleLang;
            } else {
                subtitleLanguage = noneValue;
            }
        }

        // Needs subtitleAdapter, so this must not run after onDestroyView().
        subtitleAdapter.setLanguages(languages);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) splitter.getLayoutParams();
        // The divider aligns to the bottom of the list with more rows; equal counts go to the
        // audio list.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, audioAdapter.getItemCount() < subtitleAdapter.getItemCount()
                ? R.id.ra_remote_player_subtitle_recycler : R.id.ra_remote_player_audio_recycler);
        splitter.setLayoutParams(params);
    }

    @Override
    protected void onAssetLoaded() {
        super.onAssetLoaded();
        // The centric asset of the current playback item supplies the tracks; a null asset keeps
        // the old audio rows and leaves only the "no subtitles" row.
        showTracks(PlaybackManager.getInstance().getPlaybackItem().getCentricAsset());
    }

    @Override
    public void onDestroyView() {
        // The adapters are cleared before super.onDestroyView(). refreshTracks or showTracks after
        // this point would throw.
        audioAdapter = null;
        subtitleAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // The languages button, the backdrop and the toolbar cover all toggle the same panel.
        if (view.getId() == R.id.ra_remote_player_stop_button) {
            stopPlayback();
        } else if (view.getId() == R.id.ra_remote_player_languages_button) {
            toggleLanguageMenu();
        } else if (view.getId() == R.id.ra_remote_player_rew_button) {
            rewindPlayback();
        } else if (view.getId() == R.id.ra_remote_player_language_control_bg) {
            toggleLanguageMenu();
        } else if (view.getId() == R.id.ra_toolbar_cover) {
            toggleLanguageMenu();
        }
        // Every click also reaches the base class, so its own buttons keep working through this
        // single listener.
        super.onClick(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached only while resumed, so clicks cannot reach the player while
        // paused.
        rewButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        languagesButton.setOnClickListener(this);
        languageControlBg.setOnClickListener(this);
        ((MainActivity) getActivity()).getToolbarCover().setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches exactly the listeners attached in onResume().
        rewButton.setOnClickListener(null);
        stopButton.setOnClickListener(null);
        languagesButton.setOnClickListener(null);
        languageControlBg.setOnClickListener(null);
        ((MainActivity) getActivity()).hideToolbarCover();
        ((MainActivity) getActivity()).getToolbarCover().setOnClickListener(null);
    }

    /**
     * Captures the row's track and list kind when the row is bound, so a click always refers to
     * that row.
     */
    private class LanguageClickListener implements View.OnClickListener {

        private StreamLanguage language;
        private boolean isAudio;

        LanguageClickListener(boolean isAudio, StreamLanguage lang) {
            this.isAudio = isAudio;
            this.language = lang;
        }

        @Override
        public void onClick(View v) {
            if (isAudio) {
                selectAudio(language);
            } else {
                selectSubtitle(language);
            }
        }
    }

    /**
     * isAudio chooses both the selected-code field used for highlighting and the PlaybackManager
     * setter used on click; until setLanguages runs, languages is null and the list has 0 rows.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {

        private boolean isAudio;
        private StreamLanguage[] languages;

        LanguageAdapter(boolean isAudio) {
            this.isAudio = isAudio;
        }

        @Override
        public int getItemCount() {
            return languages == null ? 0 : languages.length;
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ra_item_view_track_language, parent, false);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            StreamLanguage lang = languages[position];
            // A null entry leaves the recycled row showing whatever it held before.
            if (lang != null) {
                int activeIcon = ThemeColors.getColor(getContext(), ColorKey.ACTIVE_ICON);
                int activeText = ThemeColors.getColor(getContext(), ColorKey.ACTIVE_TEXT);
                int icon = ThemeColors.getColor(getContext(), ColorKey.PRIMARY_ICON);
                int text = ThemeColors.getColor(getContext(), ColorKey.PRIMARY_TEXT);
                // Exact string match on the code; every track must have a non-null language code.
                boolean active = lang.language.equals(isAudio ? audioLanguage : subtitleLanguage);
                holder.itemView.setOnClickListener(new LanguageClickListener(isAudio, lang));

                if (holder.label != null) {
                    holder.label.setTextColor(active ? activeText : text);
                    // setLayoutDirection exists from API 17, so older devices skip forcing
                    // left-to-right.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        holder.label.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    }
                    // An empty title hides the label and clears it, so a recycled row does not
                    // keep stale text.
                    if (TextUtils.isEmpty(lang.title)) {
                        holder.label.setVisibility(View.GONE);
                        holder.label.setText("");
                    } else {
                        holder.label.setVisibility(View.VISIBLE);
                        holder.label.setText(lang.title);
                    }
                }

                if (holder.icon != null) {
                    holder.icon.setColorFilter(active ? activeIcon : icon);
                    // INVISIBLE keeps the icon's space on inactive rows, so labels stay aligned.
                    holder.icon.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
                }
                // The divider is hidden only under the last row.
                holder.splitter.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            }
        }

        // subtitle lists get a leading "no subtitles" entry
        void setLanguages(StreamLanguage[] languages) {
            // Example: subtitle tracks [en, de] become three rows [None, en, de]; the argument
            // must not be null, and audio arrays are used as given.
            if (!isAudio) {
                this.languages = new StreamLanguage[languages.length + 1];
                for (int i = 0; i < this.languages.length; i++) {
                    if (i == 0) {
                        this.languages[i] = new StreamLanguage();
                        this.languages[i].language = noneValue;
                        this.languages[i].title = getString(R.string.videoplayer_menu_no_subtitles);
                    } else {
                        this.languages[i] = languages[i - 1];
                    }
                }
            } else {
                this.languages = languages;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the row's views once and tints the divider at creation; the label must be a
     * RaveTextView and the divider must exist, or construction fails.
     */
    private class LanguageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final RaveTextView label;
        private final View splitter;

        LanguageViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.ra_menu_item_icon);
            this.label = (RaveTextView) itemView.findViewById(R.id.ra_menu_item_main_text);
            this.splitter = itemView.findViewById(R.id.ra_menu_item_splitter);
            this.splitter.setBackgroundColor(ThemeColors.getColor(getContext(), ColorKey.DIVIDER_COLOR));
        }
    }
}
