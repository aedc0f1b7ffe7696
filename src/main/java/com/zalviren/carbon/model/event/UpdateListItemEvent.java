package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Item;

/**
 * Update event carrying an Item; the removal flag defaults to false.
 */
public class UpdateListItemEvent extends BaseUpdateEvent<Item> {

    public UpdateListItemEvent(Item object) {
        super(object);
    }

    public UpdateListItemEvent(Item object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
