package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.i0;
import com.alralor.scene.GeomUtil;
import com.app.scene.actor.LayerGroup;
import com.app.scene.actor.PivotActor;
import com.app.scene.actor.TexStringActor;
import com.app.scene.actor.TextureRegionActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.alralor.scene.platform.Platform;
import com.game.ui.button.Button;
import com.game.ui.button.ScaleButton;
import com.game.ui.button.SimpleButton;

/**
 * Overlay shown during tutorial steps. Contains a mask actor and a spine pointer
 * that can animate taps or circles at arbitrary screen positions.
 */
public class FingerGuide extends LayerGroup implements Disposable {
	/** Plane used to block touches. */
	TextureRegionActor maskActor;
	/** Spine metadata for the finger asset. */
	SpineInfo spineInfo;
	/** Skeleton state for the finger spine asset. */
	i0 spineState;
	/** Component reused on all pointer animations. */
	SpineComponent animComponent;
	/** Actor hosting the pointer component. */
	ComponentActor fingerActor;

	/**
	 * Places the pointer at (x, y) and plays the tap animation.
	 *
	 * @return animation duration in seconds
	 */
	public final float playTapAt(float x, float y) {
		// reset() and fadeIn() remove every child, so the pointer has to be added again on each
		// call.
		this.addActor(this.fingerActor);
		this.fingerActor.setPosition(x, y);
		// Animation names are read from the finger's spine params by key, not hard-coded.
		String animName = this.spineInfo.getParam("tap");
		this.animComponent.getAnimationState().m(animName, true);
		this.animComponent.getSkeleton().s();
		return this.animComponent.getSkeleton().l().a(animName).a();
	}

	/**
	 * Creates a drawable copy of the given actor.
	 */
	public static TextureRegionActor copyRegionActor(TextureRegionActor source) {
		// Only the region and the geometry from copyProperties carry over. Color, actions and
		// listeners do not.
		TextureRegionActor copy = new TextureRegionActor(source.getRegion());
		copyProperties(source, copy);
		return copy;
	}

	/**
	 * Duplicates a label actor, preserving its font and text.
	 */
	public static TexStringActor copyLabel(TexStringActor source) {
		TexStringActor copy = new TexStringActor(source.getFont(), source.getText());
		copyProperties(source, copy);
		return copy;
	}

	/**
	 * Duplicates a Button, returning a new instance with the same visual state.
	 */
	public static Button copyButton(Button source) {
		Button copy;
		if(source instanceof SimpleButton) {
			copy = new SimpleButton(source.getRegion());
		} else if(source instanceof ScaleButton) {
			ScaleButton scaleSource = (ScaleButton)source;
			ScaleButton scaleCopy = new ScaleButton(source.getRegion());
			scaleCopy.setPressScale(scaleSource.getPressScale());
			copy = scaleCopy;
		} else {
			// Other Button types are not handled and give null, so callers must check the result.
			copy = null;
		}
		if(copy != null) {
			// The value is copied but the click listener is not.
			copy.setValue(source.getValue());
			copyProperties(source, copy);
		}
		return copy;
	}

	/**
	 * Copies size, scale, pivot, origin, position, and rotation to the target.
	 */
	private static void copyProperties(PivotActor source, PivotActor target) {
		target.setPosition(source.getX(), source.getY());
		target.setSize(source.getWidth(), source.getHeight());
		target.setPivot(source.getPivotX(), source.getPivotY());
		target.setOrigin(source.getOriginX(), source.getOriginY());
		target.setPosition(source.getX(), source.getY());
		target.setScale(source.getScaleX(), source.getScaleY());
		target.setRotation(source.getRotation());
	}

	/**
	 * Constructs the guide overlay, preparing sprites and default mask size/position.
	 */
	public FingerGuide() {
		// Takes the 1x1 texel at offset (1, 1) inside maskPlane. It is stretched over the whole
		// 800x480 screen by setSize below.
		this.maskActor = new TextureRegionActor(new TextureRegion(GeomUtil.loadAtlas("guide.atlas").findRegion("maskPlane"),
		    1, 1, 1, 1));
		// Touchable so taps on the mask are taken here and do not reach actors beneath it.
		this.maskActor.setTouchable(Touchable.enabled);
		this.maskActor.setSize(800.0F, 480.0F);
		// Bottom-left pivot, so the default position (0, 0) covers the screen.
		this.maskActor.setPivot(0.0F, 0.0F);
		this.maskActor.setColor(ItemConfig.darkColor);
		this.spineInfo = Platform.getInstance().getGameData().getSpine("finger");
		this.spineState = Platform.getInstance().loadSkeletonData(this.spineInfo, true);
		this.animComponent = new SpineComponent();
		this.animComponent.setSkeletonData(this.spineState);
		this.animComponent.setBatch(Platform.getInstance().getPolygonBatch());
		this.fingerActor = new ComponentActor();
		this.fingerActor.addComponent(this.animComponent);
		this.animComponent.getSkeleton().t();
	}

	/**
	 * Clears all children and re-adds the base mask actor.
	 */
	public void reset() {
		this.clear();
		// The mask goes back first, so anything added after it (finger, copied actors) draws above
		// it.
		this.addActor(this.maskActor);
	}

	/**
	 * Plays the looping circle gesture at the pointer's current position.
	 */
	public final void playCircle() {
		String animName = this.spineInfo.getParam("circle");
		this.animComponent.getAnimationState().m(animName, true);
		this.animComponent.getSkeleton().s();
	}

	@Override
	public void dispose() {
		// After dispose, getFingerActor returns null and playTapAt must not be called.
		this.fingerActor = null;
		GeomUtil.unloadAsset(this.spineInfo.getCodeC());
	}

	/** @return spine-driven pointer actor. */
	public final ComponentActor getFingerActor() {
		return this.fingerActor;
	}

	/** @return mask actor blocking touches. */
	public final TextureRegionActor getMaskActor() {
		return this.maskActor;
	}

	/**
	 * Plays the looping hold animation.
	 */
	public final void playHold() {
		String animName = this.spineInfo.getParam("hold");
		this.animComponent.getAnimationState().m(animName, true);
		this.animComponent.getSkeleton().s();
	}

	/**
	 * Removes all children and fades the mask in from transparent to its current alpha.
	 */
	public final void fadeIn() {
		this.reset();
		// The target alpha is read before it is zeroed. It comes from ItemConfig.darkColor, set in
		// the constructor.
		Color maskColor = this.maskActor.getColor();
		float alpha = maskColor.a;
		this.maskActor.setColor(maskColor.r, maskColor.g, maskColor.b, 0.0F);
		this.maskActor.addAction(Actions.alpha(alpha, 0.9F));
	}

	public final void resetAnim() {
		this.animComponent.getSkeleton().t();
		this.animComponent.getAnimationState().j();
	}

	/**
	 * Creates a ready-to-run action sequence that triggers a tap animation once and waits briefly.
	 */
	public final Action tapAction() {
		return Actions.sequence(new Action() {
			@Override
			public final boolean act(float delta) {
				FingerGuide.this.animComponent.getAnimationState()
				    .m(FingerGuide.this.spineInfo.getParam("tap"), false);
				FingerGuide.this.animComponent.getSkeleton().s();
				// Returning true ends this action after one frame, so the sequence moves straight
				// on to the 0.4 s delay.
				return true;
			}
		}, Actions.delay(0.4F));
	}
}
