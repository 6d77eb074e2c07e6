// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine.attachments;

/** Base of the attachments a slot can show. */
public class a {
}
