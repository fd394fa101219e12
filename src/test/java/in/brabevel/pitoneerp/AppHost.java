package in.brabevel.pitoneerp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;


import erpstandin.ErpServer;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's host for the README's start command (not a test: surefire does not pick it up).
 * It starts the ERP stand-in on 127.0.0.1, launches the manifest's launcher activity under
 * Robolectric, lets its start-up delay pass and prints which screen the app opened.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Grants what Android grants this app at install: it targets SDK 28, so INTERNET, BLUETOOTH
     * and BLUETOOTH_ADMIN are normal permissions, and BLUETOOTH_CONNECT is split from BLUETOOTH
     * and granted with it.
     */
    public static void grantInstallPermissions() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    @Test
    public void start() throws Exception {
        ErpServer server = ErpServer.start(0, "stubs/erp-seed.json");
        try {
            System.out.println("ERP stand-in serving; register this URL in the app's server setting: " + server.url());
            grantInstallPermissions();
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(launcher, launch).setup();
            System.out.println("Launched " + launcher.getSimpleName());
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            String opened = next == null ? "nothing" : next.getComponent().getClassName();
            System.out.println("The app opened: " + opened.substring(opened.lastIndexOf('.') + 1));
        } finally {
            server.stop();
        }
    }
}
