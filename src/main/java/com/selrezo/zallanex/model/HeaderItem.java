package com.selrezo.zallanex.model;

/**
 * The user header at the top of the navigation drawer.
 */
public class HeaderItem implements NavigationItem {
}
