// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

import java.util.ArrayList;

/**
 * An animation: bone rotate/translate/scale keys, slot attachment keys and event keys, interpolated linearly
 * (a key with curve "stepped" holds its value until the next key). Rotate and translate keys are added to the
 * bone's setup pose; scale keys multiply it.
 */
public class k {
    final String name;
    final ArrayList<Timeline> timelines = new ArrayList<Timeline>();
    float[] eventTimes = new float[0];
    EventData[] eventData = new EventData[0];
    float duration;

    k(String name) {
        this.name = name;
    }

    /** Duration in seconds (the time of the last key). */
    public float a() {
        return duration;
    }

    public String f() {
        return name;
    }

    /** Poses the skeleton at that track time. */
    void apply(f0 skeleton, float time, boolean loop) {
        if (loop && duration > 0) {
            time %= duration;
        }
        for (int i = 0, n = timelines.size(); i < n; i++) {
            timelines.get(i).apply(skeleton, time);
        }
    }

    /** Adds to out the events keyed at a time the track passes going from prev (included) to now (excluded). */
    void events(float prev, float now, boolean loop, ArrayList<u> out) {
        for (int i = 0; i < eventTimes.length; i++) {
            for (int c = crossings(eventTimes[i], prev, now, duration, loop); c > 0; c--) {
                out.add(new u(eventData[i]));
            }
        }
    }

    /**
     * How often the track passes time t (of the animation) going from track time prev (included) to now
     * (excluded): at most once without loop, once per loop with it.
     */
    static int crossings(float t, float prev, float now, float duration, boolean loop) {
        if (!loop || duration <= 0) {
            return prev <= t && t < now ? 1 : 0;
        }
        int count = 0;
        float at = t + (float) Math.max(0, Math.ceil((prev - t) / duration)) * duration;
        for (; at < now; at += duration) {
            if (at >= prev) {
                count++;
            }
        }
        return count;
    }

    abstract static class Timeline {
        final float[] times;
        final boolean[] stepped;

        Timeline(int frames) {
            times = new float[frames];
            stepped = new boolean[frames];
        }

        /** Index of the last key at or before time, -1 before the first key. */
        final int frame(float time) {
            int i = -1;
            while (i + 1 < times.length && times[i + 1] <= time) {
                i++;
            }
            return i;
        }

        /** Where time lies between key i and the next one (0 when i is the last key or stepped). */
        final float percent(int i, float time) {
            if (i + 1 >= times.length || stepped[i]) {
                return 0;
            }
            float span = times[i + 1] - times[i];
            return span <= 0 ? 0 : (time - times[i]) / span;
        }

        abstract void apply(f0 skeleton, float time);
    }

    static final int ROTATE = 0, TRANSLATE = 1, SCALE = 2;

    static final class BoneTimeline extends Timeline {
        final int type;
        final int boneIndex;
        final float[] x, y;

        BoneTimeline(int type, int boneIndex, int frames) {
            super(frames);
            this.type = type;
            this.boneIndex = boneIndex;
            x = new float[frames];
            y = new float[frames];
        }

        @Override
        void apply(f0 skeleton, float time) {
            int i = frame(time);
            if (i < 0) {
                return;
            }
            s bone = skeleton.bones.get(boneIndex);
            float pct = percent(i, time);
            int next = Math.min(i + 1, times.length - 1);
            switch (type) {
            case ROTATE:
                float delta = x[next] - x[i];
                delta -= 360 * (float) Math.floor((delta + 180) / 360);
                bone.rotation = bone.data.rotation + x[i] + delta * pct;
                break;
            case TRANSLATE:
                bone.x = bone.data.x + x[i] + (x[next] - x[i]) * pct;
                bone.y = bone.data.y + y[i] + (y[next] - y[i]) * pct;
                break;
            default:
                bone.scaleX = bone.data.scaleX * (x[i] + (x[next] - x[i]) * pct);
                bone.scaleY = bone.data.scaleY * (y[i] + (y[next] - y[i]) * pct);
                break;
            }
        }
    }

    static final class AttachmentTimeline extends Timeline {
        final int slotIndex;
        final String[] names;

        AttachmentTimeline(int slotIndex, int frames) {
            super(frames);
            this.slotIndex = slotIndex;
            names = new String[frames];
        }

        @Override
        void apply(f0 skeleton, float time) {
            int i = frame(time);
            if (i < 0) {
                return;
            }
            String attachmentName = names[i];
            skeleton.slots.get(slotIndex).attachment =
                    attachmentName == null ? null : skeleton.getAttachment(slotIndex, attachmentName);
        }
    }
}
