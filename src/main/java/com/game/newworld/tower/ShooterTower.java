/*
 * Drives one shooting tower. attach(idx) must run after construction, because it creates the
 * health component, the emit slot, the waist bone, the attack cooldown and the two touch slots
 * that the other methods read. The touch listeners fill touchSlots and call aimAt, which clamps
 * the aim angle and stores a waist target in angleVelocity. updateWaist, run at the start of each
 * update, turns the waist toward that target: it jumps there while a pointer is held and eases
 * toward it otherwise. update also fires a pooled bullet from the emit slot whenever the cooldown
 * triggers, and an event handler plays hit and death animations and reports the remaining health
 * ratio.
 */
package com.game.newworld.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.attachments.e;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.m;
import com.esotericsoftware.spine.n;
import com.esotericsoftware.spine.p;
import com.esotericsoftware.spine.p0;
import com.esotericsoftware.spine.s;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.HudFactory;
import com.alralor.scene.components.Component;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.EventHandler;
import com.alralor.scene.components.MotionComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.alralor.scene.components.TextureComponent;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.Cooldown2;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.Samples;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.ValueComponent;
import com.alralor.scene.platform.Platform;

/**战塔逻辑*/
public final class ShooterTower extends CharComponent
{        
    Config                    config;
    /**
     * Scratch vector shared by aimAt and update for the emit point; its contents only hold right
     * after one of them computes it.
     */
    Vector2                   emitOffset = new Vector2(); 
    /**
     * angleVelocity is not a rate: aimAt stores the waist target angle in it and updateWaist eases
     * toward it. aimAngle keeps the last clamped aim in degrees, 0 to 360.
     */
    float                     angleVelocity , aimAngle;
    /**
     * Built in attach from attackInterval milliseconds, so the default 500 becomes 0.5. update
     * adds dt to it, and its flag, set and cleared by the touch listener, gates aimAt.
     */
    Cooldown2                 attackTimer;
    int slotIndex;
    private int getEmitOffsetX( ) {return config.getInt( "emitOffx" , 0 );}
    private int getEmitOffsetY( ) {return config.getInt( "emitOffy" , 0 );}
    
    private int getHp( ) {return config.getInt( "hp" , 1 );}   
    private int getPower( ) {return config.getInt( "power" , 1 );}   
    /**腰部骨头*/
    s waistBone;
    /**出弹口插槽*/
    p0 emitSlot;
    EventHandler attackHandler;
    static final class PowerState{
    	public int power;
    }
    PowerState powerState;
    public ShooterTower( final Config confData )
    {
        super( confData.getCharacterData() );
        this.config = confData;
        // Stores the spine info on the owner as a ValueComponent named spine-data and starts the
        // animation named by its idle parameter.
        final ComponentActor exporter = setupEntity( );
        SpineComponent spine = (SpineComponent)exporter.getSystemComponent(Subsystem.RENDER);        
        final SpineInfo spdata = getSpineData();        
        exporter.addComponent( new ValueComponent( spdata , "spine-data" ) );  
        spine.setAnimation( spdata.getParam( "idle" ) );
    }
    
    /**
     * One tracked pointer: pointerId -1 marks the slot free; otherwise it holds the scene2d
     * pointer index and that pointer's last stage coordinates.
     */
    final static class TouchSlot{
    	int pointerId=-1;
    	float targetX,targetY;
    	final TouchSlot setTarget(float x,float y){
    		targetX=x;
    		targetY=y;
    		return this;
    	}
    }
    
    /**
     * Exactly two slots, both created in attach; the listeners reorder entries on re-press and
     * release, because findActiveSlot prefers the higher held index.
     */
    final TouchSlot[] touchSlots=new TouchSlot[2];
    /**
     * 初始化战塔运行态
     * @param idx
     */
    final void attach( int idx )
    {
    	slotIndex = idx;
        final ComponentActor parent = getOwner();        
        HudFactory.applyHitScale( this , config );        
		{
			powerState=new PowerState();
			// Power starts from config power, default 1; resetPower restores it, and each bullet
			// takes it as its points when fired.
			powerState.power=getPower();
		}
        this.healthComponent=new HpComponent (getHp() );
        parent.addComponent(healthComponent);                
        final f0 as = CharComponent.getRenderComponent( parent ).getSkeleton();
        final String slotName = config.getString( "emitSlot" , null );
        // Fails at once when emitSlot is missing from config or not found by name, since aimAt,
        // updateWaist and update all read emitSlot.
        for( ; ; )
        {
            if( slotName == null ) throw new NullPointerException( "slot name cann't be null" );
            emitSlot = as.i( slotName );
            if( emitSlot == null ) throw new RuntimeException( "emit slot not found=" + slotName );
            break;
        }
        attackTimer = new Cooldown2( config.getInt( "attackInterval" , 500 ) / 1000.0f );
        
        // The waist bone name defaults to bone2; a failed lookup throws here rather than later in
        // updateWaist.
        waistBone = as.c( config.getString( "waistBone" , "bone2" ) );
        if( waistBone == null ) throw new NullPointerException( "waistBone is not set" );
        
        //为了调用一点点鼠标输入
        final ComponentActor exporter = getOwner();
        final SpineComponent spine = (SpineComponent)exporter.getSystemComponent(Subsystem.RENDER);        
        final f0 animState = spine.getSkeleton( );
        touchSlots[0] = new TouchSlot( );
        touchSlots[1] = new TouchSlot( );
        // Installed through a queued action, so the owner's parent is looked up when the action
        // runs rather than during attach.
        exporter.addAction( Actions.run( new TouchListenerInstaller( this , exporter , animState ) ) );
        //注册了当前包含的部件的销毁事件
        parent.addEventHandler( attackHandler = new EventHandler( ) {
			@Override
			public final boolean handle( int event )
			{
                // Assumes the owner's parent is a TowerGroup; the hit animation and the first die
                // animation use that group's towerActor and towerStats spine data.
                final TowerGroup towerval = (TowerGroup)ShooterTower.this.getOwner().getParent();
				final ComponentActor towerAttacten = towerval.towerActor;

				final CharComponent towerConf = towerval.towerStats;

				final p towerTr = CharComponent.getRenderComponent( towerAttacten ).getAnimationState( );
				final SpineInfo spdata = towerConf.getSpineData( );
				
				switch( event )
				{
				case 2 : 
					{
						towerTr.m( spdata.getParam("hited"), false );
						break;
					}
				case 1 : 
					towerTr.m( spdata.getParam("die"), false );
					{
						final ComponentActor self = ShooterTower.this.getOwner( );
						final p spineComp = CharComponent.getRenderComponent( self ).getAnimationState( );
						spineComp.m( ShooterTower.this.getSpineData(  ).getParam("die" ) , false );
						self.addAction( Actions.moveBy(0, -180, .7f) );
						spineComp.f( animListener );
					}
					break;	
				}

                // Current health divided by the configured maximum, so 30 of 100 gives 0.3. It is
                // sent as minValue of a pooled sample dispatched with code 2, and skipped when no
                // scene is current.
                final float remainedtowerhp =  (float)healthComponent.getHp() / getHp() ;
                final GameScene scene = GameScene.current( );                  
                if(scene!=null){
                	final Samples.Sample jilu= scene.obtainEvent( );
                	jilu.minValue = remainedtowerhp;
                    scene.getEventQueue().dispatch(jilu,2);
                }	
				return true;
			}
			@Override
			public final int getPriority( )
			{
				return 1;
			}			
		} );		
    }
    @Override
    public final void onRemoved( ){
    	// Unregisters the handler added in attach, so a removed tower no longer reacts to owner
    	// events.
    	this.getOwner().removeEventHandler(attackHandler);
    }
    HpComponent healthComponent;
    n animListener = new m (  ) {
        @Override
        public final void a( int trackIndex , int loopCount )
        {
        }
    };
    /**调整腰部旋转,调整角度=到目标角-出弹口角度*/
    final void updateWaist( )
    {
        // A dead tower keeps its last waist pose.
        if( !healthComponent.isAlive() ) return;        

        final f0 animState = CharComponent.getRenderComponent( getOwner() ).getSkeleton();
        //获得变化后的效果
        animState.u();
        
        //出弹口角度
        final float emitSlotAngle = emitSlot.d().o() + ( (e)emitSlot.a() ).l();
        float delta;
        final TouchSlot activeSlot = findActiveSlot( );
        if( activeSlot == null )
        {
            //无触摸时逐渐转向上次瞄准的角度
            delta = waistBone.j() * .9f + angleVelocity * 0.100000024f;
        }
        else
        {            
            float anglea = aimAngle;
            // When animState.n() is true the aim is mirrored as 180 minus the angle, matching
            // aimAt.
            if( animState.n() ) anglea = 180.0f - anglea;
            // Adds the whole gap between aim and emit angle at once, so the waist follows a held
            // pointer without easing.
            delta = waistBone.j() + (anglea - emitSlotAngle);
        }
        waistBone.b( delta );
    }
    /**瞄向目标*/
    public final void aimAt( final float targetX , final float targetY )
    {
        final s bone = emitSlot.d();
        if( bone == null ) return;
        // Aiming only updates while the attack flag is set; the touch listener sets it on press
        // and clears it on the final release.
        if( !attackTimer.isFlag() ) return;
        final e att = (e)emitSlot.a();
        if( att == null ) return;
        
        final ComponentActor exporter = getOwner();
        final SpineComponent spine = CharComponent.getRenderComponent( exporter );
        final f0 as = spine.getSkeleton();
        as.o().c( exporter.getScaleX() , exporter.getScaleY() );
        as.u();

        // The configured offset is scaled by the attachment's n() and p(), rotated by its l()
        // degrees and passed to bone.d, then measured from the actor position.
        emitOffset.set( getEmitOffsetX() , getEmitOffsetY() );
        emitOffset.scl( att.n() , att.p() );
        emitOffset.rotate( att.l() );
        bone.d( emitOffset );            
        
        final float tx = targetX - ( exporter.getX() + emitOffset.x );
        final float ty = targetY - ( exporter.getY() + emitOffset.y );

        // atan2 gives degrees in -180 to 180; negative values are wrapped, so -30 becomes 330.
        float angle = (float)(Math.atan2( ty , tx ) * 180.0f / Math.PI);            
        
        aimAngle = angle;            
        while( aimAngle > 360.0f ) aimAngle -= 360.0f;
        while( aimAngle < 0.0f ) aimAngle += 360.0f;
        // Clamps into three bands that leave gaps around 90 and 270: 80 becomes 70, 135 stays 135,
        // and 275 becomes 280.
        if( aimAngle <= 90.0f )
        {
            aimAngle = Math.min( aimAngle , 70.0f );
        }
        else if( aimAngle >= 90.0f && aimAngle <= 270.0f )
        {
            aimAngle = MathUtils.clamp( aimAngle , 110.0f , 260.0f );
        }
        else
        {
            aimAngle = Math.max( aimAngle , 280.0f );
        }         
        // Toggles as.n() whenever it disagrees with the target side, so afterwards it is true
        // exactly when tx is negative.
        if( ( tx < 0 ) ^ as.n() )
        {
            as.f( !as.n() );
        }
        final float rotation = emitSlot.d().o() + ( (e)emitSlot.a() ).l();
        final float  waistAngle = waistBone.j();    
        float waistDelta = aimAngle - rotation;
        // The mirrored case measures from 180 minus the aim: aim 135 with rotation 30 and waist 10
        // gives 45 - 30 + 10 = 25 as the waist target.
        if( as.n() ) waistDelta = 180.0f - aimAngle - rotation;
        //腰部目标角度
        angleVelocity = waistDelta + waistAngle;
    }
    //播放射击动画
    final void playShoot( )
    {
        final SpineInfo spdata = getSpineData();
        final SpineComponent spine = CharComponent.getRenderComponent( getOwner() );
        final p ts = spine.getAnimationState();
        ts.m( spdata.getParam("shoot") , true );        
    }
    //播放待机动画
    final void playIdle( )
    {
        final SpineInfo spdata = getSpineData();
        final SpineComponent spine = CharComponent.getRenderComponent( getOwner() );
        final f0 animState = spine.getSkeleton();
        final p ts = spine.getAnimationState();
        ts.m( spdata.getParam("idle") , true );//初始化时的动画
        animState.s();
    }
    /**
     * 1.每帧调整腰部
     * 2.冷却结束时从出弹口发射子弹
     */
    @Override
    public final void update( final float dt )
    {
        updateWaist();
        // The cooldown advances on every update, also for a dead tower; a bullet spawns only when
        // tryTrigger returns true.
        attackTimer.add( dt );
	    if( attackTimer.tryTrigger() )
	    {
	        final ComponentActor exporter = getOwner();
	        final p0 emitSlot = this.emitSlot;
	        final s bone = emitSlot.d();
	        final f0 as = emitSlot.g();
	        as.o().c( exporter.getScaleX() , exporter.getScaleY() );
	        as.u();
	        
	        final e att = (e)emitSlot.a();
	        // Without an attachment on the emit slot, no bullet is created for this trigger.
	        if( att == null ) return;
	        
	        emitOffset.set( getEmitOffsetX() , getEmitOffsetY() );
	        emitOffset.scl( att.n() , att.p() );
	        emitOffset.rotate( att.l() );
	        bone.d( emitOffset );            
	        // Uses the same offset math as aimAt, plus the actor position, to get the spawn point
	        // ex, ey.
	        emitOffset.add( exporter.getX() , exporter.getY() );
	        final float ex = emitOffset.x;
	        final float ey = emitOffset.y;

	        // The bullet actor and its parts come from PoolCache: a texture from region zidan of
	        // ca.atlas, a motion component and a Block.
	        final ComponentActor bulm = PoolCache.obtainComponent();
	        String pack = "ca.atlas";
	        TextureAtlas pack2 = GeomUtil.loadAtlas( pack );

	                {
	                    final Component bodyRenderer = PoolCache.obtain(TextureComponent.class);
	                    TextureComponent tval=(TextureComponent)bodyRenderer;
	                    TextureAtlas.AtlasRegion ar = pack2.findRegion( "zidan" );	
	                    tval.setRegion( ar );
	                    bulm.addComponent( bodyRenderer );
	                }                
	                {
	                	final MotionComponent go = PoolCache.obtain(MotionComponent.class);
		
		                final float rotation = bone.o() + att.l();
		                
		                float finalAng = rotation;
		                // Mirrored like the aim. At 30 degrees and speed 100 the velocity is about
		                // (86.6, 50), or (-86.6, 50) when as.n() is true.
		                if( as.n() ) finalAng = 180.0f - finalAng;
		                
		                final int barrelSpeed = config.getInt( "bulletSpeed" , 100 );
		                go.velocityX = MathUtils.cosDeg( finalAng ) * barrelSpeed;
		                go.velocityY = MathUtils.sinDeg( finalAng ) * barrelSpeed;             
		            	go.accelX = 0 ;
		            	go.accelY = 0;
		                
		                bulm.addComponent( go );
	                }
	            {
	                {                    
	                    Block wr = (Block)PoolCache.obtain(Block.class);
	                    wr.setCombo( 1 );
	                    wr.withDef( Platform.getInstance().getGameData().getBullet( "bullet0" ) );
	                    // Points are read from powerState at fire time, so a power change only
	                    // affects later shots.
	                    wr.setPoints(powerState.power);
	                    bulm.addComponent( wr );
	                }
	            }
	                bulm.setPosition( ex , ey );
	                // scale is a percentage; the default 100 gives 1.0.
	                bulm.setScale( config.getInt( "scale" , 100 ) / 100.0f );
	            ((TowerGroup)( getOwner() == null ? null : getOwner().getParent()) ).addShot( bulm );	        
	            PlatformCalls.sendCode( 38 );
	        }
    }

	public final void resetPower( )
	{
		powerState.power=getPower( );
		
	}
    
    /**
     * Returns the index of the slot tracking pointerId, or -1 when no slot does.
     */
    final int findSlotIndex( int pointerId )
    {
    	for( int i=0;i<touchSlots.length;++i )
    	{
    		if( touchSlots[i].pointerId==pointerId ) return i;
    	}    	
    	
    	return -1;
    }
    
    final TouchSlot findActiveSlot( )
    {
    	// Scans from the last index down, so a held slot 1 wins over slot 0; returns null when no
    	// slot holds a pointer.
    	for( int i=touchSlots.length;--i>=0;)
    	{
    		TouchSlot ts = touchSlots[i];
    		if( ts.pointerId<0 ) continue;
    		
    		return ts;
    	}
    	
    	return null;
    }
}
