// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

import com.esotericsoftware.spine.attachments.a;

/** A slot of a skeleton: the attachment it shows on its bone. */
public class p0 {
    final SlotData data;
    final s bone;
    final f0 skeleton;
    final int index;
    a attachment;

    p0(SlotData data, s bone, f0 skeleton, int index) {
        this.data = data;
        this.bone = bone;
        this.skeleton = skeleton;
        this.index = index;
    }

    void setToSetupPose() {
        attachment = data.attachmentName == null ? null : skeleton.getAttachment(index, data.attachmentName);
    }

    /** The attachment shown, or null. */
    public a a() {
        return attachment;
    }

    public s d() {
        return bone;
    }

    public SlotData f() {
        return data;
    }

    public f0 g() {
        return skeleton;
    }
}
