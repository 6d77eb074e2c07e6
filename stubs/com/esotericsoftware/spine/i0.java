// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.ArrayList;

/** Skeleton data: bones, slots, skins, events and animations of one skeleton file. */
public class i0 {
    final ArrayList<BoneData> bones = new ArrayList<BoneData>();
    final ArrayList<SlotData> slots = new ArrayList<SlotData>();
    final ArrayList<Skin> skins = new ArrayList<Skin>();
    final ArrayList<EventData> events = new ArrayList<EventData>();
    final ArrayList<k> animations = new ArrayList<k>();
    Skin defaultSkin;
    /** The atlas whose regions the region attachments hold; null until bound (SkeletonLoader.bind). */
    TextureAtlas atlas;

    /** The animation of that name, or null. */
    public k a(String name) {
        for (int i = 0, n = animations.size(); i < n; i++) {
            k animation = animations.get(i);
            if (animation.name.equals(name)) {
                return animation;
            }
        }
        return null;
    }

    /** The skin named "default", or null when the file has none. */
    public Skin b() {
        return defaultSkin;
    }

    BoneData findBone(String name) {
        for (int i = 0, n = bones.size(); i < n; i++) {
            if (bones.get(i).name.equals(name)) {
                return bones.get(i);
            }
        }
        return null;
    }

    int findSlotIndex(String name) {
        for (int i = 0, n = slots.size(); i < n; i++) {
            if (slots.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    Skin findSkin(String name) {
        for (int i = 0, n = skins.size(); i < n; i++) {
            if (skins.get(i).name.equals(name)) {
                return skins.get(i);
            }
        }
        return null;
    }

    EventData findEvent(String name) {
        for (int i = 0, n = events.size(); i < n; i++) {
            if (events.get(i).name.equals(name)) {
                return events.get(i);
            }
        }
        return null;
    }
}
