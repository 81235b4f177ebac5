/*
 * Drives the dashboard drawer, the promo-link screen, SettingActivity's ad paths and
 * MoreAppsAdapter through Robolectric. Results are read from started intents, shown dialogs,
 * preference keys written through AppUtils, and the log lines ShadowLog keeps. Tests seed the keys
 * that steer a screen before the call they test, sometimes between calls on one open screen. setUp
 * and tearDown wrap every test in TestSupport's task mode. The helpers at the end hold the
 * repeated steps and turn counters and log lines into short strings or counts.
 */
package com.alnerel.photovideohide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerel.photovideohide1.adapter.MoreAppsAdapter;
import com.alnerel.photovideohide1.drawable.ImageDrawable;
import com.alnerel.photovideohide1.z.AppUtils;
import com.android.objects.MoreAppData;
import com.hidegallery.R;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The drawer's links, the promo-link screen, the ad chains on the stand-ins and the more-apps list. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAdsJobsTest {

    /**
     * The chain helpers record children by class, so the expected lists are built from these two
     * AdView classes and the StartApp Banner.
     */
    private static final Class<?> ADMOB = com.google.android.gms.ads.AdView.class;
    private static final Class<?> FACEBOOK = com.facebook.ads.AdView.class;
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.example.promo";

    private final Context app = TestSupport.app();

    @Before
    public void setUp() {
        // Paired with resetTasks in tearDown, so the task mode set here ends with each test.
        TestSupport.runTasksInline();
        TestSupport.grantStorage();
    }

    @After
    public void tearDown() {
        TestSupport.resetTasks();
    }

    // ---- 1. drawer

    @Test
    public void drawerOpensAboutUsAndSendsStoreAndShareIntentsOrTheConnectionDialog() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        Toolbar toolbar = dash.findViewById(R.id.toolbar);
        DrawerLayout drawer = dash.findViewById(R.id.drawer_layout);
        assertEquals(dash.getString(R.string.title_dashboard), String.valueOf(toolbar.getTitle()));

        // The navigation icon has no id, so it is found by its content description, the same way
        // clickDrawerItem finds it.
        click(toolbar, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        click(dash.findViewById(R.id.nav_view), dash.getString(R.string.title_about_us), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // About us is started for a result with request code 108, and the built screen's version
        // line comes from lbl_version filled with "1.0".
        Intent about = assertOpened(dash, AboutUSActivity.class, 108);
        AboutUSActivity aboutScreen = Robolectric.buildActivity(AboutUSActivity.class, about).setup().get();
        assertEquals(app.getString(R.string.app_name), text(aboutScreen, R.id.txt_app_name));
        assertEquals(app.getString(R.string.lbl_version, "1.0"), text(aboutScreen, R.id.txt_version));

        clickDrawerItem(dash, app.getString(R.string.lbl_more_from_us));
        Intent store = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://search"));
        clickDrawerItem(dash, app.getString(R.string.lbl_tell_a_friend));
        Intent chooser = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text has to carry this app's own package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + app.getPackageName()));

        // From here each drawer link must show the connection dialog and start nothing.
        // assertNotSame makes each click prove it showed a new dialog, not the one left from the
        // previous round.
        TestSupport.networkOff();
        for (int item : new int[]{R.string.lbl_more_from_us, R.string.lbl_tell_a_friend}) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            clickDrawerItem(dash, app.getString(item));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(before, dialog);
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.title_connection), String.valueOf(shadowOf(dialog).getTitle()));
            assertNull(TestSupport.nextStarted());
        }
    }

    @Test
    public void drawerChangeItemFollowsTheLockTypeAndSettingsOpensSettings() {
        // Lock type 1 is the pattern lock, so the change item has the lbl_change_pattern title and
        // opens SetPatternActivity in change mode (is_set_pattern false).
        AppUtils.putInt(app, "valid_locktype", 1);
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        clickDrawerItem(dash, app.getString(R.string.lbl_change_pattern));
        assertFalse(assertOpened(dash, SetPatternActivity.class, 108).getBooleanExtra("is_set_pattern", true));
        clickDrawerItem(dash, app.getString(R.string.title__settings));
        // Settings is started with request code 4, not the 108 the lock screens use.
        assertOpened(dash, SettingActivity.class, 4);
        assertFalse(((DrawerLayout) dash.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    // ---- 2. promo link screen

    @Test
    public void storeLinkOfAnAppNotInstalledOpensItsStorePageAndRecordsTheNotification() {
        MyAlertDialogActivity screen = alert(STORE_LINK, true);
        Intent store = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.promo", store.getDataString());
        assertTrue(screen.isFinishing());
        assertEquals(1, AppUtils.getInt(app, "notification_open", -1));
    }

    @Test
    public void promoLinkOpensAnInstalledAppOtherUrlsAsViewsAndNoUrlJustCloses() {
        ComponentName launcher = new ComponentName("com.example.promo", "com.example.promo.Main");
        // A launcher activity registered for the package makes it count as installed, so the same
        // link now launches the app instead of the store.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        alert(STORE_LINK, false);
        assertEquals(launcher, TestSupport.nextStarted().getComponent());

        // A non-store link and a store link without an id are both passed through unchanged as
        // ACTION_VIEW.
        for (String url : new String[]{"https://example.com/promo", "https://play.google.com/store/apps"}) {
            alert(url, false);
            Intent view = TestSupport.nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }

        // Without notify_open the screen writes 0 over this 1, even when there is no URL to open.
        AppUtils.putInt(app, "notification_open", 1);
        MyAlertDialogActivity empty = alert(null, false);
        assertTrue(empty.isFinishing());
        assertNull(TestSupport.nextStarted());
        assertEquals(0, AppUtils.getInt(app, "notification_open", -1));
    }

    // ---- 3. ads on the stand-ins

    @Test
    public void bannerFollowsItsChainToStartAppAndTheContainerEndsHidden() {
        // With no add_data and no google_banner_id stored, the chain tries ADMOB twice, then
        // FACEBOOK, then the Banner. Each of them fails here.
        assertEquals(Arrays.asList(ADMOB, ADMOB, FACEBOOK, Banner.class), bannerChain(null, null));
    }

    @Test
    public void bannerChainFollowsAddDataAndTheBannerIds() {
        // add_data 2 starts with FACEBOOK and falls back to ADMOB, while add_data 5 goes to the
        // Banner alone.
        assertEquals(Arrays.asList(FACEBOOK, FACEBOOK, ADMOB, Banner.class), bannerChain(2, null));
        assertEquals(Arrays.asList(Banner.class), bannerChain(5, null));
        // without an AdMob banner id: 4 goes straight to StartApp, 3 skips AdMob after Facebook
        assertEquals(Arrays.asList(Banner.class), bannerChain(4, ""));
        assertEquals(Arrays.asList(FACEBOOK, FACEBOOK, Banner.class), bannerChain(3, ""));
    }

    @Test
    public void failedNativeAdFallsBackToTheBanner() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        LinearLayout container = screen.findViewById(R.id.adLayout);
        List<Class<?>> shown = record(container);
        screen.loadNativeAd();
        // Nothing is added during the call itself; the chain runs only once the looper is idled.
        assertTrue(shown.isEmpty());
        TestSupport.idle();
        // From the native slot, ADMOB is tried once, not twice as in bannerChain's default chain.
        assertEquals(Arrays.asList(ADMOB, FACEBOOK, Banner.class), shown);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void startActivityWithAdOpensTheScreenPastAnUnloadedDirectAdWithNetworkOnAndOff() {
        // The counter starts at 0 and the position is 1, so the first click reaches the position
        // and asks for a direct ad. None is loaded, so the screen still opens.
        AppUtils.putBoolean(app, "direct_add", true);
        AppUtils.putInt(app, "direct_position", 1);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View lockTypeRow = screen.findViewById(R.id.changePasswordType);
        lockTypeRow.performClick();
        assertOpened(screen, LockTypeActivity.class, 108);
        assertEquals(1, count("direct_counter"));
        assertEquals(1, directAdsAsked());

        // With the network off, the second click opens the screen without counting or asking, so
        // both numbers stay at 1.
        TestSupport.networkOff();
        lockTypeRow.performClick();
        assertOpened(screen, LockTypeActivity.class, 108);
        assertEquals(1, count("direct_counter"));
        assertEquals(1, directAdsAsked());
    }

    @Test
    public void directAdIsAskedOnlyWhenEnabledCountedToItsPositionAndPastTheInterval() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A baseline: the direct_add-off and position-0 calls below must leave it unchanged.
        int counted = count("direct_counter");
        Intent lockType = new Intent(screen, LockTypeActivity.class);
        // direct_add off, then on with position 0: opened at once, nothing counted
        screen.startActivityWithAd(screen, lockType, 108);
        assertOpened(screen, LockTypeActivity.class, 108);
        AppUtils.putBoolean(app, "direct_add", true);
        AppUtils.putInt(app, "direct_position", 0);
        screen.startActivityWithAd(screen, lockType, 108);
        assertOpened(screen, LockTypeActivity.class, 108);
        assertEquals(counted, count("direct_counter"));

        // Reset to 0 with position 2. The first call counts to 1 and does not ask. The second
        // reaches 2 and asks. The third counts to 3, but a load time of now keeps it inside the
        // interval. So the cumulative log counts are [0, 1, 1].
        AppUtils.putInt(app, "direct_counter", 0);
        AppUtils.putInt(app, "direct_position", 2);
        int[] asked = new int[3];
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                AppUtils.putLong(app, "previous_load_add_timemills", System.currentTimeMillis());
            }
            screen.startActivityWithAd(screen, lockType, 108);
            assertOpened(screen, LockTypeActivity.class, 108);
            asked[i] = directAdsAsked();
        }
        assertEquals("[0, 1, 1]", Arrays.toString(asked));
        assertEquals(3, count("direct_counter"));

        // With ads_enabled false the screen still opens and the counter stays at 3.
        AppUtils.putBoolean(app, "ads_enabled", false);
        screen.startActivityWithAd(screen, lockType, 108);
        assertOpened(screen, LockTypeActivity.class, 108);
        assertEquals(3, count("direct_counter"));
    }

    @Test
    public void processPendingAdPicksFullScreenOrDirectCountingByDirectAddAndPosition() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Read as "ad_counter change, direct_counter change". With the network on, position 0
        // counts ad_counter whatever direct_add is, and position 5 counts direct_counter only
        // while direct_add is off. With the network off nothing is counted.
        assertEquals("0,1", pending(screen, false, 5));
        assertEquals("1,0", pending(screen, false, 0));
        assertEquals("1,0", pending(screen, true, 0));
        assertEquals("0,0", pending(screen, true, 5));
        TestSupport.networkOff();
        assertEquals("0,0", pending(screen, false, 0));
        assertEquals("0,0", pending(screen, false, 5));
    }

    @Test
    public void failedInterstitialWalksItsChainToStartApp() {
        AppUtils.putInt(app, "direct_position", 1);
        // Only create() runs first, so the progress dialog can be checked as showing before the
        // later lifecycle steps dismiss it.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).create();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        controller.start().resume().visible();
        assertFalse(progress.isShowing());
        // google_direct_ad_error 1, facebook_direct_ad_error 0 and previous_load_add_data true.
        // The chain then ends with one StartApp failure event.
        assertEquals("1,0,true", interstitialErrors());
        assertEquals(1, events("Start App | Interstitial Failed To ReceiveAd"));
    }

    @Test
    public void interstitialChainFollowsAddData() {
        // The expected interstitialErrors results for add_data 1, 2 and 3. The error counters are
        // reset each round but the log is not, so the StartApp failure count grows by one per
        // round and equals add_data.
        String[] expected = {"2,0,true", "0,2,false", "0,1,false"};
        for (int addData = 1; addData <= 3; addData++) {
            AppUtils.putInt(app, "google_direct_ad_error", 0);
            AppUtils.putInt(app, "facebook_direct_ad_error", 0);
            AppUtils.putInt(app, "add_data", addData);
            AppUtils.putInt(app, "direct_position", 1);
            Robolectric.buildActivity(SettingActivity.class).setup();
            assertEquals("add_data " + addData, expected[addData - 1], interstitialErrors());
            assertEquals(addData, events("Start App | Interstitial Failed To ReceiveAd"));
        }
    }

    @Test
    public void rewardedVideoIsTriedOnlyADayAfterTheLastUserUpdate() {
        assertEquals(1, days("01-03-2020", "02-03-2020"));
        TimeZone zone = TimeZone.getDefault();
        try {
            // In this zone the second pair spans the spring clock change, a 23-hour local day. The
            // count is still 1 because getDayDifference parses in UTC.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            assertEquals(1, days("29-03-2020", "30-03-2020"));
        } finally {
            TimeZone.setDefault(zone);
        }

        // add_data 5, with the StartApp full-screen ad off and a last update long past, makes the
        // screen try a rewarded video. That fails and is followed by the StartApp interstitial.
        AppUtils.putInt(app, "add_data", 5);
        AppUtils.putBoolean(app, "startapp_fullscreen", false);
        AppUtils.putInt(app, "direct_position", 1);
        AppUtils.putString(app, "last_user_update_data", "01-03-2020");
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals(1, events("Rewarded Failed To ReceiveAd"));
        assertEquals(1, events("Start App | Interstitial Failed To ReceiveAd"));

        // With today stored, the day difference is 0, so a second screen tries neither ad and both
        // counts stay at 1.
        AppUtils.putString(app, "last_user_update_data", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals(1, events("Rewarded Failed To ReceiveAd"));
        assertEquals(1, events("Start App | Interstitial Failed To ReceiveAd"));
    }

    // ---- 4. more apps list

    @Test
    public void moreAppsRowsLoadTheirIconsAndReportTaps() throws Exception {
        Activity host = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        File icon = new File(host.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            // A real PNG in the cache folder gives the first row an icon that decodes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int closedPort;
        // Binding port 0 takes a free loopback port, and closing the socket leaves nothing
        // listening there, so the second row's download is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        MoreAppsAdapter adapter = new MoreAppsAdapter(host);
        List<String> taps = new ArrayList<>();
        // Records the position and whether the reported view is the row's lay_more_apps layout.
        adapter.setListener((position, v) -> taps.add(position + ":" + (v.getId() == R.id.lay_more_apps)));
        RecyclerView list = new RecyclerView(host);
        list.setAdapter(adapter);
        adapter.setApps(new ArrayList<>(Arrays.asList(
                moreApp("file://" + icon.getAbsolutePath()), moreApp("http://127.0.0.1:" + closedPort + "/icon.png"))));
        // Idling lets both icon loads end before the rows are inspected.
        TestSupport.idle();

        assertEquals(2, list.getChildCount());
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.img_more_apps)).getDrawable() instanceof ImageDrawable);
        ImageView failed = list.getChildAt(1).findViewById(R.id.img_more_apps);
        // A failed load shows app_install_default, and either outcome hides the row's progress
        // bar.
        assertEquals(R.drawable.app_install_default, shadowOf(failed.getDrawable()).getCreatedFromResId());
        for (int row = 0; row < 2; row++) {
            assertEquals(View.GONE, list.getChildAt(row).findViewById(R.id.progress_bar_more_apps).getVisibility());
        }
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("1:true"), taps);
    }

    // ---- steps

    private static void click(View root, CharSequence text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, flags);
        // Exactly one match is required, so a missing or ambiguous label fails with the label as
        // the message.
        assertEquals(String.valueOf(text), 1, found.size());
        found.get(0).performClick();
    }

    private static void clickDrawerItem(DashBoardActivity dash, String title) {
        Toolbar toolbar = dash.findViewById(R.id.toolbar);
        // The drawer closes after every pick, so it is opened again before each item is looked up.
        click(toolbar, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(dash.findViewById(R.id.nav_view), title, View.FIND_VIEWS_WITH_TEXT);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent assertOpened(Activity from, Class<?> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Also checks that the next start TestSupport.nextStarted reports is this same screen.
        assertEquals(started.intent.getComponent(), TestSupport.nextStarted().getComponent());
        return started.intent;
    }

    private MyAlertDialogActivity alert(String url, boolean notified) {
        Intent intent = new Intent(app, MyAlertDialogActivity.class).putExtra("title", "Promo");
        // A null url leaves out app_url, which the screen treats as nothing to open.
        if (url != null) {
            intent.putExtra("app_url", url);
        }
        if (notified) {
            intent.putExtra("notify_open", true);
        }
        return Robolectric.buildActivity(MyAlertDialogActivity.class, intent).setup().get();
    }

    /** The classes of the container's children, then of each child added later. */
    private static List<Class<?>> record(ViewGroup container) {
        List<Class<?>> shown = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            shown.add(container.getChildAt(i).getClass());
        }
        // Removals are ignored, so views that are added and later taken out stay in the list.
        // bannerChain relies on this because the container ends empty.
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child.getClass());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return shown;
    }

    /** The banners a screen shows until the chain ends (add_data, google_banner_id set when not null). */
    private List<Class<?>> bannerChain(Integer addData, String googleBannerId) {
        if (addData != null) {
            AppUtils.putInt(app, "add_data", addData);
        }
        if (googleBannerId != null) {
            AppUtils.putString(app, "google_banner_id", googleBannerId);
        }
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).create();
        LinearLayout container = controller.get().findViewById(R.id.adLayout);
        // The container is visible after create() and must be hidden and empty once the chain has
        // ended within the later lifecycle calls.
        assertEquals(View.VISIBLE, container.getVisibility());
        List<Class<?>> shown = record(container);
        controller.start().resume().visible();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        return shown;
    }

    private int count(String key) {
        // A key that was never written counts as 0.
        return AppUtils.getInt(app, key, 0);
    }

    /** Changes of ad_counter and direct_counter made by one processPendingAd. */
    private String pending(AdBaseActivity screen, boolean directAdd, int position) {
        AppUtils.putBoolean(app, "direct_add", directAdd);
        AppUtils.putInt(app, "direct_position", position);
        int full = count("ad_counter");
        int direct = count("direct_counter");
        screen.processPendingAd();
        // For example, "0,1" means only direct_counter went up, by one.
        return (count("ad_counter") - full) + "," + (count("direct_counter") - direct);
    }

    private String interstitialErrors() {
        // Read as "google_direct_ad_error,facebook_direct_ad_error,previous_load_add_data", such
        // as "1,0,true".
        return count("google_direct_ad_error") + "," + count("facebook_direct_ad_error") + ","
                + AppUtils.getBoolean(app, "previous_load_add_data", false);
    }

    private static int days(String from, String to) {
        // Both strings are reordered from dd-MM-yyyy to yyyy-MM-dd before the UTC day count.
        return AppUtils.getDayDifference(AppUtils.convertDateFormat(from, "dd-MM-yyyy", "yyyy-MM-dd"),
                AppUtils.convertDateFormat(to, "dd-MM-yyyy", "yyyy-MM-dd"));
    }

    /** Analytics events (written to the log) whose label ends with this text. */
    private static int events(String label) {
        int n = 0;
        // ShadowLog keeps every line written during the test, so the result is a running total
        // across all screens built so far.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) {
            if (item.msg.endsWith(label)) {
                n++;
            }
        }
        return n;
    }

    /** MyApplication.showDirectAd calls made while no direct ad was loaded. */
    private static int directAdsAsked() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyApplication")) {
            // Only this exact message counts, and the count grows across the whole test.
            if (item.msg.equals("showDirectAd: none loaded")) {
                n++;
            }
        }
        return n;
    }

    private static MoreAppData moreApp(String iconUrl) {
        MoreAppData data = new MoreAppData();
        // Only the icon URL is set; every other field keeps its default.
        data.app_icon_url = iconUrl;
        return data;
    }
}
