/*
 * Mutable copy of one miner row; per the tests, total is the balance in Satoshi and mining reads 0
 * while paused.
 */
package btc.bitcoin.miner.model;

public class Miner {
    private int total;
    private int mining;

    public Miner(int total, int mining) {
        this.total = total;
        this.mining = mining;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getMining() {
        return mining;
    }

    public void setMining(int mining) {
        this.mining = mining;
    }
}
