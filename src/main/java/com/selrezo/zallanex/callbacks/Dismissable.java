/*
 * Single-method contract for objects that can be told to dismiss.
 */
package com.selrezo.zallanex.callbacks;

public interface Dismissable {
  void dismiss();
}
