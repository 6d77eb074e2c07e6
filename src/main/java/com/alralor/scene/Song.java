/*
 * Data for one group: placement, timing, text, flags, notes and a timeline. Only title, artist and
 * timeline have getters; the other fields are package-access.
 */
package com.alralor.scene;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public final class Song
{
	float originX;
	float originY;
	float scale;
	float startTime, endTime;
	float duration;
	String title;
	String artist;
	int difficulty;
	boolean locked;
	boolean hidden;
	boolean mirrored;
	final Vector2 offset = new Vector2();
	final Vector2 size = new Vector2();
	Array<FixtureData> notes = new Array<FixtureData>();
	/**
	 * Stays null unless code in this package sets it.
	 */
	CustomProperties timeline = null;

	public final String getTitle()
	{
		return title;
	}

	public final String getArtist()
	{
		return artist;
	}

	public final CustomProperties getTimeline()
	{
		return timeline;
	}
}
