/*
 * Generic list screen for a navigation category: one row per collection item, with the category
 * text as the heading. A click goes through the onItemSelected hook, which subclasses override to
 * route the item to a different callback.
 */
package com.zenritec.rave.ife.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenritec.rave.ife.control.base.BaseCategoryFragment;
import com.zenritec.rave.ife.listeners.ContentListener;
import com.zenritec.rave.ife.model.CollectionItem;

public class CategoryFragment extends BaseCategoryFragment {

    /**
     * Must be set before any row is clicked, because the default onItemSelected calls it without a
     * null check.
     */
    protected ContentListener contentListener;

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflateList(inflater, container, navigationItem.text, null);
        // A category with null items shows only its heading.
        if (navigationItem.items != null) {
            for (final CollectionItem item : navigationItem.items) {
                addRow(view, item.title, v -> onItemSelected(item));
            }
        }
        return view;
    }

    protected void onItemSelected(CollectionItem item) {
        contentListener.onCollectionItemSelected(item);
    }
}
