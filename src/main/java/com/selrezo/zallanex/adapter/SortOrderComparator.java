/*
 * Orders drawer sub items by ascending sort order; Integer.compare avoids subtraction overflow,
 * and equal orders compare as zero.
 */
package com.selrezo.zallanex.adapter;

import com.selrezo.zallanex.model.NBMenuItem;

import java.util.Comparator;

/**
 * Orders menu items by their sort order.
 */
public final class SortOrderComparator implements Comparator<NBMenuItem> {

    @Override
    public int compare(NBMenuItem o1, NBMenuItem o2) {
        return Integer.compare(o1.getSortOrder(), o2.getSortOrder());
    }
}
