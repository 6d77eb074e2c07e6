package com.melvonex.newworld.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.android.billingclient.api.b;
import com.ralvora.pipi.BillingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 16: each booster costs its price in coins and is refused when coins are short; a coin pack goes to billing,
 * which answers unpaid, so no coins come (and were the purchase delivered, the pack's coins would).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreenTest {
    @Test
    public void boostersCostTheirPricesUntilCoinsAreShortAndACoinPackGoesToBilling() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("FM=false,c=1900L");
        game.run(6);
        game.tap(70, 70); // Shop, on the coin page
        game.until(3, () -> game.screen() instanceof ShopScreen);
        ShopScreen shop = (ShopScreen) game.screen();
        game.run(1); // it slides in
        game.tap(264, 401).run(0.2f); // the items page
        assertSame(shop.pages.get(2), shop.currentPage);

        // the six buttons, left to right and top to bottom: bomb 400, heal 360, ice 300, stimulant 300, shield 240, portal 200
        float[][] buttons = {{170, 222}, {400, 222}, {630, 222}, {170, 55}, {400, 55}, {630, 55}};
        int[] items = {0, 2, 1, 4, 3, 5};
        long[] coinsLeft = {1500, 1140, 840, 540, 300, 100};
        for (int slot = 0; slot < 6; slot++) {
            game.tap(buttons[slot][0], buttons[slot][1]).run(0.2f);
            assertEquals("slot " + slot, coinsLeft[slot], game.save().getCoins());
            assertEquals("1", shop.valueLabels[slot].getText());
            assertEquals(1, game.save().getPrefs().getInteger("b" + items[slot], 0));
        }
        game.until(3, () -> "100".equals(shop.coinCounter.getText()));
        assertEquals("100", shop.coinCounter.getText());

        game.tap(630, 55).run(0.5f); // the portal again: 100 coins are short, refused, and the coin page is shown
        assertEquals("1", shop.valueLabels[5].getText());
        assertEquals(100, game.save().getCoins());
        assertSame(shop.pages.get(1), shop.currentPage);

        game.tap(630, 222).run(1); // the third coin pack goes to billing, which answers unpaid
        assertEquals(2, BillingManager.coinIndex);
        assertEquals(100, game.save().getCoins());

        b.deliverPurchase("token"); // as a paid purchase would answer: the pack's 30,000 coins
        game.until(3, () -> "30,100".equals(shop.coinCounter.getText()));
        assertEquals("30,100", shop.coinCounter.getText());
        assertEquals(30100, game.save().getCoins());
        assertTrue(game.save().isWtf());
    }
}
