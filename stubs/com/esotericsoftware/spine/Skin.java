// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

import com.esotericsoftware.spine.attachments.a;

import java.util.ArrayList;
import java.util.HashMap;

/** A named set of attachments, keyed by slot index and attachment name. */
public class Skin {
    final String name;
    final ArrayList<HashMap<String, a>> bySlot = new ArrayList<HashMap<String, a>>();

    Skin(String name) {
        this.name = name;
    }

    void put(int slotIndex, String attachmentName, a attachment) {
        while (bySlot.size() <= slotIndex) {
            bySlot.add(null);
        }
        HashMap<String, a> map = bySlot.get(slotIndex);
        if (map == null) {
            map = new HashMap<String, a>();
            bySlot.set(slotIndex, map);
        }
        map.put(attachmentName, attachment);
    }

    public String b() {
        return name;
    }

    /** The attachment of that name for that slot, or null. */
    public a a(int slotIndex, String attachmentName) {
        if (slotIndex < 0 || slotIndex >= bySlot.size()) {
            return null;
        }
        HashMap<String, a> map = bySlot.get(slotIndex);
        return map == null ? null : map.get(attachmentName);
    }
}
