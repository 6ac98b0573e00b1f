package com.selrezo.zallanex.model;

/**
 * One e-mail address of a PhoneContacts entry, with its type as the contacts provider stores it.
 */
public class ContactEmail {
    private final String email;
    /**
     * Both fields are fixed once built; a null is stored as given.
     */
    private final String type;

    public ContactEmail(String email, String type) {
        this.email = email;
        this.type = type;
    }
}
