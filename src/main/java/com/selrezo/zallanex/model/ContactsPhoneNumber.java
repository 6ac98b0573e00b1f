package com.selrezo.zallanex.model;

/**
 * One phone number of a PhoneContacts entry, with its type as the contacts provider stores it.
 */
public class ContactsPhoneNumber {
    private final String number;
    /**
     * Both fields are fixed once built; a null is stored as given.
     */
    private final String type;

    public ContactsPhoneNumber(String number, String type) {
        this.number = number;
        this.type = type;
    }
}
