/*
 * Static helpers: a connectivity check and a minutes:seconds formatter.
 */
package btc.bitcoin.miner.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class Utils {
    public static boolean checkConnection(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network info counts as offline.
        return info != null && info.isConnected();
    }

    public static String convertTime(int seconds) {
        // Minutes are not capped at 59: 125 gives 02:05, 3600 gives 60:00.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
