/*
 * Mutable holder for a mobile number and an email. Both are set by the constructor and can be
 * replaced through setters, and neither is checked for null or format.
 */
package com.selrezo.zallanex.model;

public final class ContactUsData {

  private String mobileNumber;

  private String email;

  public ContactUsData( String mobileNumber, String email ) {
    super();
    this.mobileNumber = mobileNumber;
    this.email = email;
  }

  public final String getEmail() {
    return email;
  }

  public final String getMobileNumber() {
    return mobileNumber;
  }

  public final void setEmail( String email ) {
    this.email = email;
  }

  public final void setMobileNumber( String mobileNumber ) {
    this.mobileNumber = mobileNumber;
  }
}
