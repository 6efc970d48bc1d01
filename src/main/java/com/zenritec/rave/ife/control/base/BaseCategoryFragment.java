package com.zenritec.rave.ife.control.base;

import com.zenritec.rave.ife.constants.MenuItemType;

public class BaseCategoryFragment extends BaseFragment {

    @Override
    public void w() {
        super.w();
        listener.onCategoryChanged(navigationItem);
        listener.setToolBarMenuItem(MenuItemType.TEXT_MENU, navigationItem == null ? "" : navigationItem.text, 0);
    }
}
