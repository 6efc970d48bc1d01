/*
 * A playable media item with its stream assets and optional parts. createMediasList builds
 * sortedMedias from the parts, or from the item itself when there are none, so the list is never
 * empty after that call. The asset getters share findAsset, which returns the first asset passing
 * a flag test, or null.
 */
package com.zenritec.rave.ife.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class Media extends BaseMedia {
    public String platform;
    public MediaAsset[] assets;
    public Media[] parts;
    public String audioLang;
    public String subtitleLang;
    public List<Media> sortedMedias;

    /**
     * Must run before sortedMedias is read; the list is a new mutable copy, so reordering it
     * leaves parts untouched.
     */
    public void createMediasList() {
        sortedMedias = parts != null && parts.length > 0 ? new ArrayList<>(Arrays.asList(parts))
                : new ArrayList<>(Arrays.asList(this));
    }

    private MediaAsset findAsset(Predicate<MediaAsset> kind) {
        if (assets != null) {
            for (MediaAsset asset : assets) {
                if (kind.test(asset)) {
                    return asset;
                }
            }
        }
        return null;
    }

    /**
     * The movie is the first asset that is neither trailer nor centric; an asset with both flags
     * counts for both trailer and centric lookups.
     */
    public MediaAsset getMovieAsset() {
        return findAsset(asset -> !asset.trailer && !asset.centric);
    }

    public MediaAsset getTrailerAsset() {
        return findAsset(asset -> asset.trailer);
    }

    public MediaAsset getCentricAsset() {
        return findAsset(asset -> asset.centric);
    }
}
