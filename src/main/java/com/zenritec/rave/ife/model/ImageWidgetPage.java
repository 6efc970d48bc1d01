/*
 * A page with per-language images; getImageDetails looks up the entry for an API language code and
 * returns null when there is no map or no entry.
 */
package com.zenritec.rave.ife.model;

import java.util.Map;

public class ImageWidgetPage {
    public Map<String, String> images;
    public String url;

    public String getImageDetails(String apiLanguage) {
        return images == null ? null : images.get(apiLanguage);
    }
}
