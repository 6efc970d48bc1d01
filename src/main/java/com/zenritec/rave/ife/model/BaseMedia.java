/*
 * Shared media metadata with helpers for display text and the poster URL, plus type checks on the
 * server's type strings.
 */
package com.zenritec.rave.ife.model;

import android.text.TextUtils;

import com.zenritec.rave.ife.application.App;

public class BaseMedia {
    public long mediaId;
    public String type;
    public String title;
    public int year;
    public String rating;
    public int runtimeSeconds;
    public String[] genres;
    public String synopsis;
    public String artists;
    public String directors;
    public String poster;

    public String getGenresList() {
        // Joined with comma and space; no genres gives an empty string.
        return genres == null ? "" : TextUtils.join(", ", genres);
    }

    public String getPosterUrl() {
        // The poster path is appended directly to the server URL, so it must fit that base.
        return poster == null ? null : App.getInstance().getServerUrl() + poster;
    }

    public static boolean isAudio(String type) {
        // Exact, case-sensitive match; null gives false.
        return "AUDIO".equals(type);
    }

    public static boolean isSeries(String type) {
        return "SERIES".equals(type);
    }

    public static boolean isEreader(String type) {
        return "EBOOK".equals(type);
    }
}
