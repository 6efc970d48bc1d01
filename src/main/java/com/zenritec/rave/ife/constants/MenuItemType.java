/*
 * Toolbar menu item kinds; TEXT_MENU is the only one, used by the e-book screen.
 */
package com.zenritec.rave.ife.constants;

public enum MenuItemType {
    TEXT_MENU
}
