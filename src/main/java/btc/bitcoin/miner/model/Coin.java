/*
 * Gson puts the reply's "price" string into priceUsd.
 */
package btc.bitcoin.miner.model;

import com.google.gson.annotations.SerializedName;

public class Coin {
    @SerializedName("price")
    private String priceUsd;

    public String getPriceUsd() {
        return priceUsd;
    }
}
