/*
 * Holds one menu category as read from configuration data; getType maps the raw type string onto
 * the CategoryType enum by name.
 */
package com.zenritec.rave.ife.model;

import com.zenritec.rave.ife.constants.CategoryType;

public class Category {
    public String type;
    public String text;
    public String additionalData;
    public String color;
    public CollectionItem[] items;

    /**
     * valueOf needs an exact constant name: an unknown string throws IllegalArgumentException and
     * a null type throws NullPointerException.
     */
    public CategoryType getType() {
        return CategoryType.valueOf(type);
    }
}
