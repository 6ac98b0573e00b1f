/*
 * Wraps a list of PhoneContacts in one object. The no-argument constructor leaves the list null
 * until setContactList is called.
 */
package com.selrezo.zallanex.model;

import java.util.List;

public class PhoneContactList {
    List<PhoneContacts> contactList;

    public PhoneContactList(){}
    public PhoneContactList(List<PhoneContacts> contactList) {
        this.contactList = contactList;
    }

    public List<PhoneContacts> getContactList() {
        return contactList;
    }

    public void setContactList(List<PhoneContacts> contactList) {
        this.contactList = contactList;
    }
}
