/*
 * Spawns effects on a time schedule from a list of SpawnEntry rows. start stores the list and
 * creates a PlaybackState over FrameSource, which hides the first row; start must run before
 * advance or hasNext, because cursor is null until then. advance adds frame time and returns at
 * most one new effect per call, built by the subclass's createEffect from the due entry and its
 * Config.
 */
package com.vellalio.smafdz.newworld;

import com.alralor.scene.components.ComponentActor;
import java.util.List;

public abstract class FrameTimeline {
	PlaybackState cursor;
	protected int count;
	List<SpawnEntry> frames;
	int steps;

	// exposes the frames after the first one
	final class FrameSource implements Indexed {
		@Override
		public final int size() {
			// A null list reports zero entries, so playback emits nothing.
			return frames != null ? frames.size() - 1 : 0;
		}

		@Override
		public final Object get(int index) {
			return frames.get(index + 1);
		}
	}

	public FrameTimeline() {
		steps = 0;
	}

	public final int getMaxIndex() {
		return frames.size() - 1;
	}

	public final ComponentActor advance(float deltaSeconds) {
		PlaybackState state = this.cursor;
		SpawnEntry entry = null;
		state.elapsed += deltaSeconds;
		// Only one entry is emitted per call, even when several are already due; the rest follow
		// on later calls.
		if (!(state.elapsed < state.nextTime)) {
			int size = state.source.size();
			if (state.index < size) {
				entry = state.source.get(state.index);
				state.index++;
				if (state.index >= size) {
					// Looping keeps elapsed and pushes nextTime on by the first delay. For delays
					// 1000, 1500 and 3000, entries fire at 1.0s, 1.5s and 3.0s, and the next cycle
					// starts at 4.0s.
					if (state.loop) {
						state.index = 0;
						state.nextTime += state.source.get(0).spawnDelay / 1000.0f;
					}
				} else {
					// delays are cumulative, so the wait is the difference to the previous entry
					state.nextTime += (state.source.get(state.index).spawnDelay
							- state.source.get(state.index - 1).spawnDelay) / 1000.0f;
				}
			}
		}
		if (entry == null) {
			return null;
		}
		Config config = entry.createContext();
		// steps counts only the entries that actually produced an effect.
		this.steps++;
		return createEffect(entry, config);
	}

	protected abstract ComponentActor createEffect(SpawnEntry entry, Config config);

	public final void start(int count, boolean loop, List<SpawnEntry> frames) {
		this.count = count;
		this.frames = frames;
		this.cursor = new PlaybackState(new FrameSource(), loop);
	}

	public final int getCount() {
		return this.count;
	}

	/**
	 * Always true while looping.
	 */
	public final boolean hasNext() {
		return this.cursor.loop || this.cursor.index < this.cursor.source.size();
	}
}
