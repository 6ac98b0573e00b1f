package com.selrezo.zallanex.callbacks;

/**
 * A page of the sign-up pager, told when it is shown. Has no relation to java.io.Closeable.
 */
public interface Closeable {
  void onPageShown();
}
