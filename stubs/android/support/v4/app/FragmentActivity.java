// Stand-in for the Android support library's FragmentActivity: a plain framework Activity.
package android.support.v4.app;

import android.app.Activity;

/**
 * Has no support fragment manager, unlike the library class.
 */
public class FragmentActivity extends Activity {
}
