package com.selrezo.zallanex.callbacks;

/**
 * Has no relation to java.io.Closeable and declares no exception.
 */
public interface Closeable {
  void close();
}
