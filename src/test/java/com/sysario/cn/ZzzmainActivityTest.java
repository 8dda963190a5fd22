/*
 * Drives the main screen under Robolectric through its start button, the coin callbacks, the daily
 * charge and the back key, using the offer-wall stub, whose balance the tests set by reflection.
 * The helpers idle the looper and return the dialog only if it is still showing. They detect the
 * offer wall by the stub's log line and check that the game activity was started and the screen is
 * finishing. One test serves the remote switch from a loopback HTTP server reached through JVM
 * proxy properties, which tearDown clears and stops afterwards.
 */
package com.sysario.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;
import cn.waps.AppConnect;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZzzmainActivityTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // The proxy properties are JVM-wide, so they are cleared after every test; otherwise later
        // tests would send their requests to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // JUnit makes a new instance per test, so server is non-null only in the daily-charge
        // test.
        if (server != null) {
            server.stop(0);
        }
    }

    private static void assertOpenedGame(ZzzmainActivity activity) {
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is kept after it is dismissed, so isShowing is checked as well, and
        // null is how the tests assert that a dialog closed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean offerWallOpened() {
        // The stub opens no screen for the offer wall, so its log line is the only sign that the
        // offer wall was requested.
        return ShadowLog.getLogsForTag("AppConnect").stream()
                .anyMatch(log -> log.msg.contains("offer wall"));
    }

    /** The stand-in's balance; the tests alone may set it, as the offer wall would. */
    private static Field coins() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the stub's private field is renamed,
        // which fails every test that sets coins.
        Field points = AppConnect.class.getDeclaredField("points");
        points.setAccessible(true);
        return points;
    }

    @Test
    public void startOfflineOpensGame() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the screen treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        ZzzmainActivity activity = Robolectric.buildActivity(ZzzmainActivity.class).setup().get();
        // When offline, one click opens the game directly, with no coin check and no dialog.
        activity.findViewById(R.id.main2).performClick();
        assertOpenedGame(activity);
    }

    @Test
    public void startOnlineUnder100CoinsAsksForActivation() {
        // Robolectric reports a connected network by default, so this click reaches the coin check
        // with the stub's balance of 0.
        ZzzmainActivity activity = Robolectric.buildActivity(ZzzmainActivity.class).setup().get();
        activity.findViewById(R.id.main2).performClick();
        AlertDialog dialog = shownDialog();
        assertEquals("[请先激活游戏]", shadowOf(dialog).getTitle().toString());
        assertFalse(activity.isFinishing());

        // The positive button closes the prompt and opens the offer wall instead of the game.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shownDialog());
        assertTrue(offerWallOpened());
        // No remote switch (the config URL is unreachable here): nothing is charged.
        assertNull(activity.getSharedPreferences("score", 0).getString("LastTime", null));
    }

    @Test
    public void coinBalanceDecidesWhatShows() {
        ZzzmainActivity activity = Robolectric.buildActivity(ZzzmainActivity.class).setup().get();
        // At 0 coins, and on a failed update, no dialog is shown.
        activity.getUpdatePoints("金币", 0);
        activity.getUpdatePointsFailed("error");
        assertNull(shownDialog());

        // Worked number: 40 coins leaves 100 - 40 = 60 still needed, which is the figure in the
        // expected message.
        activity.getUpdatePoints("金币", 40);
        AlertDialog dialog = shownDialog();
        assertEquals("您已经获得40金币,您还需要获得60金币,继续加油!", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shownDialog());
        assertTrue(offerWallOpened());

        // Exactly 100 opens the game, so the gate includes its limit.
        activity.getUpdatePoints("金币", 100);
        assertOpenedGame(activity);
    }

    @Test
    public void dailyChargeSpendsSevenCoinsADayWhenSwitchedOpen() throws Exception {
        // The remote switch answers "open" on loopback; the offer URL reaches it through proxy settings.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A content length of 5 matches the five bytes of "open\n"; the loader stub trims the
            // newline before the answer is compared.
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("open\n".getBytes());
            exchange.close();
        });
        server.start();
        // With these properties HttpURLConnection sends plain-http requests to this server,
        // whatever host the URL names; the port was picked freely at create and is read back here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        ActivityController<ZzzmainActivity> controller = Robolectric.buildActivity(ZzzmainActivity.class).setup();
        SharedPreferences prefs = controller.get().getSharedPreferences("score", 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        // Setup alone already stores today's date, so the switch was read and the charge ran on
        // the first start.
        assertEquals(today, prefs.getString("LastTime", null));

        coins().setInt(AppConnect.getInstance(controller.get()), 50);
        // Trace: LastTime is set three days back with 50 coins, so resume charges 3 x 7 = 21,
        // which leaves 29, and LastTime moves to today.
        prefs.edit().putString("LastTime", format.format(new Date(System.currentTimeMillis() - 3 * 86400000L))).commit();
        controller.pause().resume();
        assertEquals(29, coins().getInt(AppConnect.getInstance(controller.get())));
        assertEquals(today, prefs.getString("LastTime", null));
    }

    @Test
    public void backKeyWaitsForTheAnswer() {
        ZzzmainActivity activity = Robolectric.buildActivity(ZzzmainActivity.class).setup().get();
        // A full down and up press only opens the confirmation dialog; the screen does not finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = shownDialog();
        assertEquals("您确定离开吗?", message(dialog));
        assertFalse(activity.isFinishing());

        // The negative button only dismisses the dialog, and the screen stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shownDialog());
        assertFalse(activity.isFinishing());

        // A lone ACTION_DOWN reopens the dialog, so the screen acts on key-down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shownDialog());
        assertTrue(activity.isFinishing());
    }
}
