/*
 * Shows the movie title, episode and id extras that arrived in the launching intent, one per line
 * in a plain text view, and reports RESULT_OK to the caller when the user backs out of it.
 */
package com.zenritec.rave.ife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the DivX player activity (the renderer can't be had): it shows what it was asked to play
 * and returns RESULT_OK when the user closes it.
 */
public class DivXPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = new TextView(this);
        // Extras that are absent are skipped, so the text view holds only the lines that were
        // actually supplied, in this fixed order.
        for (String key : new String[]{"KEY_INTENT_MOVIE_TITLE", "KEY_INTENT_MOVIE_EPISODE", "KEY_INTENT_MOVIE_ID"}) {
            if (getIntent().hasExtra(key)) {
                text.append(getIntent().getStringExtra(key) + "\n");
            }
        }
        setContentView(text);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, otherwise the
        // caller would not receive RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
