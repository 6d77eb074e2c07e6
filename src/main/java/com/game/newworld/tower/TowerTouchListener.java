/*
 * Maps up to two pointers onto the tower's touchSlots and steers the tower with them. A press
 * claims or refreshes a slot, arms the attack flag, then aims, shoots and turns the waist at once.
 * A drag updates its slot and re-aims at the active slot's target. A release frees and reorders
 * slots, then either keeps aiming at the remaining pointer or, with none left, returns to idle and
 * clears the attack flag.
 */
package com.game.newworld.tower;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class TowerTouchListener extends InputListener
{
	TowerTouchListener( TouchListenerInstaller arg )
	{
		super();
		installer = arg;
	}
	    
	final TouchListenerInstaller installer;
	/**
	 * The slot whose target drags aim at; recomputed with findActiveSlot on release.
	 */
	ShooterTower.TouchSlot activeSlot;
    @Override
    public final boolean touchDown( InputEvent ev, float x, float y, int p, int b)
    {    		
    	final ShooterTower tower = installer.tower;
    	int slotIndex = tower.findSlotIndex( p );
    	ShooterTower.TouchSlot ts=null;
    	// A new pointer takes the first free slot; with both slots taken, ts stays null and the
    	// press is declined.
    	if( slotIndex<0 )
    	{
    		final float stageX = ev.getStageX( );
    		final float stageY = ev.getStageY( );

    		for( int i=0;i<tower.touchSlots.length;++i )
    		{
    			final ShooterTower.TouchSlot free = tower.touchSlots[i];
    			if( free.pointerId>=0 ) continue;
    			
    			free.pointerId = p;
    			free.setTarget( stageX, stageY );
    			ts=tower.touchSlots[i];
    			break;
    		}
    	}
    	else
    	{
    		ts=tower.touchSlots[slotIndex].setTarget( ev.getStageX( ), ev.getStageY( ) );
    		// Re-pressing the pointer in slot 0 while slot 1 is held swaps the two, moving it to
    		// index 1, where findActiveSlot looks first.
    		if( slotIndex==0 )
    		{
    			ShooterTower.TouchSlot ts2 = tower.touchSlots[1];
    			if( ts2.pointerId>=0 )
    			{
    				//切换第2指针的watch target
    				tower.touchSlots[0] = ts2;
    				tower.touchSlots[1] = ts;
    			}
    		}
    	}
    	if( ts==null ) return false;    	
       
       activeSlot = ts;
       
       // Returning true makes scene2d send this pointer's drag and up events to the listener; a
       // dead tower declines the press.
       if( installer.tower.healthComponent.isAlive() )
       {
    	   installer.tower.attackTimer.setFlag(true);
           /**计算射击角度*/
           installer.tower.aimAt( ev.getStageX() , ev.getStageY() );
           /**播放射击*/
           installer.tower.playShoot();
           /**更改腰部骨骼*/
           installer.tower.updateWaist();
           installer.animState.u();
           return true;
        }       
       return false;
    }    
    
    @Override
    public final void touchDragged( InputEvent ev, float x, float y, int p) {
    	final ShooterTower tower = installer.tower;
    	int slotIndex = tower.findSlotIndex( p );
    	if( slotIndex>=0 )
    	{
    		// The dragged pointer's slot is updated, but aiming follows activeSlot, which may
    		// belong to the other pointer.
    		tower.touchSlots[slotIndex].setTarget( ev.getStageX( ), ev.getStageY( ) );
    	}
        if( activeSlot==null || tower.getOwner()==null ) return;
        final ShooterTower.TouchSlot ts = activeSlot;
        tower.aimAt( ts.targetX, ts.targetY );
    }
    
    @Override
    public final void touchUp(InputEvent ev, float x, float y, int p, int b)
    {
    	final ShooterTower tower = installer.tower;
    	// With two slots this runs once, with i = 1. A release in slot 1 clears it; a release in
    	// slot 0 clears it and moves a still-held slot 1 down to index 0.
    	for( int i=tower.touchSlots.length;--i>0;)
    	{
    		ShooterTower.TouchSlot ts = tower.touchSlots[i];
    		if( ts.pointerId==p )
    		{
    			ts.pointerId = -1;
    			continue;
    		}    			
    		
    		final ShooterTower.TouchSlot released = tower.touchSlots[ i-1 ];
    		if( released.pointerId==p )
    		{
    			released.pointerId = -1;
    			
    			if( ts.pointerId>=0 )
    			{
    				//切换第2指针的watch target
    				tower.touchSlots[i-1] = ts;
    				tower.touchSlots[i] = released;
    			}
    		}
    	}
    	activeSlot = tower.findActiveSlot( );
    	if( activeSlot==null )
    	{
    		int count = 0;
    		for( ShooterTower.TouchSlot ts:tower.touchSlots )
    		{
    			if( ts.pointerId>=0 ) count++;
    		}
    		if( count==0 )
    		{
    			// aimAt runs before the flag is cleared, because it returns early once the flag is
    			// false.
    			tower.aimAt( ev.getStageX( ) , ev.getStageY( ) );
    	        tower.playIdle( );
    	        tower.attackTimer.setFlag( false );
    	        return;
    		}
    	}
    	
    	// Another pointer is still held, so aiming and shooting continue at its stored target.
    	final ShooterTower.TouchSlot ts = activeSlot;  	
    	tower.aimAt( ts.targetX, ts.targetY );
        tower.playShoot( );
        tower.updateWaist( );
        installer.animState.u( );    	
    }
}
