/*
 * Turns a p0 whose a() is an attachments.e into a positioned KongfuFighter. Scale, rotation and
 * position come from the attachment combined with the p0's s, and the texture region comes from
 * the attachment.
 */
package com.alralor.scene.newworld.kongfu;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.p0;
import com.esotericsoftware.spine.s;

public final class KongfuActors {
    public static final Vector2 tmpVector = new Vector2();

    static KongfuFighter createActor(p0 slot, float scale) {
        KongfuFighter fighter;
        // A null slot, or a slot whose a() is null, yields null instead of a fighter, so the
        // result must be checked.
        if (slot == null || slot.a() == null) {
            fighter = null;
            return fighter;
        }

        // The cast expects a() to return an e, and any other attachment type throws
        // ClassCastException.
        com.esotericsoftware.spine.attachments.e attachment = (com.esotericsoftware.spine.attachments.e) slot.a();
        f0 skeleton = slot.g();
        s bone = slot.d();

        skeleton.o().f(scale);
        skeleton.u();

        fighter = new KongfuFighter(skeleton.p().b());
        fighter.setRegion(attachment.j());

        float scaleX = bone.p() * attachment.n();
        float scaleY = bone.q() * attachment.p();
        float rotation = bone.o() + attachment.l();
        // When skeleton.n() is true, the rotation is forced to -180 whatever the bone and
        // attachment say, and the fighter is also activated further down, which flips its texture.
        if (skeleton.n()) {
            rotation = -180.0f;
        }

        Actor actor = fighter.getOwner();
        actor.setScale(scaleX, scaleY);
        actor.setRotation(rotation);
        fighter.setSpinSpeed(200.0f);

        // The attachment offset (t, u) is scaled by its n and p and rotated by its l, handed to
        // bone.d, then shifted by the skeleton's q and r. pos is the shared static tmpVector, so
        // the next call overwrites it.
        Vector2 pos = tmpVector.set(attachment.t(), attachment.u()).scl(attachment.n(), attachment.p())
                .rotate(attachment.l());
        bone.d(pos);
        pos.add(skeleton.q(), skeleton.r());
        actor.setPosition(pos.x, pos.y);

        if (skeleton.n()) {
            fighter.activate();
        }
        return fighter;
    }
}
