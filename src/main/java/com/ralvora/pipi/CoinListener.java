/*
 * Callback interface for handing a coin amount to whatever implements doAddcoin.
 */
package com.ralvora.pipi;

public interface CoinListener {
    void doAddcoin(int amount);
}
