// Stand-in for the Android support library's GravityCompat: the framework Gravity constant.
package android.support.v4.view;

import android.view.Gravity;

public class GravityCompat {

    public static final int START = Gravity.START;
}
