/*
 * Fills a video detail screen from the selected item and lets the user start, pause or preview it.
 * onCreateView reads the item as a Media and sets each text row, hiding rows with no data.
 * onViewCreated starts the poster load and takes the image callbacks on this fragment. onStart
 * wires the click handlers and sets the toolbar label, and onStop unhooks them. Clicks go through
 * startPlayback, which picks a route by platform and mode, and updatePlayButton syncs the play or
 * pause icon with PlaybackManager after clicks and playback changes.
 */
package com.zenritec.rave.ife.control;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.axinom.axdroid.library.time.TimeUtils;
import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.constants.ColorKey;
import com.zenritec.rave.ife.constants.MenuItemType;
import com.zenritec.rave.ife.control.base.BaseFragment;
import com.zenritec.rave.ife.manager.AppState;
import com.zenritec.rave.ife.manager.PlaybackManager;
import com.zenritec.rave.ife.manager.ThemeColors;
import com.zenritec.rave.ife.glide.ImageLoader;
import com.zenritec.rave.ife.glide.listener.ImageLoadListener;
import com.zenritec.rave.ife.util.LanguageUtils;
import com.zenritec.rave.ife.util.SpanUtils;
import com.zenritec.rave.ife.util.TextFormatter;
import com.zenritec.rave.ife.model.Media;
import com.zenritec.rave.ife.model.MediaAsset;
import com.zenritec.rave.ife.model.PlayModel;
import com.zenritec.rave.ife.model.StreamLanguage;
import com.zenritec.rave.ife.view.RaveButton;
import com.zenritec.rave.ife.view.RaveImageButton;

import timber.log.Timber;

/**
 * Video details fragment to display data when a video item is selected
 */
public class DetailsVideoFragment extends BaseFragment implements View.OnClickListener, ImageLoadListener {
    /**
     * Cast once from contentItem in onCreateView; null when there is no item, in which case every
     * view keeps its layout defaults.
     */
    private Media media;

    private ImageView posterImage;


    private RaveImageButton playButton;
    private RaveButton trailerButton;


    private ProgressBar progressBar;

    /**
     * Stays empty unless App reports an override; once set it is kept on this instance for later
     * onStart calls.
     */
    private String menuText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ra_fragment_details_video, container, false);

        posterImage = (ImageView) v.findViewById(R.id.ra_details_image);
        playButton = (RaveImageButton) v.findViewById(R.id.ra_details_play_button);
        trailerButton = (RaveButton) v.findViewById(R.id.ra_details_trailer_button);
        progressBar = (ProgressBar) v.findViewById(R.id.ra_details_progress);

        TextView title = (TextView) v.findViewById(R.id.ra_details_title);
        TextView yearPgDuration = (TextView) v.findViewById(R.id.ra_details_year_pg_duration);
        TextView extraInfo = (TextView) v.findViewById(R.id.ra_details_extra_info);
        TextView genres = (TextView) v.findViewById(R.id.ra_details_genres);
        TextView synopsis = (TextView) v.findViewById(R.id.ra_details_synopsis);
        TextView starring = (TextView) v.findViewById(R.id.ra_details_starring);
        TextView directedBy = (TextView) v.findViewById(R.id.ra_details_directed_by);

        TextView audioText = (TextView) v.findViewById(R.id.ra_details_audio_text);
        View audioLang = v.findViewById(R.id.ra_details_audio_layout);
        View subtitleLang = v.findViewById(R.id.ra_details_subtitle_layout);
        View splitter1 = v.findViewById(R.id.ra_details_splitter_1);
        View splitter2 =  v.findViewById(R.id.ra_details_splitter_2);
        // Both dividers use the theme's divider color; whether they show is decided at the end of
        // onCreateView.
        splitter1.setBackgroundColor(ThemeColors.getColor(getContext(), ColorKey.DIVIDER_COLOR));
        splitter2.setBackgroundColor(ThemeColors.getColor(getContext(), ColorKey.DIVIDER_COLOR));

        TextView subtitleText = (TextView) v.findViewById(R.id.ra_details_subtitle_text);

        media = (Media) contentItem;
        if (media != null) {
            // The trailer button only shows when a trailer asset exists, which is the only way the
            // trailer path in startPlayback can be reached from the UI.
            trailerButton.setVisibility(media.getTrailerAsset() != null ? View.VISIBLE : View.GONE);

            if (contentItem.title != null) {
                title.setText(TextFormatter.format(contentItem.title));
            }

            // Builds one line of up to three parts, year, rating and runtime, with a separator
            // placed only between parts that are present.
            SpannableStringBuilder yearPgDurationStringBuilder = new SpannableStringBuilder();
            if (contentItem.year > 0) {
                yearPgDurationStringBuilder.append(String.valueOf(contentItem.year));
            }

            // A rating made of a single space counts as missing, the same as null or empty.
            if (!TextUtils.isEmpty(contentItem.rating) && !contentItem.rating.equals(" ")) {
                if (yearPgDurationStringBuilder.length() > 0) {
                    SpanUtils.appendSeparator(yearPgDurationStringBuilder, getContext(), true);
                }

                yearPgDurationStringBuilder.append(TextFormatter.format(contentItem.rating));
            }

            if (contentItem.runtimeSeconds > 0) {
                if (yearPgDurationStringBuilder.length() > 0) {
                    SpanUtils.appendSeparator(yearPgDurationStringBuilder, getContext(), true);
                }
                String minHrFormat = getString(R.string.details_video_hours_min);
                // Runtime is scaled by 1000 to milliseconds before conversion; for 8100 seconds
                // this gives 2 hours and 135 total minutes.
                long totalHours = TimeUtils.toHours(contentItem.runtimeSeconds * 1000);
                long totalMinutes = TimeUtils.toMinutes(contentItem.runtimeSeconds * 1000);

                // Subtracting 60 minutes per whole hour leaves the minutes past the hour, e.g.
                // totalMinutes 135 and totalHours 2 give 15.
                long minutes = totalMinutes - 60 * totalHours;
                // Under an hour the minute-only format takes one argument, e.g. 2700 seconds gives
                // 45; otherwise the hours-minutes format takes hours then minutes.
                if (totalHours == 0) {
                    minHrFormat = getString(R.string.details_video_min);
                    yearPgDurationStringBuilder.append(String.format(minHrFormat, minutes));
                } else {
                    yearPgDurationStringBuilder.append(String.format(minHrFormat, totalHours, minutes));
                }
            }

            yearPgDuration.setText(yearPgDurationStringBuilder);
            // Hidden when year, rating and runtime are all absent, so no empty line takes space.
            yearPgDuration.setVisibility(yearPgDurationStringBuilder.length() == 0 ? View.GONE : View.VISIBLE);

            genres.setText(TextFormatter.format(contentItem.getGenresList()));

            if (TextUtils.isEmpty(media.synopsis)) {
                synopsis.setVisibility(View.GONE);
            } else {
                synopsis.setVisibility(View.VISIBLE);
                synopsis.setText(TextFormatter.format(media.synopsis));
            }

            if (TextUtils.isEmpty(contentItem.artists)) {
                starring.setVisibility(View.GONE);
            } else {
                starring.setVisibility(View.VISIBLE);
                starring.setText(getString(R.string.details_video_starring) + ": " + contentItem.artists);
            }

            if (TextUtils.isEmpty(contentItem.directors)) {
                directedBy.setVisibility(View.GONE);
            } else {
                directedBy.setVisibility(View.VISIBLE);
                directedBy.setText(getString(R.string.details_video_directed_by) + ": " + contentItem.directors);
            }

            // Minutes, -1 while unknown; converted to seconds to compare with runtimeSeconds below.
            int timeToDestination = App.getInstance().getFlightInfo().getTimeToDestination();
            // Shown when the runtime is equal to or longer than the remaining flight; with 90
            // minutes left, any runtime of 5400 seconds or more shows the warning.
            if (timeToDestination != -1 && contentItem.runtimeSeconds >= timeToDestination * 60) {
                extraInfo.setVisibility(View.VISIBLE);
                extraInfo.setText(getString(R.string.details_video_not_enough_time));
            } else {
                extraInfo.setVisibility(View.GONE);
            }

            MediaAsset mediaAsset;
            // Language lists come from the movie asset for the WIRELESS platform and from the
            // centric asset for any other platform.
            if ("WIRELESS".equals(media.platform)) {
                mediaAsset = media.getMovieAsset();
            } else {
                mediaAsset = media.getCentricAsset();
            }
            // Set when at least one of the audio or subtitle lists has entries, and later used to
            // show or hide both dividers.
            boolean showAudioSubtitles = false;
            if (mediaAsset != null) {
                if (mediaAsset.audioTracks != null && mediaAsset.audioTracks.length > 0) {
                    showAudioSubtitles = true;
                    audioLang.setVisibility(View.VISIBLE);
                    String audioTrack = "";
                    for (int i = 0; i < mediaAsset.audioTracks.length; i++)
                    {
                        StreamLanguage audio = mediaAsset.audioTracks[i];
                        // The localized name is written back into the track's title field, so the
                        // shared model object keeps it after this view is built.
                        audio.title = LanguageUtils.getInstance().getLanguageName(audio.language);
                        // A comma and space go before every name but the first, so two tracks give
                        // "A, B".
                        if (i != 0)
                            audioTrack = audioTrack.concat(", ");
                        audioTrack = audioTrack.concat(audio.title);
                    }
                    audioText.setText(LanguageUtils.formatLanguageList(audioTrack));
                } else {
                    audioLang.setVisibility(View.GONE);
                }
                if (mediaAsset.subtitleTracks != null && mediaAsset.subtitleTracks.length > 0) {
                    showAudioSubtitles = true;
                    subtitleLang.setVisibility(View.VISIBLE);
                    String subtitleTrack = "";
                    for (int i = 0; i < mediaAsset.subtitleTracks.length; i++)
                    {
                        StreamLanguage textTrack = mediaAsset.subtitleTracks[i];
                        textTrack.title = LanguageUtils.getInstance().getLanguageName(textTrack.language);
                        if (i != 0)
                            subtitleTrack = subtitleTrack.concat(", ");
                        subtitleTrack = subtitleTrack.concat(textTrack.title);
                    }
                    subtitleText.setText(LanguageUtils.formatLanguageList(subtitleTrack));

                } else {
                    subtitleLang.setVisibility(View.GONE);
                }
            } else {
                audioLang.setVisibility(View.GONE);
                subtitleLang.setVisibility(View.GONE);
            }
            // Both dividers share one flag, so they appear or disappear together.
            splitter1.setVisibility(showAudioSubtitles ? View.VISIBLE : View.GONE);
            splitter2.setVisibility(showAudioSubtitles ? View.VISIBLE : View.GONE);
        }

        return v;
    }

    @Override
    public void onImageLoadStarted() {
    }

    @Override
    public void onImageLoaded(Drawable resource) {
        // Only a successful load hides the spinner; onImageLoadFailed logs without hiding it.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is told on every view creation, including after the view is recreated.
        if (listener != null)
            listener.onDetailsShown();

        if (contentItem != null) {
            String url = contentItem.getPosterUrl();
            if (!TextUtils.isEmpty(url)) {
                // This fragment is passed as the load listener, so the image callbacks below fire
                // for this poster; an empty URL starts no load.
                ImageLoader.load(url, posterImage, progressBar, this);
            }
        }
    }

    @Override
    public String getTrackingKey() {
        // Key is the class name with the media id appended, e.g. "DetailsVideoFragment42", or the
        // bare class name without an item.
        return contentItem != null ? getClass().getSimpleName() + ((Media) contentItem).mediaId : getClass().getSimpleName();
    }

    @Override
    public void onImageLoadFailed() {
        // Only reached after onViewCreated started a load, which required contentItem to be
        // non-null.
        Timber.w("image[%s] loading failed.", contentItem.getPosterUrl());
    }

    @SuppressWarnings("ResourceType")
    protected void updatePlayButton() {
        PlayModel curPlay = PlaybackManager.getInstance().getCurrentPlay();

        // The icon is changed only when the current play is this media; for any other play it is
        // left as it was.
        if (curPlay != null && media != null && curPlay.mediaId == media.mediaId) {
            // Pause shows only while this feature is playing; stopped playback or a playing
            // trailer shows the play icon.
            int resId = !PlaybackManager.getInstance().isPlaying() || curPlay.trailer ? R.drawable.ra_ic_play_small : R.drawable.ra_ic_player_pause_small;
            playButton.setButtonIcon(resId);
        }
    }

    @Override
    public void onPlaybackChanged() {
        updatePlayButton();
    }



    @Override
    public void onClick(View v) {
        // The play button toggles: it pauses when this feature itself is playing and otherwise
        // starts the movie, even while its trailer plays.
        if (v.getId() == playButton.getId()) {
            // already playing this video
            if (PlaybackManager.getInstance().isPlaying() && PlaybackManager.getInstance().getCurrentPlay().mediaId == media.mediaId
                    && !PlaybackManager.getInstance().getCurrentPlay().trailer) {
                listener.pausePlayback(getContext());
                playButton.setButtonIcon(R.drawable.ra_ic_play_small);
            } else {
                playMovie();
            }

        } else if(v.getId() == trailerButton.getId()) {
            playTrailer();
        }
        // Re-syncs the icon after any click from PlaybackManager's state, which may override the
        // icon set just above.
        updatePlayButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        updatePlayButton();

        // Handlers are attached here and removed in onStop, so clicks are only handled while the
        // fragment is started.
        playButton.setOnClickListener(this);
        trailerButton.setOnClickListener(this);

        if (listener != null) {
            // The toolbar label is the App override when set, else the navigation item's text,
            // else an empty string.
            if (App.getInstance().isMenuTextOverridden()) {
                menuText = App.getInstance().getMenuText();
            }
            if (!menuText.isEmpty())
                listener.setToolBarMenuItem(MenuItemType.TEXT_MENU, menuText,0);
            else {
                listener.setToolBarMenuItem(MenuItemType.TEXT_MENU, navigationItem == null? "" : navigationItem.text,0);
            }
        }



    }

    @Override
    public void onStop() {
        super.onStop();
        playButton.setOnClickListener(null);
        trailerButton.setOnClickListener(null);
    }

    private void startPlayback(boolean isTrailer)
    {
        // Local centric playback needs centric enabled, no remote mode and a CENTRIC item; the
        // three checks below are exclusive, so at most one route runs.
        if (AppState.getInstance().isCentricEnabled() && !AppState.getInstance().isRemoteMode() && media != null && "CENTRIC".equals(media.platform)) {
            listener.prepareCentricPlayback();
            PlaybackManager.getInstance().setTrailer(isTrailer);
            PlaybackManager.getInstance().setCentricMedia(media);
        }
        // In remote mode the selection is handed to the listener with the settings' API language
        // passed for both language arguments.
        if (AppState.getInstance().isRemoteMode() && media != null && "CENTRIC".equals(media.platform)) {
            String lang = App.getInstance().getSettings().apiLanguage;
            listener.onMediaSelected(media, isTrailer, lang, lang);
        }
        if (media != null && "WIRELESS".equals(media.platform)) {
            PlaybackManager.getInstance().setCurrentMedia(media);
            if (media != null) {
                if (isTrailer) {
                    MediaAsset trailerAsset = media.getTrailerAsset();
                    // Played with only its title; the other three arguments are passed as null.
                    playAsset(trailerAsset, trailerAsset.title, null, null, null);
                } else {
                    // createMediasList fills sortedMedias, which then seeds the playlist before
                    // the first entry is chosen.
                    media.createMediasList();
                    PlaybackManager.getInstance().setPlaylist(media.sortedMedias.subList(0, media.sortedMedias.size()));
                    // When both lists are non-empty and the first sorted entry has a movie asset,
                    // the playlist head is removed before playback; otherwise the media's own
                    // movie asset is tried, then the unavailable notice.
                    if (PlaybackManager.getInstance().getPlaylist().size() > 0 && media.sortedMedias != null && media.sortedMedias.size() > 0 &&
                            media.sortedMedias.get(0).getMovieAsset() != null ) {
                        PlaybackManager.getInstance().getPlaylist().remove(0);
                        playAsset(media.sortedMedias.get(0).getMovieAsset(), media.sortedMedias.get(0).getMovieAsset().title, null, null, null);
                    } else if (media.getMovieAsset() != null) {
                        playAsset(media.getMovieAsset(), media.getMovieAsset().title, null, null, null);
                    } else {
                        showPlaybackUnavailable();
                    }

                }
            }
        }
    }

    private void playTrailer() {
        Timber.d("Trailer button pressed");
        startPlayback(true);
    }

    private void playMovie() {
        Timber.d("Play button pressed");
        startPlayback(false);
    }
}
