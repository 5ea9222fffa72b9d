/*
 * Gives the price request up to about 5 s to replace the placeholder label, then prints each
 * sibling of that label as its resource name and text.
 */
package btc.bitcoin.miner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric, the host here, and prints what the miner screen shows (see README). */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView rate = activity.findViewById(R.id.btn_rate);
        // Ends early once the label is no longer RATE; the real sleep lets the request thread
        // finish first.
        for (int i = 0; i < 50 && rate.getText().toString().equals("RATE"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup screen = (ViewGroup) rate.getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            View view = screen.getChildAt(i);
            // Every child is cast to TextView and its id looked up, so a child without an id or of
            // another type throws.
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
    }
}
