package lt.selsalix.vodafonezambia.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A saved transfer contact: a number (and the name from the phone's contacts, if any), kept for
 * the own number whichContactNumber it was added on.
 */
@Table(name = "contact")
public class Contact extends Model {
    @Column(name = "number")
    private String number;

    @Column(name = "name")
    private String name;

    @Column(name = "whichContactNumber")
    private String whichContactNumber;

    public Contact() {
        super();
    }

    public Contact(String number) {
        super();
        this.number = number;
    }

    /**
     * The contacts saved for the own number msisdn, oldest first.
     */
    public static List<Contact> getForNumber(String msisdn) {
        return new Select().from(Contact.class).where("whichContactNumber = ?", msisdn).orderBy("Id ASC").execute();
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWhichContactNumber(String whichContactNumber) {
        this.whichContactNumber = whichContactNumber;
    }
}
