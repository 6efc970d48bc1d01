// Stand-in for the support library's LinearLayoutManager: the stand-in RecyclerView always lays out vertically.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    /**
     * Orientation and reverseLayout are ignored, unlike the support library, whose layout follows
     * both.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
