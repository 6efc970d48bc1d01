/*
 * Holds the app configuration as plain fields and offers lookups of menu categories by type.
 * getCategoryByType scans menuItems in order and returns the first match or null, and the named
 * getters are shortcuts over it. The entertainment category is not taken from menuItems but built
 * into one reused instance.
 */
package com.zenritec.rave.ife.model;

import com.zenritec.rave.ife.constants.CategoryType;

public class Configuration {
    public Category[] menuItems;
    public Language[] availableLanguages;
    public WidgetModel[] widgets;
    public boolean pairingEnabled;
    public boolean centricEnabled;
    public boolean remoteMode;
    public int connectivityPortal;

    private final Category entertainmentCategory = new Category();

    /**
     * Linear scan comparing enum values; when several categories share a type the earliest wins,
     * and each element's type string must name a CategoryType constant since getType parses it.
     */
    public Category getCategoryByType(CategoryType type) {
        for (Category category : menuItems) {
            if (category.getType() == type) {
                return category;
            }
        }
        return null;
    }

    public Category getHomeCategory() {
        return getCategoryByType(CategoryType.HOME_SCREEN);
    }

    public Category getRemoteControlCategory() {
        return getCategoryByType(CategoryType.REMOTE_CONTROL);
    }

    public Category getEreaderCategory() {
        return getCategoryByType(CategoryType.EREADER);
    }

    public Category getDestinationsCategory() {
        return getCategoryByType(CategoryType.DESTINATIONS);
    }

    /**
     * Rewrites type and text on every call and returns the same object each time, so all callers
     * share one instance and see each other's changes to its other fields.
     */
    public Category getEntertainmentCategory() {
        entertainmentCategory.type = CategoryType.ENTERTAINMENT.getValue();
        entertainmentCategory.text = "Entertainment";
        return entertainmentCategory;
    }

    public int hasConnectivityPortal() {
        return connectivityPortal;
    }
}
