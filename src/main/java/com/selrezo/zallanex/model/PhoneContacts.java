/*
 * Holds one address-book contact: a display name, its phone numbers and emails, and a
 * last-contacted value kept as text. Two contacts are equal only when both have a non-null display
 * name and the names match ignoring case. Numbers and emails are not compared.
 */
package com.selrezo.zallanex.model;

import java.util.ArrayList;
import java.util.List;

public class PhoneContacts {

    private String displayName;
    String lastContacted;
    /**
     * Both lists start empty, but the three-argument constructor and the setters replace them with
     * whatever is passed, null included.
     */
    private List<ContactsPhoneNumber> numbers = new ArrayList<>();
    private List<ContactEmail> emails = new ArrayList<>();

   public PhoneContacts(){

    }
    public PhoneContacts(String displayName, List<ContactsPhoneNumber> numbers, List<ContactEmail> emails) {
        this.displayName = displayName;
        this.numbers = numbers;
        this.emails = emails;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // isAssignableFrom also accepts subclasses of PhoneContacts.
        if (!PhoneContacts.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        final PhoneContacts other = (PhoneContacts) obj;
        // For example, "Home" equals "HOME". A contact with a null name equals no contact, not
        // even itself.
        return !(this.displayName == null || other.displayName == null) && this.displayName.equalsIgnoreCase(other.displayName);
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<ContactEmail> getEmails() {
        return emails;
    }

    public String getLastContacted() {
        return lastContacted;
    }

    public List<ContactsPhoneNumber> getNumbers() {
        return numbers;
    }


    public void setDisplayName(String strDisplayName) {
        displayName = strDisplayName;
    }

    public void setEmails(List<ContactEmail> strEmails) {
        emails = strEmails;
    }

    public void setLastContacted(String strLastContacted) {
        lastContacted = strLastContacted;
    }

    public void setNumbers(List<ContactsPhoneNumber> strNumbers) {
        numbers = strNumbers;
    }

    @Override
    public String toString() {
        // lastContacted is not included in this text.
        return "Contact{" +
                "displayName='" + displayName + '\'' +
                ", numbers=" + numbers +
                ", emails=" + emails +
                '}';
    }
}
