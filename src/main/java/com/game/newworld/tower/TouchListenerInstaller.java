/*
 * Runnable queued on the tower's actor; when it runs, it adds a TowerTouchListener to that actor's
 * parent, passing along the tower and the skeleton the listener uses.
 */
package com.game.newworld.tower;

import com.esotericsoftware.spine.f0;
import com.alralor.scene.components.ComponentActor;

/**安装触键监听*/
final class TouchListenerInstaller implements Runnable
{
	final ShooterTower tower;
	final ComponentActor tamlActor;
	final f0 animState;
	TouchListenerInstaller( ShooterTower t, ComponentActor tamle, f0 arg )
	{
		this.tower = t;
		this.tamlActor = tamle;
		this.animState = arg;
	}
	
	@Override
	public final void run( )
	{
		tamlActor.getParent( ).addListener( new TowerTouchListener(this) );
	}
}
