/*
 * Receives a selected collection item, either alone or together with the category it was chosen
 * in.
 */
package com.zenritec.rave.ife.listeners;

import com.zenritec.rave.ife.model.Category;
import com.zenritec.rave.ife.model.CollectionItem;

public interface ContentListener {
    void onCollectionItemSelected(CollectionItem item);

    void onCollectionItemWithCategory(CollectionItem item, Category category);
}
