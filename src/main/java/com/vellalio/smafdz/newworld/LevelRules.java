/*
 * Static level rules: letter codes for level types, creating and showing the screen for a level,
 * and star tiers from the saved star total. Level type and rank are read from the platform's game
 * data.
 */
package com.vellalio.smafdz.newworld;

import com.alralor.scene.GameCore;
import com.alralor.scene.GeomUtil;
import com.game.newworld.airplane.AirplaneLevel2;
import com.game.newworld.boxing.BoxingScreen;
import com.alralor.scene.newworld.kongfu.KongfuScreen;
import com.evvoro.newworld.robot.RobotLevel;
import com.brivotia.newworld.submarine.SubmarineScreen;
import com.game.newworld.tower.TowerScreen;
import com.alralor.scene.platform.AnalyticsEvent;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.SaveData;

public final class LevelRules {
	/**
	 * Ascending star totals for each tier; getCurrentStar relies on this order.
	 */
	public static final int[] STAR_THRESHOLDS = {5, 10, 15, 25, 35, 50};

	/**
	 * Same limit that isScoreCapped compares against.
	 */
	public static int getScoreCap() {
		return 90;
	}

	/**
	 * Maps a level type 0 to 5 to its letter; any other value throws.
	 */
	public static String levelTypeCode(int type) {
		switch (type) {
			case 0:
				return "T";
			case 1:
				return "A";
			case 2:
				return "K";
			case 3:
				return "S";
			case 4:
				return "R";
			case 5:
				return "B";
			default:
				throw new IllegalArgumentException("illegal level type");
		}
	}

	/**
	 * Chooses the screen class from the level's type, configures it with the index before showing
	 * it, then sends platform code 10.
	 */
	public static void startLevel(int levelIndex) {
		GameCore game = GeomUtil.getGame();
		LevelScreen screen;
		switch (getLevelType(levelIndex)) {
			case 0:
				screen = new TowerScreen(game);
				break;
			case 1:
				screen = new AirplaneLevel2(game);
				break;
			case 2:
				screen = new KongfuScreen(game);
				break;
			case 3:
				screen = new SubmarineScreen(game);
				break;
			case 4:
				screen = new RobotLevel(game);
				break;
			case 5:
				screen = new BoxingScreen(game);
				break;
			default:
				throw new IllegalArgumentException(androidx.activity.result.c.f("glv = ", levelIndex));
		}
		screen.configure(levelIndex);
		GeomUtil.getGame().setScreen(screen);
		PlatformCalls.sendCode(10);
		AnalyticsEvent event = AnalyticsEvent.ofLevel("level_start", levelIndex);
		// When the save data's consumeFirstPassed returns true for this index, the event value is
		// set to level_first_play.
		if (Platform.getInstance().getSaveData().consumeFirstPassed(levelIndex)) {
			event.value = "level_first_play";
		}
	}

	/**
	 * Returns how many thresholds the total reaches: 12 stars reaches 5 and 10, giving 2; below 5
	 * gives 0 and 50 or more gives 6. A null save falls back to the platform's save data.
	 */
	public static int getCurrentStar(SaveData save) {
		if (save == null) {
			save = Platform.getInstance().getSaveData();
		}
		int totalStar = save.getTotalStars();
		int type = -1;
		for (int i = 0; i < STAR_THRESHOLDS.length; i++) {
			if (totalStar >= STAR_THRESHOLDS[i]) {
				type = i;
			}
		}
		int type2 = type + 1;
		return type2;
	}

	public static boolean canUnlockNext() {
		SaveData save = Platform.getInstance().getSaveData();
		int star = getCurrentStar(save);
		// Passes the current tier to the save data and returns its result.
		return save.updateLastEarnedLevel(star);
	}

	public static boolean isScoreCapped(int score) {
		// Strictly greater, so a score of exactly 90 is not capped.
		return score > 90;
	}

	public static int getLevelRank(int index) {
		return Platform.getInstance().getGameData().getLevel(index).getCount();
	}

	public static int getLevelType(int index) {
		return Platform.getInstance().getGameData().getLevel(index).getType().getValue();
	}
}
