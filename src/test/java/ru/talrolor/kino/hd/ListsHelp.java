/*
 * Static helpers for the list screens' Robolectric tests, plus Link, a local TCP relay that lets a
 * test take the site offline and bring it back. The view helpers idle the main looper before
 * looking, so layout and posted work have run, and shown and covers fail through JUnit assertions
 * instead of returning false. Link rewrites the app's domain preference in its constructor, so it
 * must be built before the screen that reads the domain. After that, up() opens the relay and
 * close() ends its accept thread.
 */
package ru.talrolor.kino.hd;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the list screens' tests share: the text of a shown snackbar, a row's link, and a link to the site that can be down. */
public class ListsHelp {
    /** The text of the snackbar shown over the activity, or "". */
    public static String snack(Activity a) {
        // Looks the snackbar's text view up in the whole decor view. Null means no snackbar is
        // shown, which gives the empty string.
        View v = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** Row n of the list as the screen lays it out: fails while the list has no height to show it. */
    public static View shown(ListView list, int n) {
        shadowOf(Looper.getMainLooper()).idle();
        // The list needs more than n children and a non-zero height for row n, so a list laid out
        // with no room fails here instead of handing back an invisible row.
        assertTrue("row " + n + " on screen", list.getChildCount() > n && list.getChildAt(n).isShown() && list.getChildAt(n).getHeight() > 0);
        return list.getChildAt(n);
    }

    /** The panel is shown over the list's rows: opaque, over all of the list, and a tap on the first row reaches no row. */
    public static void covers(Activity a, View panel, ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("panel shown and opaque", panel.isShown() && panel.getBackground() != null
                && panel.getBackground().getOpacity() == PixelFormat.OPAQUE);
        int[] p = new int[2], l = new int[2];
        panel.getLocationInWindow(p);
        list.getLocationInWindow(l);
        // The panel's rectangle, in window coordinates, must contain the list's on all four sides.
        assertTrue("panel over the list", p[0] <= l[0] && p[1] <= l[1]
                && p[0] + panel.getWidth() >= l[0] + list.getWidth() && p[1] + panel.getHeight() >= l[1] + list.getHeight());
        View row = list.getChildAt(0);
        // Centre of the first row in window coordinates. The list needs at least one child row, or
        // getChildAt(0) is null.
        float x = l[0] + row.getLeft() + row.getWidth() / 2f, y = l[1] + row.getTop() + row.getHeight() / 2f;
        View window = a.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Down and up, 50 ms apart, are sent through the decor view, so whichever view is on top
        // at that point receives the tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time lets any click handling the list posts run before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("a row opened", shadowOf(a).getNextStartedActivity());
    }

    /** Taps row n of the list and returns the "uri" of the screen it opens. */
    public static String open(Activity a, ListView list, int n) {
        // If the tapped row starts nothing, getNextStartedActivity returns null and the next line
        // throws.
        list.performItemClick(null, n, n);
        return shadowOf(a).getNextStartedActivity().getStringExtra("uri");
    }

    /** The main site through a local port that refuses connections until up() is called. */
    public static class Link {
        private final ServerSocket server;
        /**
         * Written by the test thread in up() and read by the accept thread, hence volatile.
         */
        private volatile boolean up;

        public Link() throws Exception {
            String address = System.getProperty("standin.address", "127.0.0.1");
            // Port 0 picks a free port. The bind address comes from the standin.address system
            // property and defaults to loopback.
            server = new ServerSocket(0, 50, InetAddress.getByName(address));
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("domain", "http://kinokong.cc:" + server.getLocalPort()).commit();
            new Thread(() -> {
                try {
                    // The loop ends only when accept throws, which close() causes by closing the
                    // server socket.
                    while (true) {
                        Socket in = server.accept();
                        // While down, each connection is accepted and closed at once, so the
                        // client sees it dropped.
                        if (!up) { in.close(); continue; }
                        // Once up, each connection is relayed to port 80 on the same address, with
                        // one copying thread per direction.
                        Socket out = new Socket(address, 80);
                        pipe(in.getInputStream(), out.getOutputStream());
                        pipe(out.getInputStream(), in.getOutputStream());
                    }
                } catch (Exception closed) { }
            }).start();
        }

        public void up() { up = true; }

        public void close() throws Exception { server.close(); }

        private static void pipe(InputStream from, OutputStream to) {
            new Thread(() -> {
                try {
                    byte[] buf = new byte[8192];
                    // Copies until read reports end of stream, then closes the destination so the
                    // other side sees the end too. Any I/O error just ends the thread.
                    for (int n; (n = from.read(buf)) > 0; ) to.write(buf, 0, n);
                    to.close();
                } catch (Exception ignored) { }
            }).start();
        }
    }
}
