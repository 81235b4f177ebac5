// Stand-in for StartApp's Ad: what its full-screen listeners are told about.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
