package com.zenritec.rave.ife.constants;

/**
 * Kinds of the toolbar's menu item.
 */
public enum MenuItemType {
    TEXT_MENU
}
