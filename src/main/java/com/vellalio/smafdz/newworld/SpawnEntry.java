/*
 * One row of a spawn table, mapped from CSV columns through CsvColumn. It holds a spawn position,
 * a cumulative delay in milliseconds, a character key and a level bundle index. createContext
 * builds the Config used to create the spawned effect.
 */
package com.vellalio.smafdz.newworld;

import com.game.data.GameData;
import com.vellalio.smafdz.csv.CsvColumn;
import com.alralor.scene.platform.Platform;

public class SpawnEntry {
	/**
	 * Columns are bound by position, the letter as a spreadsheet column (A = 0); no header line.
	 */
	@CsvColumn(name = "B")
	int bornX;
	@CsvColumn(name = "C")
	int bornY;
	@CsvColumn(name = "F")
	int levelIndex;
	@CsvColumn(name = "E")
	String tableKey;
	@CsvColumn(name = "D")
	int spawnDelay;

	/**
	 * Without bornY2, returns bornY; otherwise draws uniformly from bornY minus bornY2 up to bornY
	 * plus bornY2, so bornY 300 with bornY2 50 gives [250, 350).
	 */
	public final float randomBornY(Config config) {
		float baseY = this.bornY;
		int rangeY = config.getInt("bornY2", Integer.MIN_VALUE);
		if (rangeY == Integer.MIN_VALUE) {
			return baseY;
		}
		return (float) (Math.random() * (rangeY * 2) + baseY - rangeY);
	}

	public final int getBornX() {
		return this.bornX;
	}

	public final int getBornY() {
		return this.bornY;
	}

	public final Config createContext() {
		Platform platform = Platform.getInstance();
		GameData gameData = platform.getGameData();
		CharData character = gameData.getCharacter(this.tableKey);
		// A negative index uses the shared KeyValueData.INSTANCE instead of a bundle from the game
		// data.
		KeyValueData level = this.levelIndex < 0 ? KeyValueData.INSTANCE : gameData.getBundle(this.levelIndex);
		return new Config(character, level);
	}
}
