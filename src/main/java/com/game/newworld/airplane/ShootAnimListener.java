/*
 * Spine hook used by bomb buff 0; it passes the animation name, 0.5 and null to e0, and its b()
 * callback runs the level's removeOffscreen and returns true.
 */
package com.game.newworld.airplane;

import com.esotericsoftware.spine.e0;

final class ShootAnimListener extends e0 {
   final AirplaneLevel level;

   ShootAnimListener(AirplaneLevel level, String animation) {
      super(animation, 0.5f, null);
      this.level = level;
   }

   @Override
   public boolean b() {
      level.removeOffscreen();
      return true;
   }
}
