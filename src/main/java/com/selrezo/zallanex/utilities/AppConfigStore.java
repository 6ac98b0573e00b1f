package com.selrezo.zallanex.utilities;

/**
 * Holder of the app's configuration; AppController keeps one.
 */
public class AppConfigStore {
}
