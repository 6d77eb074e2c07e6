/*
 * Playback cursor for FrameTimeline, holding the next index, seconds elapsed and the time the next
 * entry is due. The first due time is the first entry's delay converted from milliseconds; an
 * empty source leaves it at 0.
 */
package com.vellalio.smafdz.newworld;

public final class PlaybackState {
	float elapsed;
	int index;
	boolean loop;
	float nextTime;
	Indexed<SpawnEntry> source;
	long startMillis;

	public PlaybackState(Indexed<SpawnEntry> source, boolean loop) {
		this.source = source;
		this.loop = loop;
		this.index = 0;
		this.elapsed = 0.0f;
		if (source.size() > 0) {
			this.nextTime = source.get(0).spawnDelay / 1000.0f;
		}
		this.startMillis = System.currentTimeMillis();
	}
}
