/*
 * Base class for the app tests. Each test gets a fresh StubServer on port 18765 and empty Paper
 * storage, and startApp grants location, feeds a GPS fix, launches MainActivity with an optional
 * link and waits until the map shows markers. waitFor drives the main looper while Volley's
 * threads do the network work. googleMap reads the map back from the MapView. answerAfter can swap
 * in a request queue that reorders responses. After each test the server stops and the static
 * state the app keeps is reset, so the next test starts cold.
 */
package com.zendavio.basebookingapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.zendavio.basebookingapp.activities.AbstractWebserviceActivity;
import com.zendavio.basebookingapp.activities.MainActivity;
import com.zendavio.basebookingapp.fragments.MapFragment;
import com.zendavio.cocosoftrestapi.session.VolleySingleton;
import com.zendavio.cocosoftrestapi.tools.OkHttpStack;

import io.paperdb.Paper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Starts the stand-in server and the app as the launcher does; the device's part (location, a link) is played here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected StubServer server;
    protected Application application;
    /**
     * controller, activity and map are set by startApp, and each further call replaces them with
     * the new launch.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected MapFragment map;
    /**
     * Only answerAfter sets this queue. While it is null the app uses its own queue and stopServer
     * leaves that queue alone.
     */
    private RequestQueue queue;

    @Before
    public void startServer() {
        server = StubServer.start(18765);
        application = ApplicationProvider.getApplicationContext();
        // Paper must be initialised before its books can be destroyed. Clearing the default and
        // history books removes whatever an earlier test persisted.
        Paper.init(application);
        Paper.book().destroy();
        Paper.book("history").destroy();
    }

    @After
    public void stopServer() {
        server.stop();
        // the next test reads the shipped settings again, and gets the app's own request queue
        ReflectionHelpers.setStaticField(AbstractWebserviceActivity.class, "configurations", null);
        if (queue != null) {
            // The custom queue's threads are stopped before the singleton field is cleared, so no
            // old thread keeps delivering into the next test.
            queue.stop();
            ReflectionHelpers.setField(VolleySingleton.getInstance(), "mRequestQueue", null);
        }
    }

    /** Gives the app a request queue that delivers the answer to a request of the held kind only after one of the other. */
    protected void answerAfter(Class<?> held, Class<?> other) {
        // Single-element arrays let the anonymous delivery class change this state, because
        // captured locals must be effectively final.
        Runnable[] waiting = {null};
        boolean[] otherAnswered = {false};
        // Uses no cache and four network threads, so every request goes to the server.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new OkHttpStack()), 4,
                new ExecutorDelivery(new Handler(Looper.getMainLooper())) {
                    @Override
                    public synchronized void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
                        // Example: if the held response comes first, it is stored and not
                        // delivered. When the other kind arrives, that one is delivered and then
                        // the stored one runs. Once the other kind has answered, held responses
                        // pass straight through. If two held responses arrive early, only the last
                        // stored one is kept.
                        if (held.isInstance(request) && !otherAnswered[0]) {
                            waiting[0] = () -> super.postResponse(request, response, runnable);
                            return;
                        }
                        super.postResponse(request, response, runnable);
                        if (other.isInstance(request) && waiting[0] != null) {
                            waiting[0].run();
                        }
                        otherAnswered[0] |= other.isInstance(request);
                    }
                });
        queue.start();
        // Replaces the singleton's private queue so the app's requests use this one. It must be
        // called before startApp.
        ReflectionHelpers.setField(VolleySingleton.getInstance(), "mRequestQueue", queue);
    }

    /** Grants location, gives a GPS fix at Munich's main station, starts the app with a link or none, lets it load. */
    protected MainActivity startApp(String link) {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1402);
        fix.setLongitude(11.5600);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Intent intent = new Intent(application, MainActivity.class);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        // setup takes the activity through create, start and resume to visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The fragment may be attached only after pending looper work has run, so the test waits
        // for it before reading it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) != null);
        map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Markers only appear once the map data has loaded. If none arrive within 10 s, the test
        // fails here.
        waitFor(() -> !googleMap().getMarkers().isEmpty());
        return activity;
    }

    /** Runs the main looper until the condition holds, while the request queue's threads talk to the server. */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of real time. Each round runs the queued main-looper work, then
        // sleeps 20 ms so network threads can post their responses.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs work posted after the condition became true, even when it held from
        // the start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }

    protected GoogleMap googleMap() {
        // The result is non-null only if the callback ran before getMapAsync returned. Callers use
        // it as if it always does.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap ready) {
                googleMap[0] = ready;
            }
        });
        return googleMap[0];
    }

    protected boolean shown(int id) {
        // Only the view's own visibility flag is checked, not its parents'. An id missing from the
        // layout throws a NullPointerException.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
