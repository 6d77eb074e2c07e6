// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

import com.esotericsoftware.spine.attachments.a;

import java.util.ArrayList;

/**
 * One skeleton built from skeleton data: bones, slots, the skin, its position and flip. Bone world transforms
 * are in skeleton space (position not included) and are brought up to date by u().
 */
public class f0 {
    final i0 data;
    final ArrayList<s> bones = new ArrayList<s>();
    final ArrayList<p0> slots = new ArrayList<p0>();
    Skin skin;
    float x, y;
    boolean flipX, flipY;

    public f0(i0 data) {
        this.data = data;
        for (int i = 0, n = data.bones.size(); i < n; i++) {
            BoneData boneData = data.bones.get(i);
            s parent = boneData.parent == null ? null : bones.get(data.bones.indexOf(boneData.parent));
            bones.add(new s(boneData, parent));
        }
        for (int i = 0, n = data.slots.size(); i < n; i++) {
            SlotData slotData = data.slots.get(i);
            p0 slot = new p0(slotData, bones.get(data.bones.indexOf(slotData.bone)), this, i);
            slots.add(slot);
            slot.setToSetupPose();
        }
        u();
    }

    /** The attachment of that name for that slot from the skin, else from the default skin; null if neither has it. */
    a getAttachment(int slotIndex, String name) {
        if (skin != null) {
            a attachment = skin.a(slotIndex, name);
            if (attachment != null) {
                return attachment;
            }
        }
        return data.defaultSkin == null ? null : data.defaultSkin.a(slotIndex, name);
    }

    /** The bone of that name, or null. */
    public s c(String name) {
        for (int i = 0, n = bones.size(); i < n; i++) {
            if (bones.get(i).data.name.equals(name)) {
                return bones.get(i);
            }
        }
        return null;
    }

    /** Sets the position (added to the bones' world positions when drawing). */
    public void d(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Sets the skin (null for none). The slots show its attachments after s() or t(). */
    public void e(Skin skin) {
        this.skin = skin;
    }

    public void f(boolean flipX) {
        this.flipX = flipX;
    }

    public void g(boolean flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }

    /** The slot of that name, or null. */
    public p0 i(String name) {
        for (int i = 0, n = slots.size(); i < n; i++) {
            if (slots.get(i).data.name.equals(name)) {
                return slots.get(i);
            }
        }
        return null;
    }

    public void j(boolean flipY) {
        this.flipY = flipY;
    }

    /** The index of the slot of that name, or -1. */
    public int k(String name) {
        return data.findSlotIndex(name);
    }

    public i0 l() {
        return data;
    }

    /** Sets the skin by name; null sets none. An unknown name throws. */
    public void m(String skinName) {
        if (skinName == null) {
            e(null);
            return;
        }
        Skin found = data.findSkin(skinName);
        if (found == null) {
            throw new IllegalArgumentException("Skin not found: " + skinName);
        }
        e(found);
    }

    public boolean n() {
        return flipX;
    }

    /** The root bone (null when the data has no bones). */
    public s o() {
        return bones.isEmpty() ? null : bones.get(0);
    }

    /** The skin, null until one is set. */
    public Skin p() {
        return skin;
    }

    public float q() {
        return x;
    }

    public float r() {
        return y;
    }

    /** Puts bones and slots back to the setup pose. */
    public void s() {
        for (int i = 0, n = bones.size(); i < n; i++) {
            bones.get(i).setToSetupPose();
        }
        t();
    }

    /** Puts the slots back to their setup attachments (looked up in the current skin, then the default skin). */
    public void t() {
        for (int i = 0, n = slots.size(); i < n; i++) {
            slots.get(i).setToSetupPose();
        }
    }

    /** Computes the bones' world transforms, parents first. */
    public void u() {
        for (int i = 0, n = bones.size(); i < n; i++) {
            bones.get(i).updateWorldTransform(flipX, flipY);
        }
    }
}
