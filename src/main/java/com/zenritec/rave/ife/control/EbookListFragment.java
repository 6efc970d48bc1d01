/*
 * E-book list that passes the parent navigation item along with the clicked item.
 */
package com.zenritec.rave.ife.control;

import com.zenritec.rave.ife.model.CollectionItem;

public class EbookListFragment extends CategoryFragment {

    @Override
    protected void onItemSelected(CollectionItem item) {
        contentListener.onCollectionItemWithCategory(item, navigationItem);
    }
}
