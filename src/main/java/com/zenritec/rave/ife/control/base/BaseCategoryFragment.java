/*
 * On every resume, reports the category to the listener and shows its text, or an empty string
 * when none is set, as the toolbar title.
 */
package com.zenritec.rave.ife.control.base;

import com.zenritec.rave.ife.constants.MenuItemType;

public class BaseCategoryFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        listener.onCategoryChanged(navigationItem);
        listener.setToolBarMenuItem(MenuItemType.TEXT_MENU, navigationItem == null ? "" : navigationItem.text, 0);
    }
}
