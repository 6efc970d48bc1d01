package com.zenritec.rave.ife.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A playable media: its assets, its parts and, while on the seat, the seat's languages.
 */
public class Media extends BaseMedia {
    public String platform;
    public MediaAsset[] assets;
    public Media[] parts;
    public String audioLang;
    public String subtitleLang;
    public List<Media> sortedMedias;

    /**
     * The parts in order, or the media itself when it has none.
     */
    public void createMediasList() {
        sortedMedias = parts != null && parts.length > 0 ? new ArrayList<>(Arrays.asList(parts))
                : new ArrayList<>(Arrays.asList(this));
    }

    public MediaAsset getMovieAsset() {
        if (assets != null) {
            for (MediaAsset asset : assets) {
                if (!asset.trailer && !asset.centric) {
                    return asset;
                }
            }
        }
        return null;
    }

    public MediaAsset getTrailerAsset() {
        if (assets != null) {
            for (MediaAsset asset : assets) {
                if (asset.trailer) {
                    return asset;
                }
            }
        }
        return null;
    }

    public MediaAsset getCentricAsset() {
        if (assets != null) {
            for (MediaAsset asset : assets) {
                if (asset.centric) {
                    return asset;
                }
            }
        }
        return null;
    }
}
