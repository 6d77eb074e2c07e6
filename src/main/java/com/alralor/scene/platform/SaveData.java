/*
 * Caches the player's progress and settings from a libGDX Preferences store and writes changes
 * back under short keys. load must run first: it binds prefs, reads flags, coins, the level
 * counter, per-level stars, bonus-level first-pass and first-win flags, and booster counts.
 * Getters read the cached fields, and setters update both the cache and prefs. Some writers call
 * flush at once. Others (addCoins, updateLevel, updateStars, addBooster, useBooster) only put, so
 * their values reach storage on the next flush, such as save(). High score, the shared flag, the
 * first message, rewards and tutorials are read straight from prefs rather than cached.
 */
package com.alralor.scene.platform;

import com.badlogic.gdx.Preferences;
import com.vellalio.smafdz.newworld.LevelRules;

import java.util.HashMap;
import java.util.Map;

final public class SaveData {
	Preferences prefs;
	boolean wtf;
	public boolean isWtf() {
		return wtf;
	}

	boolean soundOn;
	boolean musicOn;
	boolean notificationOn;
	boolean rated;
	public boolean isRated() {
		return rated;
	}

	/**
	 * Entry level-1 holds the stars for level, for levels 1 to the score cap.
	 */
	byte[] stars;
	Map<Integer, Integer> boosterCounts;

	public long getHighScore(int level){
		return prefs.getLong("hs"+level, 0);
	}

	long coins;
	/**
	 * level is stored two ahead of the last level passed to updateLevel. furthestPassed and
	 * furthestWon start at -1, so level 0 already counts as new.
	 */
	int level, furthestPassed, furthestWon;

	long startTime;
	
	private HashMap<Integer, Boolean> passedFlags = new HashMap<Integer, Boolean>();
	private HashMap<Integer, Boolean> wonFlags = new HashMap<Integer, Boolean>();


	public SaveData load(Preferences prefs) {
		this.prefs = prefs;

		soundOn = prefs.getBoolean("soundOn", true);
		this.musicOn = prefs.getBoolean("musicOn", true);
		notificationOn = prefs.getBoolean("notificationOn", true);

		wtf = prefs.getBoolean("wtf", false);
		rated = prefs.getBoolean("rat", false);
		coins = prefs.getLong("c", 500);
		// A missing S key defaults to the current time, and load does not write it back.
		startTime = prefs.getLong("S", System.currentTimeMillis());

		level = prefs.getInteger("l", 2);
		furthestPassed = prefs.getInteger("FP", -1);
		furthestWon = prefs.getInteger("FW", -1);
		int scoreCap = LevelRules.getScoreCap();
		stars = new byte[scoreCap];
		// Only stars for levels below the level counter are read. For example, with cap 10 and
		// level 4, keys s1 to s3 fill entries 0 to 2. With level 20, n becomes 11 and s1 to s10
		// are read. Unread entries stay 0.
		for (int i = 1, n = Math.min(scoreCap + 1, this.level); i < n; i++) {
			stars[i - 1] = (byte) prefs.getInteger("s" + i, 0);
		}

		// first-pass / first-win flags of the six levels after the regular range
		scoreCap = LevelRules.getScoreCap();
		// With cap 10, this covers levels 11 to 16. A missing key defaults to true, meaning the
		// first pass or first win is still unclaimed.
		for (int i = scoreCap + 1, n = scoreCap + 1 + 6; i < n; i++) {
			passedFlags.put(i, prefs.getBoolean("FP" + i, true));
			wonFlags.put(i, prefs.getBoolean("FW" + i, true));
		}

		// The ids loaded are 0 to 5. Other ids are still accepted by the booster methods and start
		// at 0.
		boosterCounts = new HashMap<Integer, Integer>(6);
		boosterCounts.put(0, prefs.getInteger("b0", 0));
		boosterCounts.put(3, prefs.getInteger("b3", 0));
		boosterCounts.put(1, prefs.getInteger("b1", 0));
		boosterCounts.put(2, prefs.getInteger("b2", 0));
		boosterCounts.put(5, prefs.getInteger("b5", 0));
		boosterCounts.put(4, prefs.getInteger("b4", 0));

		return this;
	}
	
	public void updateLevel(int level) {
		// For example, updateLevel(5) raises the counter to 7 only if it was below 7, so the
		// counter never decreases.
		int availableLevel = level+2;
		if (this.level < availableLevel) {
			this.level = availableLevel;
			prefs.putInteger("l", availableLevel);
		}
	}

	public int getLevel() {
		return level;
	}

	public SaveData addCoins(long coins) {
		this.coins += coins;
		prefs.putLong("c", this.coins);
		return this;
	}

	public int getStars(int level) {
		// Levels at or below 0, or beyond the cap, report 0 instead of indexing out of range.
		return level <= 0 || level>LevelRules.getScoreCap() ? 0 : stars[level - 1];
	}

	/**
	 * Keeps the best result and returns it. With 2 stars stored, updateStars(l, 3) stores and
	 * returns 3, while updateStars(l, 1) returns 2 and writes nothing. Out-of-range levels return
	 * 0.
	 */
	public int updateStars(int level, int stars) {
		if (level <= 0 || level>LevelRules.getScoreCap()) return 0;
		int old = this.stars[level - 1];
		if (old < stars) {
			this.stars[level - 1] = (byte) stars;
			prefs.putInteger("s" + level, stars);
			return stars;
		}
		return old;
	}

	public int getTotalStars() {
		int sum = 0;
		// All cap entries are summed, including the zeros for unloaded levels.
		for (byte star : stars) {
			sum += star;
		}
		return sum;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public boolean isMusicOn() {
		return musicOn;
	}

	public boolean isNotificationOn() {
		return notificationOn;
	}

	public void setSoundOn(boolean soundOn) {
		// A write to prefs happens only on an actual change. It is not flushed here.
		if (this.soundOn != soundOn) {
			this.soundOn = soundOn;
			prefs.putBoolean("soundOn", soundOn);
		}
	}

	public void setMusicOn(boolean musicOn) {
		if (this.musicOn != musicOn) {
			this.musicOn = musicOn;
			prefs.putBoolean("musicOn", musicOn);
		}
	}

	public void setNotificationOn(boolean newValue) {
		if (this.notificationOn != newValue) {
			this.notificationOn = newValue;
			prefs.putBoolean("notificationOn", newValue);
		}
	}

	public long updateHighScore(int level, long score) {
		// The old score comes from prefs, not a cache. A higher score is written and flushed at
		// once, and a lower one leaves the old score in place and returns it.
		long old = getHighScore(level);
		if (old < score) {
			prefs.putLong("hs" + level, score);
			save();
			return score;
		}
		return old;
	}

	public SaveData setCoins(long amount) {
		if (coins != amount) {
			coins = amount;
			prefs.putLong("c", coins);
			prefs.flush();
		}
		return this;
	}

	public long getCoins() {
		return coins;
	}



	public void markWtf() {
		if (!wtf) {
			wtf = true;
			prefs.putBoolean("wtf", true);
			prefs.flush();
		}
	}

	public void markRated() {
		if (!rated) {
			rated = true;
			prefs.putBoolean("rat", true);
			prefs.flush();
		}
	}

	public void save() {
		prefs.flush();
	}

	public int addBooster(int boosterId) {
		// A missing id counts as 0, so the first addBooster for an unknown id returns 1.
		Integer integer = boosterCounts.get(boosterId);
		if (integer == null) {
			integer = 0;
		}
		integer++;
		boosterCounts.put(boosterId, integer);

		prefs.putInteger("b" + boosterId, integer);
		return integer;
	}

	public boolean useBooster(int boosterId) {
		Integer integer = boosterCounts.get(boosterId);
		if (integer == null) {
			integer = 0;
		}
		// At zero or below, nothing is changed or written, and the caller gets false.
		if (integer <= 0) return false;

		integer--;
		boosterCounts.put(boosterId, integer);

		prefs.putInteger("b" + boosterId, integer);
		return true;
	}

	public int getBoosterCount(int boosterId) {
		Integer integer = boosterCounts.get(boosterId);
		if (integer == null) {
			integer = 0;
		}
		return integer;
	}


	public boolean consumeFirstMessage() {
		// Returns true only on the first call ever. That call flips FM to false and flushes.
		boolean result = prefs.getBoolean("FM", true);
		if (result) {
			prefs.putBoolean("FM", false);
			prefs.flush();
		}
		return result;
	}


	public boolean isShared() {
		return prefs.getBoolean("sh", false);
	}

	/**
	 * Returns true only for the call that flips sh. Later calls return false without writing.
	 */
	public boolean tryMarkShared() {
		if (!this.isShared()) {
			prefs.putBoolean("sh", true);
			prefs.flush();
			return true;
		}
		return false;
	}

	public Preferences getPrefs() {
		return prefs;
	}

	public boolean consumeFirstPassed(int level) {
		// Levels accepted by isScoreCapped use the per-level flags loaded for cap+1 to cap+6. Such
		// a level outside that set gets null and falls through to false.
		if (LevelRules.isScoreCapped(level)) {
			Boolean passed = passedFlags.get(level);
			if (passed != null) {
				if (passed) {
					passedFlags.put(level, false);
					prefs.putBoolean("FP" + level, false);
					prefs.flush();
				}
				return passed;
			}
		} else {
			// This is a high-water mark. With furthestPassed at 3, level 5 returns true and stores
			// 5, and a later level 4 returns false.
			if (level > this.furthestPassed) {
				this.furthestPassed = level;
				prefs.putInteger("FP", level);
				prefs.flush();
				return true;
			}
		}
		return false;
	}

	public boolean consumeFirstWon(int level) {
		if (LevelRules.isScoreCapped(level)) {
			Boolean first = wonFlags.get(level);
			if (first != null) {
				if (first) {
					wonFlags.put(level, false);
					prefs.putBoolean("FW" + level, false);
					prefs.flush();
				}
				return first;
			}
		} else {
			// Works like consumeFirstPassed, but with the FW key and furthestWon.
			if (level > this.furthestWon) {
				furthestWon = level;
				prefs.putInteger("FW", level);
				prefs.flush();
				return true;
			}
		}
		return false;
	}


	public boolean updateLastEarnedLevel(int level) {
		// The stored mark defaults to 0, so level 0 or below never returns true.
		if (level > prefs.getInteger("lei", 0)) {
			prefs.putInteger("lei", level);
			prefs.flush();
			return true;
		}
		return false;
	}

	public boolean isRewardClaimed(int rewardIndex) {
		return prefs.getBoolean("cb" + rewardIndex, false);
	}

	public void markRewardClaimed(int rewardIndex) {
		prefs.putBoolean("cb" + rewardIndex, true);
		prefs.flush();
	}

	public boolean consumeTutorial(int levelType) {
		// There is one flag per level type code. The first call returns true and clears it, and
		// later calls return false.
		String key = "tut" + LevelRules.levelTypeCode(levelType);
		boolean flag = prefs.getBoolean(key, true);
		if (flag) {
			prefs.putBoolean(key, false);
			save();
		}
		return flag;
	}
}
