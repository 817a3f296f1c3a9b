/*
 * Checks the system helpers the game calls for device facts, device and network checks, clipboard
 * access, Lua error parsing, and app store, restart and exit actions. Each fact is first set
 * through a Robolectric shadow or a system setting, then read back through CommonUtils. Some calls
 * post their work to the main looper, so those tests idle it before asserting. The last test ends
 * the process through shadowed calls, and ShadowProcess records each kill so the test can check
 * for it.
 */
package com.minelor.enginenew.utils.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.minelor.woman.B1GameActivity;
import com.t4f.device.UniqueId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    private B1GameActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(B1GameActivity.class).setup().get();
    }

    /**
     * Adds a package with the given name to the shadow package manager, so the installed-app and
     * Google API checks can see it.
     */
    private static void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(B1GameActivity.gameActivity.getPackageManager()).installPackage(info);
    }

    /**
     * Builds a NetworkInfo of the given type whose state is CONNECTED or DISCONNECTED, matching
     * the flag.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    @Test
    public void deviceInfoComesFromTheDevice() {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Sizes are set in bytes: 4096 << 20 is 4 GiB and 1536 << 20 is 1.5 GiB, which the helpers
        // report as 4096 and 1536, in MiB.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1536L << 20;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowBuild.setModel("Pixel 9");
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // Sets the installer of the game package, which getInstallerName returns unchanged.
        game.getPackageManager().setInstallerPackageName(game.getPackageName(), "com.android.vending");

        assertEquals("0.8.3", CommonUtils.getAppVersion());
        assertEquals("Europe/Berlin", CommonUtils.getTimeZone());
        // The UDID is the same value UniqueId computes for the activity: 32 uppercase hex digits.
        assertEquals(new UniqueId().getUniqueID(game), CommonUtils.getUDID());
        assertTrue(CommonUtils.getUDID().matches("[0-9A-F]{32}"));
        assertEquals("a1b2c3", CommonUtils.getAndroidID());
        // getADID returns 36 hex digits and dashes, and the same value on a second call.
        String adid = CommonUtils.getADID();
        assertTrue(adid.matches("[0-9a-f-]{36}"));
        assertEquals(adid, CommonUtils.getADID());
        // The device id is 15 digits that start with 35.
        assertTrue(CommonUtils.getDeviceID().matches("35[0-9]{13}"));
        // The colons of the MAC address are turned into dashes.
        assertEquals("aa-bb-cc-dd-ee-ff", CommonUtils.getMacAddress());
        assertEquals("tp3gp2", CommonUtils.getGameName());
        assertEquals("en_US", CommonUtils.getDeviceLanguage());
        assertEquals(4096, CommonUtils.getAndroidDeviceMem());
        assertEquals(1536, CommonUtils.getAndroidDeviceAvailMem());
        assertEquals("com.selritec.tp3gp2", CommonUtils.getBundleIdentifier());
        assertEquals("Pixel 9", CommonUtils.getDeviceVersion());
        assertEquals(android.os.Build.VERSION.RELEASE, CommonUtils.getOSVersion());
        assertEquals("com.android.vending", CommonUtils.getInstallerName());
        float ydpi = game.getResources().getDisplayMetrics().ydpi;
        // The drag distance is 6 × ydpi / 132, truncated; at 160 dpi that is (int) 7.27 = 7
        // pixels.
        assertEquals((int) (6.0f * ydpi / 132.0f), CommonUtils.getDragPixes());
    }

    @Test
    public void deviceChecks() {
        // A build tagged test-keys counts as rooted (1), while release-keys gives 0.
        ShadowBuild.setTags("release-keys");
        assertEquals(0, CommonUtils.isRootedDevice());
        ShadowBuild.setTags("test-keys");
        assertEquals(1, CommonUtils.isRootedDevice());

        // isQEmuEnvDetected depends on the chip maker set in the build: the first value here gives
        // 0 and the second gives 1.
        ShadowBuild.setSystemOnChipManufacturer("Qualcomm");
        assertEquals(0, CommonUtils.isQEmuEnvDetected());
        ShadowBuild.setSystemOnChipManufacturer("Intel");
        assertEquals(1, CommonUtils.isQEmuEnvDetected());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network gives 1 for wifi, 0 for mobile and -1 when there is none.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        assertEquals(1, CommonUtils.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals(0, CommonUtils.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, CommonUtils.getNetworkType());

        // The active network is still null here; both checks answer from the per-type info and
        // return 1 only once wifi is connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        assertEquals(0, CommonUtils.isReachableWifi());
        assertEquals(0, CommonUtils.isNetConnected());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        assertEquals(1, CommonUtils.isReachableWifi());
        assertEquals(1, CommonUtils.isNetConnected());

        // Both checks turn true once the com.google.android.gms package is installed.
        assertFalse(CommonUtils.CheckGoogleApiAvailable());
        assertFalse(CommonUtils.isAppInstalled("com.google.android.gms"));
        installPackage("com.google.android.gms");
        assertTrue(CommonUtils.CheckGoogleApiAvailable());
        assertTrue(CommonUtils.isAppInstalled("com.google.android.gms"));

        // Of the names tried, only "PickPhoto" is supported; null gives false rather than an
        // exception.
        assertTrue(CommonUtils.IsSupport("PickPhoto"));
        assertFalse(CommonUtils.IsSupport("Other"));
        assertFalse(CommonUtils.IsSupport(null));
    }

    @Test
    public void clipboardCopyAndRead() {
        // An empty clipboard reads as an empty string.
        assertEquals("", CommonUtils.getCopyStringToPastBoard());
        CommonUtils.CopyStringToPastBoard("invite code 42");
        // The copied text can only be read back after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("invite code 42", CommonUtils.getCopyStringToPastBoard());

        SpannableString styled = new SpannableString("bold code");
        // Text from another app that carries a bold span comes back as its plain characters.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        ((ClipboardManager) B1GameActivity.gameActivity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("another app", styled));
        assertEquals("bold code", CommonUtils.getCopyStringToPastBoard());
    }

    @Test
    public void luaErrorParsing() {
        // The tag is the file name after the last slash, and the line number is the one that
        // follows the colon; with no "file:line" part, the defaults are "Throwable" and "0".
        CommonUtils.ExceptionTag tag = CommonUtils.extraTag("scripts/ui/login.lua:57: attempt to index nil");
        assertEquals("login.lua", tag.tag);
        assertEquals("57", tag.lineNum);
        tag = CommonUtils.extraTag("no file here");
        assertEquals("Throwable", tag.tag);
        assertEquals("0", tag.lineNum);
        // extraException keeps the message but drops the folder part of the path.
        assertEquals("login.lua:57: boom", CommonUtils.extraException("scripts/ui/login.lua:57: boom"));
        assertEquals("plain", CommonUtils.extraException("plain"));
    }

    /**
     * Registers a handler for a VIEW intent on the uri, so the app store calls can start it while
     * checkActivities is on.
     */
    private static Intent handledBy(String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = "Viewer";
        shadowOf(B1GameActivity.gameActivity.getPackageManager()).addResolveInfoForIntent(intent, handler);
        return intent;
    }

    @Test
    public void appControl() {
        // With this on, starting an activity that no handler resolves throws instead of being
        // recorded.
        shadowOf(game.getApplication()).checkActivities(true);
        Intent web = handledBy("http://play.google.com/store/apps/details?id=com.selritec.tp3gp2", "browser");
        CommonUtils.GoToAppStore();
        assertEquals(web.getData(), shadowOf(game.getApplication()).getNextStartedActivity().getData());
        // Once a market handler is registered, GoToAppStore opens the market uri instead of the
        // web page, while GoToGoogleAppStore still opens the web page.
        Intent market = handledBy("market://details?id=com.selritec.tp3gp2", "com.android.vending");
        CommonUtils.GoToAppStore();
        assertEquals(market.getData(), shadowOf(game.getApplication()).getNextStartedActivity().getData());
        CommonUtils.GoToGoogleAppStore();
        assertEquals(web.getData(), shadowOf(game.getApplication()).getNextStartedActivity().getData());

        // Restart schedules an RTC alarm, finishes the activity and kills the process.
        CommonUtils.RestartApp();
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.RTC, shadowOf(alarms).getNextScheduledAlarm().getType());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // A second activity is built here, and ExitGame finishes it once the main looper runs.
        B1GameActivity second = Robolectric.buildActivity(B1GameActivity.class).setup().get();
        CommonUtils.ExitGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        // The kill recorded by RestartApp is cleared, so this check sees only the kill from
        // killSelf.
        ShadowProcess.clearKilledProcesses();
        CommonUtils.killSelf();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
