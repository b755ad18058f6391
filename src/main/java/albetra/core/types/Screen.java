/*
 * Integer codes 0 to 7 naming app screens; source retention means only the constants reach
 * compiled code.
 */
package albetra.core.types;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
@Retention(RetentionPolicy.SOURCE)
public @interface Screen {
    int CROP = 5;
    int EDITOR = 7;
    int GALLERY = 2;
    int MAIN = 0;
    int PREMIUM = 3;
    int PROFILE = 4;
    int SETTINGS = 1;
    int STORE = 6;
}
