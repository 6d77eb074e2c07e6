package com.melvonex.newworld.ui;

/**
 * Daily-bonus check of the main menu. Nothing records a claimed bonus (SaveData has no key for
 * it), so no bonus ever counts as claimed today.
 */
public final class DailyBonusLayer {

	public static boolean isClaimedToday() {
		return false;
	}
}
