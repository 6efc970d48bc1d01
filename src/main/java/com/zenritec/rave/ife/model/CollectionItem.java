/*
 * Describes one entry in a category; getLinkHref prefixes the relative link with the app's current
 * server URL.
 */
package com.zenritec.rave.ife.model;

import com.zenritec.rave.ife.application.App;

public class CollectionItem {
    public String title;
    public String type;
    public String link;
    public Category category;

    public String getLinkHref() {
        return App.getInstance().getServerUrl() + link;
    }
}
