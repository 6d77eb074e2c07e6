// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.attachments.a;
import com.esotericsoftware.spine.attachments.e;
import com.esotericsoftware.spine.attachments.f;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a skeleton file (JSON) into skeleton data, and binds its region attachments to the regions of an atlas.
 * Read keys:
 * <pre>
 * bones:  [ {name, parent, x, y, rotation, scaleX, scaleY}, ... ]   parents before children; the first is the root
 * slots:  [ {name, bone, attachment}, ... ]                          in drawing order
 * skins:  { skinName: { slotName: { attachmentName:
 *             {type, name, path, x, y, rotation, scaleX, scaleY, width, height} } } }
 *         (or [ {name, attachments: {slotName: {...}}} ]); type "region" (default) or "mesh" (width, height only);
 *         the region is path, else name, else attachmentName; the skin "default" is the default skin
 * events: { eventName: {}, ... }
 * animations: { animationName: {
 *         bones:  { boneName: { rotate: [{time, angle, curve}], translate: [{time, x, y, curve}],
 *                               scale: [{time, x, y, curve}] } },
 *         slots:  { slotName: { attachment: [{time, name}] } },
 *         events: [ {time, name} ] } }
 * </pre>
 * Other keys are ignored. curve "stepped" holds a key's value until the next key; otherwise values are linear.
 * Reading needs neither GL nor an atlas, so it may run on any thread; bind runs on the GL thread.
 */
public final class SkeletonLoader {
    private SkeletonLoader() {
    }

    /**
     * Reads the file. The region attachments hold placeholder's region (null without one) until bind is called.
     */
    public static i0 read(FileHandle file, com.esotericsoftware.spine.ext.a placeholder) {
        if (file.name().endsWith(".skel")) {
            throw new GdxRuntimeException("Binary skeleton files are not read: " + file);
        }
        JsonValue root = new JsonReader().parse(file);
        i0 data = new i0();
        try {
            readBones(data, root.get("bones"));
            readSlots(data, root.get("slots"));
            readSkins(data, root.get("skins"), placeholder);
            for (JsonValue event = child(root.get("events")); event != null; event = event.next) {
                data.events.add(new EventData(event.name));
            }
            for (JsonValue animation = child(root.get("animations")); animation != null; animation = animation.next) {
                data.animations.add(readAnimation(data, animation.name, animation));
            }
        } catch (RuntimeException ex) {
            throw new GdxRuntimeException("Error reading skeleton file: " + file, ex);
        }
        return data;
    }

    /** Gives every region attachment of the data its region of the atlas; a missing region throws. */
    public static void bind(i0 data, TextureAtlas atlas) {
        if (data.atlas == atlas) {
            return;
        }
        for (Skin skin : data.skins) {
            for (HashMap<String, a> attachments : skin.bySlot) {
                if (attachments == null) {
                    continue;
                }
                for (a attachment : attachments.values()) {
                    if (attachment instanceof e) {
                        e region = (e) attachment;
                        TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(region.getPath());
                        if (atlasRegion == null) {
                            throw new GdxRuntimeException("Region not found in atlas: " + region.getPath());
                        }
                        region.setRegion(atlasRegion);
                    }
                }
            }
        }
        data.atlas = atlas;
    }

    /** Whether bind has given the data the regions of an atlas. */
    public static boolean isBound(i0 data) {
        return data.atlas != null;
    }

    private static JsonValue child(JsonValue value) {
        return value == null ? null : value.child();
    }

    private static void readBones(i0 data, JsonValue bones) {
        for (JsonValue map = child(bones); map != null; map = map.next) {
            String parentName = map.getString("parent", null);
            BoneData parent = null;
            if (parentName != null) {
                parent = data.findBone(parentName);
                if (parent == null) {
                    throw new GdxRuntimeException("Parent bone not found: " + parentName);
                }
            }
            BoneData bone = new BoneData(map.getString("name"), parent);
            bone.x = map.getFloat("x", 0);
            bone.y = map.getFloat("y", 0);
            bone.rotation = map.getFloat("rotation", 0);
            bone.scaleX = map.getFloat("scaleX", 1);
            bone.scaleY = map.getFloat("scaleY", 1);
            data.bones.add(bone);
        }
    }

    private static void readSlots(i0 data, JsonValue slots) {
        for (JsonValue map = child(slots); map != null; map = map.next) {
            String boneName = map.getString("bone");
            BoneData bone = data.findBone(boneName);
            if (bone == null) {
                throw new GdxRuntimeException("Slot bone not found: " + boneName);
            }
            SlotData slot = new SlotData(map.getString("name"), bone);
            slot.attachmentName = map.getString("attachment", null);
            data.slots.add(slot);
        }
    }

    private static void readSkins(i0 data, JsonValue skins, com.esotericsoftware.spine.ext.a placeholder) {
        for (JsonValue skinMap = child(skins); skinMap != null; skinMap = skinMap.next) {
            String skinName = skins.isArray() ? skinMap.getString("name") : skinMap.name;
            JsonValue slots = skins.isArray() ? skinMap.get("attachments") : skinMap;
            Skin skin = new Skin(skinName);
            for (JsonValue slotMap = child(slots); slotMap != null; slotMap = slotMap.next) {
                int slotIndex = data.findSlotIndex(slotMap.name);
                if (slotIndex == -1) {
                    throw new GdxRuntimeException("Skin slot not found: " + slotMap.name);
                }
                for (JsonValue entry = slotMap.child(); entry != null; entry = entry.next) {
                    a attachment = readAttachment(entry, placeholder);
                    if (attachment != null) {
                        skin.put(slotIndex, entry.name, attachment);
                    }
                }
            }
            data.skins.add(skin);
            if (skinName.equals("default")) {
                data.defaultSkin = skin;
            }
        }
    }

    /** A region or mesh attachment; null for the kinds that are not kept. */
    private static a readAttachment(JsonValue map, com.esotericsoftware.spine.ext.a placeholder) {
        String type = map.getString("type", "region");
        float width = map.getFloat("width", 0);
        float height = map.getFloat("height", 0);
        if (type.equals("region")) {
            String name = map.getString("name", map.name);
            e region = new e(map.getString("path", name), map.getFloat("x", 0), map.getFloat("y", 0),
                    map.getFloat("rotation", 0), map.getFloat("scaleX", 1), map.getFloat("scaleY", 1), width, height);
            if (placeholder != null) {
                region.setRegion(placeholder.getRegion());
            }
            return region;
        }
        if (type.endsWith("mesh")) {
            return new f(width, height);
        }
        return null;
    }

    private static k readAnimation(i0 data, String name, JsonValue map) {
        k animation = new k(name);
        float duration = 0;
        for (JsonValue boneMap = child(map.get("bones")); boneMap != null; boneMap = boneMap.next) {
            BoneData bone = data.findBone(boneMap.name);
            if (bone == null) {
                throw new GdxRuntimeException("Animation bone not found: " + boneMap.name);
            }
            int boneIndex = data.bones.indexOf(bone);
            for (JsonValue timelineMap = boneMap.child(); timelineMap != null; timelineMap = timelineMap.next) {
                String kind = timelineMap.name;
                int type = kind.equals("rotate") ? k.ROTATE : kind.equals("translate") ? k.TRANSLATE
                        : kind.equals("scale") ? k.SCALE : -1;
                if (type == -1) {
                    continue;
                }
                k.BoneTimeline timeline = new k.BoneTimeline(type, boneIndex, timelineMap.size);
                int i = 0;
                for (JsonValue frame = timelineMap.child(); frame != null; frame = frame.next, i++) {
                    readFrame(timeline, i, frame);
                    if (type == k.ROTATE) {
                        timeline.x[i] = frame.getFloat("angle", 0);
                    } else {
                        float base = type == k.SCALE ? 1 : 0;
                        timeline.x[i] = frame.getFloat("x", base);
                        timeline.y[i] = frame.getFloat("y", base);
                    }
                }
                animation.timelines.add(timeline);
                duration = Math.max(duration, last(timeline.times));
            }
        }
        for (JsonValue slotMap = child(map.get("slots")); slotMap != null; slotMap = slotMap.next) {
            int slotIndex = data.findSlotIndex(slotMap.name);
            if (slotIndex == -1) {
                throw new GdxRuntimeException("Animation slot not found: " + slotMap.name);
            }
            JsonValue keys = slotMap.get("attachment");
            if (keys == null) {
                continue;
            }
            k.AttachmentTimeline timeline = new k.AttachmentTimeline(slotIndex, keys.size);
            int i = 0;
            for (JsonValue frame = keys.child(); frame != null; frame = frame.next, i++) {
                timeline.times[i] = frame.getFloat("time", 0);
                timeline.names[i] = frame.getString("name", null);
            }
            animation.timelines.add(timeline);
            duration = Math.max(duration, last(timeline.times));
        }
        JsonValue events = map.get("events");
        if (events != null) {
            ArrayList<JsonValue> frames = new ArrayList<JsonValue>();
            for (JsonValue frame = events.child(); frame != null; frame = frame.next) {
                frames.add(frame);
            }
            animation.eventTimes = new float[frames.size()];
            animation.eventData = new EventData[frames.size()];
            for (int i = 0; i < frames.size(); i++) {
                String eventName = frames.get(i).getString("name");
                EventData eventData = data.findEvent(eventName);
                if (eventData == null) {
                    throw new GdxRuntimeException("Event not found: " + eventName);
                }
                animation.eventTimes[i] = frames.get(i).getFloat("time", 0);
                animation.eventData[i] = eventData;
                duration = Math.max(duration, animation.eventTimes[i]);
            }
        }
        animation.duration = duration;
        return animation;
    }

    private static void readFrame(k.Timeline timeline, int i, JsonValue frame) {
        timeline.times[i] = frame.getFloat("time", 0);
        JsonValue curve = frame.get("curve");
        timeline.stepped[i] = curve != null && curve.isString() && "stepped".equals(curve.asString());
    }

    private static float last(float[] times) {
        return times.length == 0 ? 0 : times[times.length - 1];
    }
}
