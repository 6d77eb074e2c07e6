/*
 * A one-shot scene2d action that calls showResult on its level and finishes; a win schedules it
 * one second later.
 */
package com.game.newworld.airplane;

import com.badlogic.gdx.scenes.scene2d.Action;

/** 显示结算页动作 */
final class ResultAction extends Action {
   final AirplaneLevel level;

   ResultAction(AirplaneLevel level) {
      this.level = level;
   }

   @Override
   public boolean act(float delta) {
      level.showResult();
      return true;
   }
}
