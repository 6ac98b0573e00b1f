/*
 * Single-method contract for objects that can be asked to refresh.
 */
package com.selrezo.zallanex.callbacks;

public interface Refreshable {
    void refresh();
}
