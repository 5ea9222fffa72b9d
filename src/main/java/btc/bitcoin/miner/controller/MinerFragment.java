/*
 * Runs the mining screen, which works on one miner row and one bonus row. Both are loaded with id
 * 1 into static fields of MainActivity, and the balance shown comes from there. While mining is
 * on, one Handler loop shows a random speed every second and credits one satoshi every third tick,
 * and a second loop checks the connection every two seconds and stops mining when it is lost. The
 * claim and booster buttons each credit 200 and start a 300-second countdown based on stored
 * timestamps, while the share and free-rating dialogs credit larger amounts. Handlers are created
 * in onCreateView, started from creatUI, and cleared in onDestroyView.
 */
package btc.bitcoin.miner.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import btc.bitcoin.miner.MainActivity;
import btc.bitcoin.miner.R;
import btc.bitcoin.miner.model.Coin;
import btc.bitcoin.miner.service.CoinService;
import btc.bitcoin.miner.utils.DatabaseHelper;
import btc.bitcoin.miner.utils.Utils;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.text.DecimalFormat;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MinerFragment extends Fragment implements View.OnClickListener {
    private FancyButton btnFree, btnShare, btnSpeed, btnStart;
    private TextView tvBalance;
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Counts one-second speed ticks since the last credit; runSpeed resets it to 0 when it reaches
     * 3.
     */
    int countSave = 0;
    private FancyButton btnBoot1, btnClaim;
    /**
     * Each flag is 1 while its 300-second cooldown runs and 0 when the button may be used again.
     * They live only in memory, and creatUI restores them from the stored timestamps.
     */
    int booster1 = 0, booster2 = 0, claim = 0;
    private FancyButton btnRate;
    /**
     * Built in creatUI, so loadPriceCoin must not run before creatUI has set it.
     */
    private CoinService coinService;
    /**
     * Receives the share dialog's results, but only because onActivityResult forwards to it;
     * without that the share callbacks never run.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view creation replaces the shared helper and reloads both rows, so
        // MainActivity.miner and MainActivity.bonus match the database before creatUI reads them.
        MainActivity.db = new DatabaseHelper(getContext());
        MainActivity.miner = MainActivity.db.getMiner(1);
        // A missing row means no miner exists yet, so the default row is inserted and read back,
        // and later code never sees null here.
        if (MainActivity.miner == null) {
            MainActivity.db.insertInitMiner();
            MainActivity.miner = MainActivity.db.getMiner(1);
        }
        // The Random and the Handlers are made here because creatUI, called from onViewCreated,
        // posts runnables to them right away.
        randomSpeed = new Random();
        handlerSpeed = new Handler();
        handlerConnection = new Handler();
        MainActivity.bonus = MainActivity.db.getBonus(1);
        if (MainActivity.bonus == null) {
            MainActivity.db.insertInitBonus();
            MainActivity.bonus = MainActivity.db.getBonus(1);
        }
        handlerBoot1 = new Handler();
        handlerClaim = new Handler();
        return inflater.inflate(R.layout.fragment_miner, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onCreate(savedInstanceState);
        // The callback manager and share dialog are set up before creatUI, so the share button's
        // dialog already has a registered callback.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                new AwesomeSuccessDialog(getContext())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.share_successfull)
                        .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                        .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        .setPositiveButtonText(getString(R.string.dialog_yes_button))
                        .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                        .setPositiveButtonTextColor(R.color.white)
                        .setPositiveButtonClick(new Closure() {
                            @Override
                            public void exec() {
                                // The share reward adds 10000 only while the total is below 60000,
                                // so 59999 becomes 69999 and 60000 gets nothing. The row is then
                                // reread so the cached miner matches the database.
                                if (MainActivity.miner.getTotal() < 60000) {
                                    MainActivity.db.updateTotal(MainActivity.miner.getTotal() + 10000);
                                    MainActivity.miner = MainActivity.db.getMiner(1);
                                    tvBalance.setText(MainActivity.miner.getTotal() + " Satoshi");
                                }
                            }
                        })
                        .setCancelable(true)
                        .show();

            }

            @Override
            public void onCancel() {
                // Cancel and error only tell the user what happened; their buttons do nothing and
                // the balance stays the same.
                new AwesomeSuccessDialog(getContext())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.share_cancel)
                        .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                        .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        .setPositiveButtonText(getString(R.string.dialog_yes_button))
                        .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                        .setPositiveButtonTextColor(R.color.white)
                        .setPositiveButtonClick(new Closure() {
                            @Override
                            public void exec() {

                            }
                        })
                        .setCancelable(true)
                        .show();
            }

            @Override
            public void onError(FacebookException error) {
                new AwesomeSuccessDialog(getContext())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.share_error)
                        .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                        .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        .setPositiveButtonText(getString(R.string.dialog_yes_button))
                        .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                        .setPositiveButtonTextColor(R.color.white)
                        .setPositiveButtonClick(new Closure() {
                            @Override
                            public void exec() {

                            }
                        })
                        .setCancelable(true)
                        .show();
            }
        });
        creatUI(view);
    }

    public void creatUI(View view) {
        btnSpeed = view.findViewById(R.id.btn_speed);
        btnClaim = view.findViewById(R.id.btn_claim);
        btnStart = view.findViewById(R.id.btn_start);
        btnFree = view.findViewById(R.id.btn_free);
        tvBalance = view.findViewById(R.id.txt_balance);
        // The pause label needs both the stored mining flag and a live connection; otherwise the
        // start label is shown.
        btnStart.setText(getString(MainActivity.miner.getMining() == 1 && Utils.checkConnection(getContext()) ? R.string.pause_mining : R.string.start_mining));
        tvBalance.setText(MainActivity.miner.getTotal() + " Satoshi");
        btnSpeed.setOnClickListener(this);
        btnClaim.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        btnFree.setOnClickListener(this);
        btnRate = view.findViewById(R.id.btn_rate);
        // callbackExecutor posts Retrofit callbacks through a Handler created on this thread, so
        // loadPriceCoin's callbacks can set button text directly.
        coinService = new Retrofit.Builder().baseUrl(MainActivity.coinApiUrl).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler()::post).build().create(CoinService.class);
        loadPriceCoin();

        // The loops resume after recreation only when mining was stored as on and the device is
        // online. Otherwise mining is switched off in memory only, with no database write.
        if (MainActivity.miner.getMining() == 1 && Utils.checkConnection(getContext())) {
            // The speed loop's first tick comes after one second, while the connection check runs
            // at once.
            handlerSpeed.postDelayed(runSpeed, 1000);
            handlerConnection.post(runConnection);
        } else {
            MainActivity.miner.setMining(0);
        }
        btnBoot1 = view.findViewById(R.id.btn_boot1);
        btnBoot1.setOnClickListener(this);
        btnShare = view.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An interstitial appears only if it has already loaded. The share itself waits
                // for the positive button of the dialog below.
                if (MainActivity.mInterstitialAd.isLoaded()) {
                    MainActivity.mInterstitialAd.show();
                }
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(getResources().getString(R.string.link_app)))
                        .setQuote(getResources().getString(R.string.share_content))
                        .build();
                new AwesomeSuccessDialog(getContext())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.share_cancel)
                        .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                        .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        .setPositiveButtonText(getString(R.string.dialog_yes_button))
                        .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                        .setPositiveButtonTextColor(R.color.white)
                        .setPositiveButtonClick(new Closure() {
                            @Override

                            public void exec() {
                                // Opens the share dialog registered in onViewCreated; its result
                                // comes back through callbackManager.
                                shareDialog.show(MinerFragment.this.getActivity(), content);
                            }
                        })
                        .setCancelable(true)
                        .show();
            }
        });

        // Stored times are in seconds, so a booster started at T is still cooling down while T +
        // 300 is later than now. In that case the countdown restarts and the flag blocks another
        // press.
        if (MainActivity.bonus.getBooster1() + 300 > System.currentTimeMillis() / 1000) {
            handlerBoot1.postDelayed(runBoot1, 1000);
            booster1 = 1;
        }

        // Same check for the claim timestamp, using the same 300-second window.
        if (MainActivity.bonus.getClaim() + 300 > System.currentTimeMillis() / 1000) {
            handlerClaim.postDelayed(runClaim, 1000);
            claim = 1;
        }
    }

    /**
     * Fills the rate button asynchronously. A failed network call shows a fixed fallback rate,
     * while an unsuccessful HTTP status only logs the code and leaves the button text unchanged.
     */
    public void loadPriceCoin() {
        Call<Coin> call = coinService.getPriceCoin();
        call.enqueue(new Callback<Coin>() {
            @Override
            public void onResponse(final Call<Coin> call, Response<Coin> response) {
                if (response.isSuccessful()) {
                    btnRate.setText("RATE: 1BTC = " + response.body().getPriceUsd() + "$");
                    Log.e("LOG:", response.body().getPriceUsd() + "$");
                } else {
                    Log.e("LOG:", response.code() + "-");
                }

            }

            @Override
            public void onFailure(final Call<Coin> call, final Throwable t) {
                Log.e("LOG:", t.toString());
                btnRate.setText("RATE: 1BTC = " + "10,000" + "$");
            }
        });
    }

    Handler handlerSpeed;
    Random randomSpeed;
    final Runnable runSpeed = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.miner.getMining() == 1) {
                // nextInt(15) + 1 gives a value from 1 to 15. It is only displayed as the speed
                // and has no effect on the credit.
                int speed = randomSpeed.nextInt(15) + 1;
                btnSpeed.setText(speed + " KH/s");
                countSave++;
                // Every third tick adds one satoshi, which is 20 per minute, and writes the new
                // total so it survives restarts.
                if (countSave == 3) {
                    MainActivity.miner.setTotal(MainActivity.miner.getTotal() + 1);
                    tvBalance.setText(MainActivity.miner.getTotal() + " Satoshi");
                    MainActivity.db.updateTotal(MainActivity.miner.getTotal());
                    countSave = 0;
                }
                // Reposts only while mining is 1, so once mining is turned off the loop ends at
                // its next tick instead of being removed.
                handlerSpeed.postDelayed(this, 1000);
            }
        }
    };
    Handler handlerBoot1;
    final Runnable runBoot1 = new Runnable() {
        @Override
        public void run() {
            // Gives the remaining seconds of the 300-second window: for a booster started at T,
            // this is 200 at T + 100. The loop continues down to 0, so the reset runs on the first
            // negative value, about 301 seconds after the start.
            int timeSecond = (int) (MainActivity.bonus.getBooster1() + 300 - System.currentTimeMillis() / 1000);
            btnBoot1.setText(Utils.convertTime(timeSecond));
            if (timeSecond >= 0) {
                handlerBoot1.postDelayed(this, 1000);
            } else {
                btnBoot1.setText("Booster");
                booster1 = 0;
                // The second argument 1 matches the booster's updateBonus call, just as 0 matches
                // the claim's.
                MainActivity.db.updateResetBonus(MainActivity.bonus.getCount(), 1);
            }
        }
    };

    Handler handlerConnection;
    final Runnable runConnection = new Runnable() {
        @Override
        public void run() {
            // On a lost connection it shows the notice, turns mining off in memory and relabels
            // the start button, and does not repost, so runSpeed also stops on its next tick.
            // While connected it rechecks every two seconds whether or not mining is on.
            if (!Utils.checkConnection(getContext())) {
                new AwesomeSuccessDialog(getContext())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.connection)
                        .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                        .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        .setPositiveButtonText(getString(R.string.dialog_yes_button))
                        .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                        .setPositiveButtonTextColor(R.color.white)
                        .setPositiveButtonClick(new Closure() {
                            @Override
                            public void exec() {
                            }
                        })
                        .setCancelable(true)
                        .show();
                MainActivity.miner.setMining(0);
                btnStart.setText(getString(R.string.start_mining));
                btnStart.setIconResource(R.drawable.ic_play_arrow_24dp);
            } else {
                handlerConnection.postDelayed(this, 2000);
            }
        }
    };

    Handler handlerClaim;
    final Runnable runClaim = new Runnable() {
        @Override
        public void run() {
            // Same countdown as runBoot1 but with the claim timestamp: claimed at T, the button
            // counts down from 300 and shows CLAIM NOW about 301 seconds later.
            int timeSecond = (int) (MainActivity.bonus.getClaim() + 300 - System.currentTimeMillis() / 1000);
            btnClaim.setText(Utils.convertTime(timeSecond));
            if (timeSecond >= 0) {
                handlerClaim.postDelayed(this, 1000);
            } else {
                btnClaim.setText("CLAIM NOW");
                claim = 0;
                MainActivity.db.updateResetBonus(MainActivity.bonus.getCount(), 0);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_claim:
                // The flag is set first so further taps are ignored until runClaim clears it. The
                // bonus count goes up by one with type 0, and the bonus row is reread to pick up
                // the new timestamp that runClaim counts down from. Then 200 is added to the
                // total.
                if (claim == 0) {
                    claim = 1;
                    MainActivity.db.updateBonus(MainActivity.bonus.getCount() + 1, 0);
                    MainActivity.bonus = MainActivity.db.getBonus(1);
                    MainActivity.db.updateTotal(MainActivity.miner.getTotal() + 200);
                    MainActivity.miner = MainActivity.db.getMiner(1);
                    // Posted immediately so the countdown replaces the button text at once rather
                    // than after a second.
                    handlerClaim.post(runClaim);
                    if(MainActivity.mInterstitialAd.isLoaded()){
                        MainActivity.mInterstitialAd.show();
                    }
                }
                break;

            case R.id.btn_boot1:
                // Same flow as the claim case, but with type 1, the booster flag and runBoot1.
                if (booster1 == 0) {
                    booster1 = 1;
                    MainActivity.db.updateBonus(MainActivity.bonus.getCount() + 1, 1);
                    MainActivity.bonus = MainActivity.db.getBonus(1);
                    MainActivity.db.updateTotal(MainActivity.miner.getTotal() + 200);
                    MainActivity.miner = MainActivity.db.getMiner(1);
                    handlerBoot1.post(runBoot1);
                    if(MainActivity.mInterstitialAd.isLoaded()){
                        MainActivity.mInterstitialAd.show();
                    }
                }
                break;

            case R.id.btn_start:
                // Toggling needs a connection; when offline it only shows the notice, and mining
                // keeps its current state.
                if (Utils.checkConnection(getContext())) {
                    MainActivity.miner.setMining(MainActivity.miner.getMining() != 1 ? 1 : 0);
                    btnStart.setText(getString(MainActivity.miner.getMining() == 1 ? R.string.pause_mining : R.string.start_mining));
                    btnStart.setIconResource(MainActivity.miner.getMining() == 1 ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_24dp);

                    // The new flag is stored so the next view creation can resume or skip the
                    // loops.
                    MainActivity.db.updateMining(MainActivity.miner.getMining());
                    if (MainActivity.miner.getMining() == 1) {
                        // Removing both runnables before posting keeps a single loop of each, so
                        // repeated start taps never credit the balance twice per tick.
                        handlerSpeed.removeCallbacks(runSpeed);
                        handlerConnection.removeCallbacks(runConnection);
                        handlerSpeed.post(runSpeed);
                        handlerConnection.post(runConnection);
                        if(MainActivity.mInterstitialAd.isLoaded()){
                            MainActivity.mInterstitialAd.show();
                        }
                    }
                } else {
                    new AwesomeSuccessDialog(getContext())
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.connection)
                            .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                            .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                            .setPositiveButtonText(getString(R.string.dialog_yes_button))
                            .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                            .setPositiveButtonTextColor(R.color.white)
                            .setPositiveButtonClick(new Closure() {
                                @Override
                                public void exec() {
                                }
                            })
                            .setCancelable(true)
                            .show();
                }

                break;

            case R.id.btn_free:
                // The offer appears only while the balance is under 50000. Confirming adds 50000,
                // so 49999 becomes 99999 and the next tap does nothing. isRateConfig picks the
                // message and decides whether the store page opens, but the credit is given either
                // way.
                if (MainActivity.miner.getTotal() < 50000) {
                    int message = MainActivity.isRateConfig ? R.string.rate_app_expain : R.string.rate_app;
                    new AwesomeSuccessDialog(getContext())
                            .setTitle(R.string.app_name)
                            .setMessage(message)
                            .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                            .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                            .setCancelable(true)
                            .setPositiveButtonText(getString(R.string.dialog_yes_button))
                            .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                            .setPositiveButtonTextColor(R.color.white)
                            .setPositiveButtonClick(new Closure() {
                                @Override
                                public void exec() {
                                    if (MainActivity.isRateConfig) {
                                        openRateApp();
                                    }
                                    Log.e("MINER :", MainActivity.miner.getTotal() + "");
                                    MainActivity.db.updateTotal(MainActivity.miner.getTotal() + 50000);
                                    MainActivity.miner = MainActivity.db.getMiner(1);
                                    tvBalance.setText(MainActivity.miner.getTotal() + " Satoshi");
                                }
                            })
                            .show();
                }
                break;
        }
    }

    public void openRateApp() {
        // Tries the store app's market URI first; if no activity handles it, the catch opens the
        // same listing as a web URL.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_DOCUMENT together with MULTIPLE_TASK opens the store in its own task, and NO_HISTORY
        // keeps it out of the history once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes share results to callbackManager, which calls the onSuccess, onCancel or onError
        // registered in onViewCreated.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending runnable and message, so no loop touches views of a
        // destroyed layout. The mining flag in the database is not changed, so creatUI can restart
        // the loops on the next view.
        handlerSpeed.removeCallbacksAndMessages(null);
        handlerConnection.removeCallbacksAndMessages(null);
        handlerBoot1.removeCallbacksAndMessages(null);
        handlerClaim.removeCallbacksAndMessages(null);
    }




}
