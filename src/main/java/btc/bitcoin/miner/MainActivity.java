/*
 * Shows the activity_main screen and keeps app-wide state in public static fields that other code
 * reads directly and tests overwrite: the database helper, the miner and bonus rows, the ad and
 * two settings.
 */
package btc.bitcoin.miner;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import btc.bitcoin.miner.model.Bonus;
import btc.bitcoin.miner.model.Miner;
import btc.bitcoin.miner.utils.DatabaseHelper;

import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends FragmentActivity {
    public static DatabaseHelper db;
    public static Miner miner;
    public static Bonus bonus;
    public static InterstitialAd mInterstitialAd;
    public static boolean isRateConfig = true;
    /**
     * Read from the coin.api system property, else the default base URL; CoinService's relative
     * path resolves against it.
     */
    public static String coinApiUrl = System.getProperty("coin.api", "https://api.binance.com/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mInterstitialAd = new InterstitialAd(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
