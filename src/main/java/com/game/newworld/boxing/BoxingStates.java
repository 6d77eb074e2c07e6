/*
 * Two state records, each tagged with a short type code through TypedState. CodedIntState returns
 * 4 and carries an index. JointBodyState returns 5 and pairs a fixed body with an optional joint,
 * label, frame count and owning fighter.
 */
package com.game.newworld.boxing;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;

public final class BoxingStates {

    static final class CodedIntState implements TypedState {
        int index;

        public CodedIntState(int index) {
            this.index = index;
        }

        @Override
        public short getType() {
            return 4;
        }
    }

    static final class JointBodyState implements TypedState {
        final Body body;
        Joint joint;
        String label;
        int frames;
        Fighter owner = null;

        JointBodyState(Body body) {
            this.body = body;
        }

        @Override
        public short getType() {
            return 5;
        }

        /**
         * Returns the joint's body A, not the stored body field, and returns null until a joint is
         * set.
         */
        public Body getBody() {
            return joint != null ? joint.getBodyA() : null;
        }
    }
}
