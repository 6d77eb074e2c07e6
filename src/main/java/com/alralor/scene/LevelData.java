/*
 * Holds one level's loaded content: groups, events, nodes and widgets, a timeline, a position and
 * two counters. The getters return the same arrays the level keeps, so changes made through them
 * change the level.
 */
package com.alralor.scene;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public final class LevelData
{
	public boolean active;
	public boolean finished;

	Array<Song> groups = new Array<Song>();
	Array<JointSpec> events = new Array<JointSpec>();
	Array<AssetSprite> nodes = new Array<AssetSprite>();
	Array<SceneObject> widgets = new Array<SceneObject>();

	CustomProperties timeline;
	public final Vector2 position = new Vector2();
	public int total;
	public int index;

	public final Array<Song> getGroupList()
	{
		return groups;
	}

	/**
	 * Scans in order and returns the first widget whose name equals needle. A null needle or no
	 * match gives null; a widget with a null name throws on equals.
	 */
	public final SceneObject findWidgetByName(String needle)
	{
		SceneObject item = null;

		if (needle != null)
		{
			for (int i = 0, size = widgets.size; i < size; ++i)
			{
				SceneObject next = widgets.get(i);

				if (next.name.equals(needle))
				{
					item = next;
					break;
				}
			}
		}

		return item;
	}

	public final Array<AssetSprite> getNodeList()
	{
		return nodes;
	}

	public final Array<SceneObject> getWidgetList()
	{
		return widgets;
	}

	public final CustomProperties getTimeline()
	{
		return timeline;
	}
}
