/*
 * Immutable copy of one bonus row: a count plus the booster1 and claim cooldown starts, in epoch
 * seconds, 0 after a reset.
 */
package btc.bitcoin.miner.model;

public class Bonus {
    private final int count;
    private final long booster1;
    private final long claim;

    public Bonus(int count, long booster1, long claim) {
        this.count = count;
        this.booster1 = booster1;
        this.claim = claim;
    }

    public int getCount() {
        return count;
    }

    public long getBooster1() {
        return booster1;
    }

    public long getClaim() {
        return claim;
    }
}
