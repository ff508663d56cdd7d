package lt.selsalix.vodafonezambia.event;

import lt.selsalix.vodafonezambia.models.Contact;

/**
 * Posted when a phone contact is picked from the list.
 */
public class ContactClickEvent {
    private final Contact contact;

    public ContactClickEvent(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }
}
