// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

/** Setup state of one slot: its bone and the attachment it shows in the setup pose. */
public class SlotData {
    final String name;
    final BoneData bone;
    String attachmentName;

    SlotData(String name, BoneData bone) {
        this.name = name;
        this.bone = bone;
    }

    /** The slot's name. */
    public String a() {
        return name;
    }
}
