package lt.selsalix.vodafonezambia.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/**
 * The app's settings table. No setting is stored in this build (settings are switched off).
 */
@Table(name = "mySettings")
public class MySettings extends Model {
    public MySettings() {
        super();
    }
}
