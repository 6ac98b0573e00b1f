package com.selrezo.zallanex.model;

/**
 * A row of the navigation drawer: the header or a menu item.
 */
public interface NavigationItem {
}
