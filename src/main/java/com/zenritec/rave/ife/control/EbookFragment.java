/*
 * Shows an e-book's title and artists followed by one row of its formatted synopsis, which has no
 * click action. On resume it puts a text menu item labelled with the category text into the
 * toolbar.
 */
package com.zenritec.rave.ife.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenritec.rave.ife.constants.MenuItemType;
import com.zenritec.rave.ife.control.base.BaseFragment;
import com.zenritec.rave.ife.util.TextFormatter;

public class EbookFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflateList(inflater, container, contentItem.title, contentItem.artists);
        addRow(view, TextFormatter.format(contentItem.synopsis), null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Run on every resume, so the toolbar item comes back when the user returns to this
        // screen.
        listener.setToolBarMenuItem(MenuItemType.TEXT_MENU, navigationItem.text, 0);
    }
}
