package com.zenritec.rave.ife.control;

import com.zenritec.rave.ife.model.CollectionItem;

/**
 * The destinations category's content.
 */
public class DestinationsFragment extends CategoryFragment {

    @Override
    protected void onItemSelected(CollectionItem item) {
        listener.onCollectionItemClicked(item);
    }
}
