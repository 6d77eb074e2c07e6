// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

/** Setup pose of one bone, as read from the skeleton file. */
class BoneData {
    final String name;
    final BoneData parent;
    float x, y, rotation, scaleX = 1, scaleY = 1;

    BoneData(String name, BoneData parent) {
        this.name = name;
        this.parent = parent;
    }
}
