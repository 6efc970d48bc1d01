/*
 * A media entry grouping a series, holding its episodes as Media items.
 */
package com.zenritec.rave.ife.model;

public class SeriesCollectionMedia extends BaseMedia {
    public Media[] episodes;
}
