/*
 * Holds an actor's health and its maximum, and applies heals and damage. Heals are capped at the
 * maximum. Damage is cancelled by a ShieldEffect and reduced by a ValueEffect percentage. The
 * owner is notified with event 11 on heal, 2 on surviving damage and 1 on death. Changes to an
 * actor with no health left are ignored.
 */
package com.vellalio.smafdz.newworld;

import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.TaggedPart;

public class HpComponent extends TaggedPart {
	int hp;
	int maxHp;

	/**
	 * A maximum of 1 keeps getHpRatio finite while hp is 0.
	 */
	public HpComponent() {
		this.maxHp = 1;
		setTag("hp");
	}

	public HpComponent(int baseHp) {
		this(baseHp, baseHp);
	}

	private HpComponent(int baseHp, int maxHp) {
		this.hp = baseHp;
		this.maxHp = maxHp;
		setTag("hp");
	}

	/**
	 * Returns true only for the hit that takes hp from above 0 to 0 or below.
	 */
	public boolean applyHpChange(int amount) {
		if (isAlive()) {
			if (amount > 0) {
				this.hp = Math.min(this.maxHp, this.hp + amount);
				getOwner().fireEvent(11);
				return false;
			} else if (amount < 0) {
				ComponentActor owner = getOwner();
				EffectHolder effects = owner.getComponent(EffectHolder.class);
				if (effects != null) {
					StatusEffect.ShieldEffect shield = (StatusEffect.ShieldEffect) effects
							.findEffect(StatusEffect.ShieldEffect.class);
					if (shield != null) {
						return false;
					}
					StatusEffect buff = (StatusEffect.ValueEffect) effects
							.findEffect(StatusEffect.ValueEffect.class);
					if (buff != null) {
						// reduce the damage by a percentage
						amount -= (buff.values[0] * amount) / 100;
					}
					// This check only runs when the actor has an EffectHolder.
					if (amount >= 0) {
						return false;
					}
				}
				this.hp += amount;
				if (isAlive()) {
					owner.fireEvent(2);
					return false;
				}
				owner.fireEvent(1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Also refills hp to the new maximum.
	 */
	public final HpComponent setMaxHp(int maxHp) {
		this.maxHp = maxHp;
		this.hp = maxHp;
		return this;
	}

	public final void setHp(int hp) {
		this.hp = hp;
	}

	@Override
	public final void reset() {
		super.reset();
		this.hp = 0;
		this.maxHp = 1;
	}

	public final int getHp() {
		return this.hp;
	}

	public final int getMaxHp() {
		return this.maxHp;
	}

	public final float getHpRatio() {
		return (float) this.hp / this.maxHp;
	}

	public final boolean isAlive() {
		return this.hp > 0;
	}

	public final boolean isShielded() {
		EffectHolder effects;
		ComponentActor owner = getOwner();
		// True only when the owner exists, has an EffectHolder and that holder has a ShieldEffect.
		return (owner == null || (effects = owner.getComponent(EffectHolder.class)) == null || ((StatusEffect.ShieldEffect) effects.findEffect(StatusEffect.ShieldEffect.class)) == null) ? false : true;
	}
}
