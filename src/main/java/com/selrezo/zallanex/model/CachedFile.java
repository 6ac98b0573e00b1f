/*
 * Mutable holder for a content type and a list of file strings, which start as an empty string and
 * an empty list. @PropertyName maps contentType to the content_type key in the Firebase Realtime
 * Database, while files maps by its own name.
 */
package com.selrezo.zallanex.model;

import com.google.firebase.database.PropertyName;

import java.util.ArrayList;
import java.util.List;

public final class CachedFile {

  private String contentType;

  private List<String> files;

  /**
   * Firebase requires a public no-argument constructor to build objects from snapshots.
   */
  public CachedFile() {
    super();
    contentType = "";
    files = new ArrayList<String>();
  }

  @PropertyName( "content_type" )
  public final String getContentType() {
    return contentType;
  }

  public final List<String> getFiles() {
    return files;
  }

  @PropertyName( "content_type" )
  public final void setContentType( String contentType ) {
    this.contentType = contentType;
  }

  public final void setFiles( List<String> files ) {
    this.files = files;
  }
}
