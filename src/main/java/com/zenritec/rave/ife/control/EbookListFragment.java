package com.zenritec.rave.ife.control;

import com.zenritec.rave.ife.model.CollectionItem;

/**
 * The e-books of the e-reader category; a chosen one keeps the e-reader category.
 */
public class EbookListFragment extends CategoryFragment {

    @Override
    protected void onItemSelected(CollectionItem item) {
        contentListener.onCollectionItemWithCategory(item, navigationItem);
    }
}
