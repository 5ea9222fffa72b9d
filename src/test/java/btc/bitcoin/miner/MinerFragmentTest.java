/*
 * Drives MainActivity under Robolectric, clicking buttons and advancing the main looper's clock to
 * check the balance, mining toggles, connection dialogs, claim and booster cooldowns, free and
 * share rewards, and the price label. State crosses the app through MainActivity's static fields
 * and the miner.db rows, so tests read results both from views and from MainActivity.db. setUp
 * resets the price URL and rate flag before each test, since tests change these shared statics.
 */
package btc.bitcoin.miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MinerFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Port 1 on localhost is expected to refuse connections, so the price request fails
        // quickly instead of reaching the network.
        MainActivity.coinApiUrl = "http://localhost:1/";
        MainActivity.isRateConfig = true;
    }

    private MainActivity open() {
        // Runs the create, start and resume steps and keeps the activity, which text and click
        // read from.
        return activity = Robolectric.setupActivity(MainActivity.class);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the tasks the click posted without moving the clock forward.
        idle(0);
    }

    private static void idle(int seconds) {
        // Moves the looper clock ahead and runs every task due by then, so a repeating timer fires
        // as often as fits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The message of the dialog on screen, after pressing its button. */
    private String pressDialog() {
        // If no dialog was ever shown this is null and the next line throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // The button press must dismiss the dialog, as the assertion below checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(!dialog.isShowing());
        return message;
    }

    private void noNetwork() {
        // With no active network info, Utils.checkConnection returns false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void firstStartCreatesRowsAndShowsZero() {
        open();
        assertEquals("0 Satoshi", text(R.id.txt_balance));
        assertEquals("START MINING", text(R.id.btn_start));
        assertEquals(0, MainActivity.db.getBonus(1).getCount());
    }

    @Test
    public void miningAddsOneSatoshiEveryThreeSecondsUntilPaused() {
        open();
        click(R.id.btn_start);
        assertEquals("PAUSE MINING", text(R.id.btn_start));
        // At 1 s the speed label reads 1 to 15 KH/s but no Satoshi yet; the first lands by 2 s,
        // the next by 5 s, three seconds later.
        idle(1);
        assertTrue(text(R.id.btn_speed).matches("([1-9]|1[0-5]) KH/s"));
        assertEquals("0 Satoshi", text(R.id.txt_balance));
        idle(1);
        assertEquals("1 Satoshi", text(R.id.txt_balance));
        idle(2);
        assertEquals("1 Satoshi", text(R.id.txt_balance));
        idle(1);
        assertEquals("2 Satoshi", text(R.id.txt_balance));
        // Pausing stops the timer: six more seconds add nothing, and row 1 holds mining 0 and
        // total 2.
        click(R.id.btn_start);
        assertEquals("START MINING", text(R.id.btn_start));
        idle(6);
        assertEquals("2 Satoshi", text(R.id.txt_balance));
        assertEquals(0, MainActivity.db.getMiner(1).getMining());
        assertEquals(2, MainActivity.db.getMiner(1).getTotal());
        // Start, pause, start leaves mining on; six seconds then add exactly 2, so the toggles
        // left a single running timer.
        click(R.id.btn_start);
        click(R.id.btn_start);
        click(R.id.btn_start);
        idle(6);
        assertEquals("4 Satoshi", text(R.id.txt_balance));
    }

    @Test
    public void reopenedScreenResumesMiningLeftOn() {
        // Keeping the controller lets recreate destroy and rebuild the activity with its saved
        // state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        click(R.id.btn_start);
        activity = controller.recreate().get();
        // The rebuilt screen must resume mining: the button reads PAUSE and a Satoshi arrives
        // within 3 s.
        assertEquals("PAUSE MINING", text(R.id.btn_start));
        idle(3);
        assertEquals("1 Satoshi", text(R.id.txt_balance));
    }

    @Test
    public void noNetworkShowsConnectionDialog() {
        open();
        // Removed after open, so the screen starts normally and only the start click meets no
        // connection.
        noNetwork();
        click(R.id.btn_start);
        assertEquals(activity.getString(R.string.connection), pressDialog());
        assertEquals("START MINING", text(R.id.btn_start));
        assertEquals(0, MainActivity.db.getMiner(1).getMining());
    }

    @Test
    public void losingNetworkWhileMiningShowsConnectionDialog() {
        open();
        click(R.id.btn_start);
        noNetwork();
        // The check repeats while mining: within 2 s of losing the network the dialog shows and
        // mining stops.
        idle(2);
        assertEquals(activity.getString(R.string.connection), pressDialog());
        assertEquals("START MINING", text(R.id.btn_start));
    }

    private void assertCountingDown(int button) {
        // Matches 04:00 through 05:59, the countdown label shortly after a claim.
        assertTrue(text(button).matches("0[45]:[0-5][0-9]"));
    }

    /** Claims, reopens the screen in the cooldown, ends the cooldown by moving its start 301 s back, claims again. */
    private void claimTwice(int button, String ready) {
        open();
        click(button);
        // The first claim adds 200 to a zero balance and starts the countdown.
        assertEquals(200, MainActivity.db.getMiner(1).getTotal());
        assertCountingDown(button);
        // A fresh activity must read the cooldown back from the bonus row and keep counting down.
        open();
        idle(1);
        assertCountingDown(button);
        click(button);
        // A click during the cooldown adds nothing.
        assertEquals(200, MainActivity.db.getMiner(1).getTotal());
        // Both columns are shifted so one helper serves either button.
        MainActivity.db.getWritableDatabase().execSQL("UPDATE bonus SET claim = claim - 301, booster1 = booster1 - 301");
        // Reloads the static copy so it matches the edited row before the next tick.
        MainActivity.bonus = MainActivity.db.getBonus(1);
        idle(1);
        assertEquals(ready, text(button));
        click(button);
        // The second claim brings the total to 400.
        assertEquals(400, MainActivity.db.getMiner(1).getTotal());
        assertCountingDown(button);
    }

    @Test
    public void claimAddsTwoHundredAfterEachCooldown() {
        claimTwice(R.id.btn_claim, "CLAIM NOW");
    }

    @Test
    public void boosterAddsTwoHundredAfterEachCooldown() {
        claimTwice(R.id.btn_boot1, "Booster");
    }

    @Test
    public void freeBonusAddsFiftyThousandAndOpensStoreOrWebPage() {
        open();
        // With checking on, startActivity throws unless some activity resolves the intent, so a
        // browser entry is registered for the store web URL below.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=btc.bitcoin.miner"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(R.id.btn_free);
        // After the button press the balance is 50000 and the store web page was started.
        assertEquals(activity.getString(R.string.rate_app_expain), pressDialog());
        assertEquals("50000 Satoshi", text(R.id.txt_balance));
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        click(R.id.btn_free);
        // A second click shows no new dialog, so the free bonus pays once.
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void freeBonusWithoutRateConfigOpensNoStore() {
        // Set before open so the screen is created with the flag off.
        MainActivity.isRateConfig = false;
        open();
        click(R.id.btn_free);
        assertEquals(activity.getString(R.string.rate_app), pressDialog());
        assertEquals("50000 Satoshi", text(R.id.txt_balance));
        // Nothing was started, neither store nor web page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Clicks share, dismisses the first dialog, then feeds the given result code to the chooser
     * started for result and returns its inner send intent.
     */
    private Intent shareAndAnswer(int result) {
        click(R.id.btn_share);
        assertEquals(activity.getString(R.string.share_cancel), pressDialog());
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The stub CallbackManager maps OK to success, CANCELED to cancel and any other code to
        // error.
        shadowOf(activity).receiveResult(chooser, result, null);
        idle(0);
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareAsksThenRewardsSuccessOnly() {
        open();
        Intent send = shareAndAnswer(Activity.RESULT_OK);
        // The shared text carries the app link string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.link_app)));
        assertEquals(activity.getString(R.string.share_successfull), pressDialog());
        assertEquals("10000 Satoshi", text(R.id.txt_balance));
        shareAndAnswer(Activity.RESULT_CANCELED);
        assertEquals(activity.getString(R.string.share_cancel), pressDialog());
        shareAndAnswer(Activity.RESULT_FIRST_USER);
        assertEquals(activity.getString(R.string.share_error), pressDialog());
        // Only the OK share paid; the cancelled and failed ones left the total at 10000.
        assertEquals(10000, MainActivity.db.getMiner(1).getTotal());
    }

    /**
     * Opens the screen at the given base URL and waits up to about 5 s, 100 rounds of 50 ms, for a
     * new LOG: entry, taken as the sign the price request finished; the real sleep lets the
     * request thread finish before idle runs its posted result.
     */
    private String rateFrom(String baseUrl) throws InterruptedException {
        MainActivity.coinApiUrl = baseUrl;
        // Counts earlier entries so only logs from this open are awaited.
        int logs = ShadowLog.getLogsForTag("LOG:").size();
        open();
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("LOG:").size() == logs; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(ShadowLog.getLogsForTag("LOG:").size() > logs);
        return text(R.id.btn_rate);
    }

    @Test
    public void rateShowsPriceOrFallback() throws Exception {
        MockWebServer server = new MockWebServer();
        // Replies are served in order: the first open gets a valid price body, the second a 500.
        server.enqueue(new MockResponse().setBody("{\"symbol\":\"BTCUSDT\",\"price\":\"43210.5\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        String url = server.url("/").toString();
        // The price string from the JSON is shown as given.
        assertEquals("RATE: 1BTC = 43210.5$", rateFrom(url));
        // takeRequest returns the first request, confirming the path and query CoinService sends.
        assertEquals("/api/v3/ticker/price?symbol=BTCUSDT", server.takeRequest().getPath());
        // On HTTP 500 the label stays plain RATE.
        assertEquals("RATE", rateFrom(url));
        server.shutdown();
        // With the server gone the connection fails outright, and the label falls back to a fixed
        // 10,000$ rate.
        assertEquals("RATE: 1BTC = 10,000$", rateFrom(url));
    }
}
