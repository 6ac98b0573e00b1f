/*
 * Mutable pair of a url and a text. The no-argument constructor sets both to empty strings instead
 * of null.
 */
package com.selrezo.zallanex.model;

public final class HybridLoaderData {

  private String text;

  private String url;

  public HybridLoaderData( String url, String text ) {
    super();
    this.url = url;
    this.text = text;
  }

  public HybridLoaderData() {
    this("", "");
  }

  public final String getText() {
    return text;
  }

  public final String getUrl() {
    return url;
  }

  public final void setText( String text ) {
    this.text = text;
  }

  public final void setUrl( String url ) {
    this.url = url;
  }
}
