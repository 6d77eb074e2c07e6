/*
 * A one-shot scene2d action that calls collectAll on its level and then finishes; buff 1 queues it
 * 0.1 s after freezing enemies.
 */
package com.game.newworld.airplane;

import com.badlogic.gdx.scenes.scene2d.Action;

final class CollectAction extends Action {
   final AirplaneLevel level;

   CollectAction(AirplaneLevel level) {
      this.level = level;
   }

   @Override
   public boolean act(float delta) {
      level.collectAll();
      return true;
   }
}
