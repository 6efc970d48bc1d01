/*
 * Destinations list that sends a clicked item to the inherited listener instead of the content
 * listener.
 */
package com.zenritec.rave.ife.control;

import com.zenritec.rave.ife.model.CollectionItem;

public class DestinationsFragment extends CategoryFragment {

    @Override
    protected void onItemSelected(CollectionItem item) {
        listener.onCollectionItemClicked(item);
    }
}
