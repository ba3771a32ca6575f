package com.obtezo.zuoyeshenqi.afanti.basicclass;

/**
 * A person of the phone's address book with one phone number.
 */
public class Contact {
    private final String name;
    private final String phoneNumber;

    public Contact(String name, String phoneNumber) {
        this.name = name == null ? "" : name;
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
