/*
 * Immutable menu entry that implements NavigationItem. Every field is set once in the constructor.
 * Sub-items are NBMenuItems themselves, so entries can nest into a tree through subAction. The
 * getters for title, icon URL, icon resource name and sub-actions turn null into an empty string
 * or empty list, so callers can skip null checks on those four.
 */
package com.selrezo.zallanex.model;

import java.util.Collections;

import java.util.List;

public final class NBMenuItem implements NavigationItem {

  private final Category category;

  private final ActionType actionType;

  private final String action;

  private final int sortOrder;

  private final String title;

  private final String iconUrl;

  private final String iconResName;

  /**
   * Can be null when no nested items exist; getSubAction hides that case from callers.
   */
  private final List<NBMenuItem> subAction;

  private final boolean newTag;

  private final boolean showForLogout;

  private final boolean supportDeeplink;

  /**
   * The parameter order differs from the field order: title comes first, while sortOrder and
   * supportDeeplink come near the end. No argument is checked, and the subAction list is stored as
   * given.
   */
  public NBMenuItem( String title, String iconUrl, String iconResName, Category category, List<NBMenuItem> subAction, boolean newTag, ActionType actionType, String action, boolean showForLogout, int sortOrder, boolean supportDeeplink ) {
    super();
    this.category = category;
    this.actionType = actionType;
    this.action = action;
    this.sortOrder = sortOrder;
    this.title = title;
    this.iconUrl = iconUrl;
    this.iconResName = iconResName;
    this.subAction = subAction;
    this.newTag = newTag;
    this.showForLogout = showForLogout;
    this.supportDeeplink = supportDeeplink;
  }

  public final String getAction() {
    return action;
  }

  /**
   * Unlike the string and list getters, actionType and category are returned exactly as stored and
   * can be null.
   */
  public final ActionType getActionType() {
    return actionType;
  }

  public final Category getCategory() {
    return category;
  }

  /**
   * Turns null into an empty string, so callers can test isEmpty() instead of checking for null.
   */
  public final String getIconResName() {
    String value = iconResName;
    String result = value;
    if( value == null ) {
      result = "";
    }

    return result;
  }

  public final String getIconUrl() {
    String value = iconUrl;
    String result = value;
    if( value == null ) {
      result = "";
    }

    return result;
  }

  public final boolean getNewTag() {
    return newTag;
  }

  public final boolean getShowForLogout() {
    return showForLogout;
  }

  public final int getSortOrder() {
    return sortOrder;
  }

  /**
   * Returns an empty list instead of null when no subactions were given.
   */
  public final List<NBMenuItem> getSubAction() {
    List<NBMenuItem> value = subAction;
    List<NBMenuItem> result = value;
    if( value == null ) {
      // Collections.emptyList() is immutable, so any caller that adds to the returned list gets an
      // UnsupportedOperationException.
      result = Collections.emptyList();
    }

    return result;
  }

  public final boolean getSupportDeeplink() {
    return supportDeeplink;
  }

  /**
   * Turns a null title into an empty string, just as the icon getters do.
   */
  public final String getTitle() {
    String value = title;
    String result = value;
    if( value == null ) {
      result = "";
    }

    return result;
  }

  public enum ActionType {
    DIRECT,
    DEEPLINK,
    HYBRID,
    WEB
  }

  public enum Category {
    TENANT,
    OWNER,
    BOTH
  }
}
