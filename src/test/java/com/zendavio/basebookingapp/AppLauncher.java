/*
 * Runs the app once under Robolectric with native graphics so a person can look at the result. It
 * starts StubServer, grants fine location, feeds one GPS fix and, if the link property is set,
 * turns the launch into a VIEW intent before building MainActivity. It then advances the main
 * looper for a while and prints the visible view tree, the map's markers and any showing dialog.
 * Finally it saves a PNG of the decor view. The server is started before the activity is built so
 * the app's first requests can reach it, and it is stopped at the end.
 */
package com.zendavio.basebookingapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.model.Marker;
import com.zendavio.basebookingapp.activities.MainActivity;
import com.zendavio.basebookingapp.fragments.MapFragment;
import com.zendavio.cocosoftrestapi.entities.MapElement;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The app's start for a person (not part of the test run): mvn -q test -Dtest=AppLauncher [-Dlink=zendavio://...]
 * Starts the stand-in server, plays the device (location permission, one GPS fix, an optional link), starts
 * MainActivity, lets it load, prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The port comes from the stub.port system property and defaults to 18765, the same port
        // AppTest uses.
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 18765));
        Application application = ApplicationProvider.getApplicationContext();
        // The permission is granted before the activity is built, so any checks made during setup
        // already see it.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1402);
        fix.setLongitude(11.5600);
        fix.setTime(System.currentTimeMillis());
        // The fix is stamped with the current time so it counts as fresh when the app reads the
        // last known location.
        shadowOf(locationManager).simulateLocation(fix);
        Intent intent = new Intent(application, MainActivity.class);
        String link = System.getProperty("link");
        if (link != null) {
            // Only with a link does the intent become a VIEW with the parsed URI, the way a tapped
            // link would open the app.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // There are 100 rounds of 100 ms of looper time plus 50 ms of real sleep. That is about 10
        // s of simulated time, while the real sleeps (about 5 s) let the request queue's threads
        // exchange data with the server.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        // The cast assumes main_content holds a MapFragment after loading and throws otherwise.
        MapFragment map = (MapFragment) ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_content);
        for (Marker marker : map.getGoogleMap().getMarkers()) {
            // A marker with no cluster item behind it is printed as a cluster.
            MapElement element = map.getMapElementRenderer().getClusterItem(marker);
            System.out.println("marker " + marker.getPosition() + (element == null ? " (cluster)"
                    : " " + element.getType() + " " + element.getName() + ", free cars: " + element.getNumberOfAvailableItems()));
        }
        // This is null when no dialog was ever created. Only a dialog that is still showing is
        // dumped, two spaces deeper.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        // The bitmap takes the laid-out decor size. With the configured 360x640 dp at xhdpi (2x),
        // that is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: target/screen.png)");
        server.stop();
    }

    /**
     * Prints one line per on-screen view with its class, id name, quoted text and on/off state,
     * then recurses into the children with two more spaces. A view that is not VISIBLE or has no
     * visible rectangle is skipped together with its whole subtree.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids that have no resource entry. The name is then
            // simply left off.
            try { s.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        if (v instanceof TextView) s.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof Checkable) s.append(((Checkable) v).isChecked() ? " [on]" : " [off]");
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
