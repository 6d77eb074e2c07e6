/*
 * Adds the robot's overlay beside its owner actor and subscribes the robot on the current scene's
 * queue for codes 60 to 63, the ones onMessage handles.
 */
package com.evvoro.newworld.robot;

import com.vellalio.smafdz.newworld.GameScene;

final class RobotAttachRunnable implements Runnable {
    final RobotActor robot;

    RobotAttachRunnable(RobotActor me) { this.robot = me; }

    public final void run() {
        RobotActor r = robot;
        r.getOwner().getParent().addActor(r.overlay);
        GameScene gs = GameScene.current();
        gs.getEventQueue().subscribe(r, 60, 61, 62, 63);
    }
}
