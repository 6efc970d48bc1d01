/*
 * Lists only the configured menu categories whose type is VIDEO, TV or AUDIO. A click records the
 * category title in App as the entertainment selection and then hands the category to the hosting
 * activity, which must implement Listener.
 */
package com.zenritec.rave.ife.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.control.base.BaseCategoryFragment;
import com.zenritec.rave.ife.model.Category;

public class EntertainmentFragment extends BaseCategoryFragment {

    public interface Listener {
        void onCategorySelected(Category category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflateList(inflater, container, navigationItem.text, null);
        for (final Category category : App.getInstance().getConfiguration().menuItems) {
            if (category.getType().isEntertainmentContent()) {
                addRow(view, category.text, v -> {
                    // Recorded before the activity is notified, so App.isMenuTextOverridden is
                    // already true while the activity handles the selection.
                    App.getInstance().setEntertainmentSelection(category.text);
                    ((Listener) getActivity()).onCategorySelected(category);
                });
            }
        }
        return view;
    }
}
