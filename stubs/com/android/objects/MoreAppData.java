// Stand-in for the maker's "more apps" row (com.android.objects.MoreAppData) that MoreAppsAdapter binds.
package com.android.objects;

public class MoreAppData {
    public String app_icon_url;
}
