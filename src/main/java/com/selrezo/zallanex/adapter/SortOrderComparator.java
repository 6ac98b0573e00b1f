package com.selrezo.zallanex.adapter;

import com.selrezo.zallanex.model.NBMenuItem;

import java.util.Comparator;

/**
 * Type parameter is unchecked; every compared element must be an NBMenuItem or compare throws
 * ClassCastException.
 */
public final class SortOrderComparator<T> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {
        return Integer.compare(((NBMenuItem) o1).getSortOrder(), ((NBMenuItem) o2).getSortOrder());
    }
}
