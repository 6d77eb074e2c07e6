/*
 * Shows a health bar for an actor that carries an HpComponent. attach adds the component only when
 * the config's hpShow is non-zero, or reuses the actor's existing one, and restarts its idle
 * timer. onAdded builds a LayeredBar from atlas regions and adds it to the owner's parent group,
 * or to the group above it when that parent is an ActorLayer. Each update moves the bar toward the
 * current health ratio and repositions it over the owner. The bar is hidden once it has been idle
 * past the configured time.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.ThreePartSprite;
import com.alralor.scene.components.Behavior;
import com.alralor.scene.components.ComponentActor;
import com.melvonex.newworld.ui.LayeredBar;

public class HpBarComponent extends Behavior {
	LayeredBar bar;
	Config config;
	HpComponent health;
	/**
	 * Seconds since the last attach; -1 stops updates until attach sets it back to 0.
	 */
	float idleTimer;
	float maxIdleTime;
	float offsetX;
	float offsetY;

	public static void attach(ComponentActor actor, HpComponent health, Config config) {
		if (config.getInt("hpShow", 0) == 0) {
			return;
		}
		HpBarComponent hub = actor.getComponent(HpBarComponent.class);
		if (hub == null) {
			hub = new HpBarComponent();
			hub.setup(health, config);
			actor.addComponent(hub);
		}
		// Each new attach, as on every hit, shows the bar again and restarts the idle countdown.
		hub.idleTimer = 0.0f;
		if (hub.bar != null) {
			hub.bar.setVisible(true);
			hub.layoutBar();
		}
	}

	/**
	 * Must run before the component is added, because onAdded reads config and health; attach does
	 * this in that order.
	 */
	public final HpBarComponent setup(HpComponent health, Config config) {
		this.health = health;
		this.config = config;
		// Milliseconds to seconds; the default 5000 gives 5s.
		this.maxIdleTime = config.getInt("max_idle_time", 5000) / 1000.0f;
		// A negative offset, as with the -1 default, is replaced in onAdded by a value derived
		// from the bar width and the character box.
		this.offsetX = config.getInt("hpBarOffX", -1);
		this.offsetY = config.getInt("hpBarOffY", -1);
		return this;
	}

	@Override
	public final void update(float deltaSeconds) {
		if (this.idleTimer < 0.0f) {
			return;
		}
		this.idleTimer += deltaSeconds;
		// hide the bar once it has been idle for too long
		if (this.idleTimer >= this.maxIdleTime) {
			if (this.bar != null) {
				this.bar.setVisible(false);
			}
			// After hiding, the sentinel makes later updates return early, but this call still
			// updates and positions the bar.
			this.idleTimer = -1.0f;
		}
		if (this.bar != null) {
			// A negative health ratio is clamped so the bar's target is never below empty.
			float ratio = Math.max(0.0f, this.health.getHpRatio());
			this.bar.setTarget(ratio);
			// Detaches the bar once its displayed value reaches empty; the reference is kept, so
			// onRemoved may call remove again.
			if (this.bar.getCurrent() <= 0.0f) {
				this.bar.remove();
			}
			layoutBar();
		}
	}

	private void layoutBar() {
		Actor owner = getOwner();
		float barX = owner.getX() + this.offsetX;
		// The vertical offset scales with the owner; y 200, offset 40 and scaleY 1.5 give 270.
		float barY = owner.getY() + (this.offsetY * owner.getScaleY()) + 10.0f;
		this.bar.setPosition(barX, barY);
	}

	@Override
	public final void onAdded() {
		super.onAdded();
		Actor owner = getOwner();
		if (owner == null) {
			return;
		}
		TextureAtlas atlas = GeomUtil.loadAtlas("sceneui.atlas");
		String bgName = this.config.getString("hpBg", "hpBg0");
		String fgName = this.config.getString("hpFg", "hpFg0");
		TextureRegion bgRegion = atlas.findRegion(bgName);
		TextureAtlas.AtlasRegion fgRegion = atlas.findRegion(fgName);
		// Width comes from hpLen, or from the background region's width when hpLen is missing.
		float barWidth = this.config.getInt("hpLen", bgRegion.getRegionWidth());
		if (this.offsetX < 0.0f) {
			// Centers the bar horizontally on the owner; a width of 80 gives -40.
			this.offsetX = (-barWidth) / 2.0f;
		}
		if (this.offsetY < 0.0f) {
			this.offsetY = this.config.characterData.boxHeight;
		}
		this.bar = new LayeredBar(barWidth, this.health.getHpRatio());
		ThreePartSprite bgSprite = ThreePartSprite.create(bgRegion, 10, 10);
		ThreePartSprite fgSprite = ThreePartSprite.create(fgRegion, 10, 10);
		this.bar.setLayers(bgSprite, fgSprite);
		this.bar.setPivotX(0.0f);
		Group actorLayer = owner.getParent();
		// Bars of actors inside an ActorLayer go one level up, into that layer's parent.
		Group stage = actorLayer instanceof ActorLayer ? actorLayer.getParent() : actorLayer;
		stage.addActor(this.bar);
	}

	@Override
	public final void onRemoved() {
		if (this.bar != null) {
			this.bar.remove();
		}
	}
}
