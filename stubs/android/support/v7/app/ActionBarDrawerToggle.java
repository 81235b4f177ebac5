// Stand-in for the Android support library's ActionBarDrawerToggle: the toolbar's navigation
// button opens the drawer when closed and closes it when open.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescRes;
    private final int closeDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDescRes, int closeDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescRes = openDescRes;
        this.closeDescRes = closeDescRes;
    }

    public void syncState() {
        // A fixed framework icon is used, while the library draws a hamburger that onDrawerSlide
        // turns into an arrow; onDrawerSlide is empty here.
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationContentDescription(
                drawerLayout.isDrawerOpen(GravityCompat.START) ? closeDescRes : openDescRes);
        // Unlike the library, which sets this in its constructor, clicks do nothing until
        // syncState runs.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        toolbar.setNavigationContentDescription(closeDescRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        toolbar.setNavigationContentDescription(openDescRes);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
