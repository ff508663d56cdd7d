package lt.selsalix.vodafonezambia.models;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import lt.selsalix.vodafonezambia.utils.PrefsUtils;

/**
 * A number of the logged-in account, stored one row per phoneNumber. The current one is the
 * stored row whose phoneNumber is the msisdn in PrefsUtils; its token is the access token used by
 * the Api. Profiles read from the server are not stored: updateOrInsert copies them into the row.
 */
@Table(name = "profile")
public class Profile extends Model {
    @Column(name = "phoneNumber")
    private String phoneNumber;

    @Column(name = "contactNumber")
    private String contactNumber;

    @Column(name = "visiblePhoneNumber")
    private String visiblePhoneNumber;

    @Column(name = "name")
    private String name;

    @Column(name = "surname")
    private String surname;

    @Column(name = "email")
    private String email;

    @Column(name = "balance")
    private float balance;

    @Column(name = "token")
    private String token;

    public Profile() {
        super();
    }

    /**
     * A label row of the drawer's number list.
     */
    public Profile(String name) {
        super();
        this.name = name;
    }

    public static List<Profile> getAll() {
        return new Select().from(Profile.class).orderBy("Id ASC").execute();
    }

    public static Profile getCurrent(Context context) {
        String msisdn = PrefsUtils.getCurrentMsisdn(context);
        if (msisdn == null) {
            return null;
        }
        return getByPhoneNumber(msisdn);
    }

    public static void setCurrent(Context context, Profile profile) {
        PrefsUtils.setCurrentMsisdn(context, profile.getPhoneNumber());
        PrefsUtils.setAccessToken(context, profile.getToken());
    }

    /**
     * Stores the given profile's values in the row of its phone number (a new row when there is
     * none). A profile without a token keeps the stored one. Returns the stored profile.
     */
    public static Profile updateOrInsert(Profile profile) {
        Profile stored = getByPhoneNumber(profile.getPhoneNumber());
        if (stored == null) {
            profile.save();
            return profile;
        }

        stored.contactNumber = profile.contactNumber;
        stored.visiblePhoneNumber = profile.visiblePhoneNumber;
        stored.name = profile.name;
        stored.surname = profile.surname;
        stored.email = profile.email;
        stored.balance = profile.balance;
        if (profile.token != null) {
            stored.token = profile.token;
        }
        stored.save();
        return stored;
    }

    private static Profile getByPhoneNumber(String phoneNumber) {
        return new Select().from(Profile.class).where("phoneNumber = ?", phoneNumber).executeSingle();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getVisiblePhoneNumber() {
        return visiblePhoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }

    public float getBalance() {
        return balance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Profile)) return false;
        Profile other = (Profile) o;
        return phoneNumber == null ? other.phoneNumber == null : phoneNumber.equals(other.phoneNumber);
    }

    @Override
    public int hashCode() {
        return phoneNumber == null ? 0 : phoneNumber.hashCode();
    }
}
