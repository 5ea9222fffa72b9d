/*
 * Retrofit call for the BTCUSDT ticker price, parsed into a Coin.
 */
package btc.bitcoin.miner.service;

import btc.bitcoin.miner.model.Coin;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CoinService {
    @GET("api/v3/ticker/price?symbol=BTCUSDT")
    Call<Coin> getPriceCoin();
}
