package lt.selsalix.vodafonezambia.event;

import lt.selsalix.vodafonezambia.models.Contact;

/**
 * Carries a contact added to the transfer contacts.
 */
public class AddContactEvent {
    private final Contact contact;

    public AddContactEvent(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }
}
