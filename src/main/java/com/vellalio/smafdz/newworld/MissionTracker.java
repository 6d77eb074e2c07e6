/*
 * Tracks one play attempt and scores it against star conditions. Game code reports hurt, time,
 * item use, revive, completion, combo and multi-kill values through update, which fills counters;
 * combo and multi-kill reports also refresh the ComboHud labels. Conditions are built from short
 * codes by parse, stored with add, and each isMet reads the tracker's counters. countMet tallies
 * them only once the mission is marked complete, and each condition can draw its describe() text
 * into a HUD group through the shared drawText helper.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.HudFactory;
import com.app.scene.actor.BitmapTextActor;
import com.alralor.scene.platform.Platform;

public class MissionTracker {
    /**
     * Set by update kind 4 and cleared only by reset; while it is false, countMet reports 0
     * whatever the other counters hold.
     */
    boolean complete;
    /**
     * Use counts per item kind: six slots that line up with ItemUse.itemNames and with the 0 to 5
     * range that parse accepts for E codes.
     */
    int[] itemUses = new int[6];
    /**
     * HUD whose combo and kill labels are refreshed by update kinds 7 and 8. It must be set before
     * either kind is reported with a value of 2 or more.
     */
    ComboHud player;
    int hurtCount;
    float elapsed;
    /**
     * Slot i counts how many times a combo of exactly i+2 was reported; the array only grows,
     * padded with zeros.
     */
    Array<Integer> comboCounts = new Array<>(8);
    /**
     * Same layout as comboCounts, filled by update kind 8 with multi-kill values.
     */
    Array<Integer> itemCounts = new Array<>(4);
    Array<Condition> conditions = new Array<>(3);
    /**
     * Starts true in reset and turns false on update kind 6, so NoRevive holds only while no
     * revive was reported.
     */
    boolean noRevive;

    /**
     * Example: a complete attempt with three conditions, two of which hold, returns 2. An
     * incomplete attempt returns 0 even if conditions hold.
     */
    public final int countMet() {
        if(!complete) return 0;
        int count = 0;
        for(var c : conditions) {
            if(c.isMet(this)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The first character chooses the condition and underscore-separated fields carry its numbers,
     * so B_3 yields ItemUseCount(2) and I_3_2 yields KillStreak(3, 2). A missing field throws
     * ArrayIndexOutOfBoundsException and a non-numeric one throws NumberFormatException. A failed
     * range check or an unknown letter throws IllegalArgumentException.
     */
    public static Condition parse(String code) {
        String[] tuple = code.split("_");
        switch(code.charAt(0)){
            case 'A':return new CompleteMission();
            case 'B':{
                int x = Integer.valueOf(tuple[1]);
                check(x>0, "X must >0");
                // Stored as one less because ItemUseCount is met on strictly more uses: B_3 keeps
                // 2 and needs at least three uses in total.
                return new ItemUseCount(x-1);
            }
            case 'C':{
                int x = Integer.valueOf(tuple[1]);
                check(x>1, "X must >0");
                // ComboOne needs one combo of at least x, so C_5 is met once any combo of 5 or
                // more was reported.
                return new ComboOne(x);
            }
            case 'D':return new NotHurt();
            case 'E':{
                int itemKind = Integer.valueOf(tuple[1]);
                // Item kinds index itemUses, so only 0 to 5 pass.
                check(itemKind>=0&&itemKind<=5, "X must be a valid buf id");
                return new ItemUse(itemKind);
            }
            case 'F':{
                int x = Integer.valueOf(tuple[1]);
                check(x>0, "X must >0");
                return new HurtBelow(x);
            }
            case 'G':return new NoRevive();
            case 'H':{
                int x = Integer.valueOf(tuple[1]);
                check(x>0, "X must >0");
                // The field is in milliseconds, and integer division turns it into whole seconds.
                // H_90000 gives a 90 second limit, while H_500 gives 0 and the TimeLimit
                // constructor throws.
                return new TimeLimit(x/1000);
            }
            case 'J':return new NoItemUse();
            // Letters without their own case land here and need two numbers. An x of at least 2
            // keeps sumComboCounts and sumItemCounts from starting at a negative index.
            default :{
                int x = Integer.valueOf(tuple[1]);
                int y = Integer.valueOf(tuple[2]);
                check(x>1, "X must at least 2");
                check(y>0, "Y must >0");
                if(code.charAt(0)=='C') {
                    return new ComboAtLeast(x, y);
                }
                if(code.charAt(0)=='I') {
                    return new KillStreak(x, y);
                }
                throw new IllegalArgumentException("invalid star code");
            }
        }

    }




    /**
     * Sums slots from x-2 to the end, which gives the number of reported combos of x or more. With
     * comboCounts [0, 2, 1] and x 3, it adds slots 1 and 2 for a result of 3.
     */
    final int sumComboCounts(int x) {
        int count = 0;
        for(int i = x-2; i<comboCounts.size; i++) {
            count += comboCounts.get(i);
        }
        return count;
    }

    /**
     * Same sum over itemCounts, giving the number of multi-kills of x or more; x must be at least
     * 2.
     */
    final int sumItemCounts(int x) {
        int count = 0;
        for(int i = x-2; i<itemCounts.size; i++) {
            count += itemCounts.get(i);
        }
        return count;
    }

    /**
     * The value must box the type each kind casts to, or a ClassCastException follows: Integer for
     * kinds 1, 3, 5, 7 and 8, and Float for kind 2. Unknown kinds are ignored. Kind 1 adds to
     * hurtCount while kind 3 overwrites it.
     */
    public final void update(int kind, Number value) {
        switch (kind) {
            // 1: add hurt
            case 1 -> hurtCount += ((Integer) value).intValue();
            // 4: mission completed
            case 4 -> complete = true;
            // 3: set hurt
            case 3 -> hurtCount = (Integer) value;
            // 5: item used
            case 5 -> {
                // ItemConfig.validateKind checks the kind before it indexes the six-slot array.
                int itemIndex = ItemConfig.validateKind(((Integer) value).intValue());
                itemUses[itemIndex]++;
            }
            // 2: add elapsed time
            case 2 -> elapsed += (Float) value;
            // 6: revived
            case 6 -> noRevive = false;
            // 7: combo reached
            case 7 -> {
                int combo = (Integer) value;
                // Values below 2 change neither the counts nor the HUD.
                if(combo >= 2) {
                    int index = combo-2;
                    Array<Integer> counts;
                    // Pads with zeros until the slot exists: a first combo of 4 grows an empty
                    // array to [0, 0, 0] and then sets slot 2 to 1.
                    for(counts = comboCounts; counts.size<=index;) {
                        counts.add(0);
                    }
                    int count = counts.get(index);
                    count++;
                    comboCounts.set(index, count);
                    ComboHud hud = player;
                    // A tier is computed from these thresholds for both the previous combo and the
                    // new one. Only a different tier swaps the label font and backdrop region to
                    // the entries for the new tier.
                    int[] thresholds = {10, 20};
                    int oldTier = ComboHud.tierIndex(thresholds, hud.lastCombo);
                    int newTier = ComboHud.tierIndex(thresholds, combo);
                    boolean tierChanged = oldTier != newTier;
                    if(tierChanged) {
                        hud.comboLabel.swapFont(hud.digitActors.get(newTier));
                        hud.comboBackdrop.setRegion(hud.comboRegions.get(newTier));
                    }
                    // Labels are attached to the HUD root on first use, and the parent check keeps
                    // later calls from adding them again.
                    if(hud.comboLabel.getParent() == null) {
                        hud.root.addActor(hud.comboLabel);
                    }
                    if(hud.comboBackdrop.getParent() == null) {
                        hud.root.addActor(hud.comboBackdrop);
                    }
                    // The shared text buffer is cleared and rewritten with the new value rather
                    // than replaced.
                    hud.comboText.setLength(0);
                    hud.comboText.append(combo);
                    hud.comboLabel.setVisible(true);
                    hud.comboBackdrop.setVisible(true);
                    // The backdrop pops in only on a tier change, while the number pops in on
                    // every reported combo.
                    if(tierChanged) {
                        ComboHud.popIn(hud.comboBackdrop);
                    }
                    ComboHud.popIn(hud.comboLabel);
                    // Stored so the next report compares tiers against this value.
                    hud.lastCombo = combo;
                }
            }
            // 8: multi kill reached
            case 8 -> {
                int combo = (Integer) value;
                if(combo >= 2) {
                    // Multi-kill values use the same bookkeeping as combos, offset by 2 into
                    // itemCounts, but with tiers split at 5 and 7.
                    int index = combo-2;
                    Array<Integer> counts;
                    for(counts = itemCounts; counts.size<=index;) {
                        counts.add(0);
                    }
                    int count = counts.get(index);
                    count++;
                    itemCounts.set(index, count);
                    ComboHud hud = player;
                    int[] thresholds = {5, 7};
                    int oldTier = ComboHud.tierIndex(thresholds, hud.lastKills);
                    int newTier = ComboHud.tierIndex(thresholds, combo);
                    if(oldTier != newTier) {
                        hud.killLabel.swapFont(hud.digitActors.get(newTier));
                        hud.killBackdrop.setRegion(hud.killRegions.get(newTier));
                    }
                    if(hud.killLabel.getParent() == null) {
                        hud.root.addActor(hud.killLabel);
                    }
                    if(hud.killBackdrop.getParent() == null) {
                        hud.root.addActor(hud.killBackdrop);
                    }
                    // The pulse shows the kill value on every report; this branch has no text
                    // buffer or pop-in.
                    hud.pulse.show(combo);
                    hud.lastKills = combo;
                }
            }
            default -> {
            }
        }
    }

    public final Condition get(int index) {
        return conditions.get(index);
    }
    public final int size() {
        return conditions.size;
    }
    public final void add(Condition condition) {
        this.conditions.add(condition);
    }

    /**
     * Gives every condition the same draw path: draw is final and renders describe(), which
     * defaults to an empty string.
     */
    abstract static class ConditionBase implements Condition {
        @Override
        public String describe() {
            return "";
        }

        @Override
        public final void draw(Group parent, float y) {
            drawText(parent, y, describe());
        }
    }
    static final class CompleteMission extends ConditionBase {
        @Override
        public final boolean isMet(MissionTracker game) {
            return game.complete;
        }

        @Override
        public final String describe() {
            return "complete mission";
        }
    }
    /**
     * Inherits the NoItemBase test, so it is met only when the sum of all itemUses is 0.
     */
    static final class NoItemUse extends NoItemBase {
        @Override
        public final String describe() {
            return "don't use any item";
        }
    }
    /**
     * Met when at least count combos of combo or more were reported, as totalled by
     * sumComboCounts.
     */
    static class ComboAtLeast extends ConditionBase {
        int combo;
        int count;
        ComboAtLeast(int a, int b) {
            this.combo = a;
            this.count = b;
        }
        @Override
        public final boolean isMet(MissionTracker mission) {
            return mission.sumComboCounts(combo) >= count;
        }

        @Override
        public String describe() {
            return "combo " + combo + " or more";
        }
    }
    /**
     * Met while hurtCount is strictly below limit, so F_3 allows at most two hurts.
     */
    static class HurtBelow extends ConditionBase {
        int limit;

        @Override
        public String describe() {
            return "be hurt less than " + limit;
        }

        @Override
        public final boolean isMet(MissionTracker attempt) {
            return attempt.hurtCount < limit;
        }

        HurtBelow(int limit) {
            this.limit = limit;
        }
    }
    static final class TimeLimit extends ConditionBase {
        float seconds;
        TimeLimit(float s) {
            this.seconds = s;
            // The field is assigned before the check, and any limit of 0 or less throws.
            if(s<=0) throw new IllegalArgumentException("time is less or equal to 0");
        }
        @Override
        public final boolean isMet(MissionTracker attempt) {
            // The comparison is strict, so finishing at exactly the limit fails.
            return attempt.elapsed < seconds;
        }

        @Override
        public final String describe() {
            return "complete in " + (int)seconds + " sec";
        }
    }
    /**
     * A limit of 1 makes this hold only while hurtCount is below 1.
     */
    static final class NotHurt extends HurtBelow {
        @Override
        public final String describe() {
            return "don't be hurt";
        }

        NotHurt() {
            super(1);
        }
    }
    static final class NoRevive extends ConditionBase{
        @Override
        public final boolean isMet(MissionTracker game) {
            return game.noRevive;
        }

        @Override
        public final String describe() {
            return "don't revive";
        }
    }
    /**
     * Fixes the needed count at 1; describe matches the parent's wording.
     */
    static final class ComboOne extends ComboAtLeast {
        @Override
        public final String describe() {
            return "combo " + combo + " or more";
        }

        ComboOne(int combo) {
            super(combo, 1);
        }
    }
    /**
     * Met while the chosen item kind has never been used. The name table is indexed by the same
     * kind, so E_2 reads don't use medkit.
     */
    static final class ItemUse extends ItemLimit {
        @Override
        public final String describe() {
            return "don't use " + itemNames[itemIndex];
        }
        static final String[] itemNames = {
            "bomb", "cryogen", "medkit",
            "shield", "stimulant", "teleporter"
        };
        ItemUse(int itemIndex) {
            super(itemIndex);
        }
    }
    /**
     * Met when total uses across all kinds exceed uses. describe adds 1 back, so a uses value of 0
     * reads use item once.
     */
    static final class ItemUseCount extends ItemUseBase {
        @Override
        public final boolean isMet(MissionTracker game) {
            return sumItemUses(game) > uses;
        }

        ItemUseCount(int uses) {
            super(uses);
            if(uses<0) {
                throw new IllegalArgumentException("use buf bigger than "+ uses
                    + " is meaning less");
            }
        }

        @Override
        public final String describe() {
            int count = (this.uses+1);
            if(count==1) {
                return "use item once";
            }else if(count==2) {
                return "use item twice";
            }else {
                return "use item " + count + " times";
            }
        }
    }
    /**
     * Compares one item's use count against needed, which the constructor sets to 1, so any single
     * use of that kind fails the condition.
     */
    static class ItemLimit extends ConditionBase {
        int itemIndex;
        int needed;

        ItemLimit(int itemIndex) {
            this.itemIndex = ItemConfig.validateKind(itemIndex);
            this.needed = 1;
        }

        @Override
        public final boolean isMet(MissionTracker game) {
            return game.itemUses[itemIndex] < needed;
        }
    }
    /**
     * Met when multi-kills of kills or more were reported at least times times, as totalled by
     * sumItemCounts.
     */
    static final class KillStreak extends ConditionBase {
        int kills;
        int times;

        KillStreak(int a, int b) {
            this.kills = a;
            this.times = b;
        }

        @Override
        public final boolean isMet(MissionTracker mission) {
            return mission.sumItemCounts(this.kills)>=times;
        }

        @Override
        public final String describe() {
            return "over "+kills+" kills " + times + " times";
        }
    }
    abstract static class ItemUseBase extends ConditionBase {
        int uses;

        ItemUseBase(int uses) {
            this.uses = uses;
        }

        /**
         * Totals every slot of itemUses regardless of kind.
         */
        protected static int sumItemUses(MissionTracker mission) {
            int[] uses = mission.itemUses;
            int count = 0;
            for(int k : uses) {
                count += k;
            }
            return count;
        }

    }
    /**
     * With uses fixed at 1, a sum below 1 means no item of any kind was used.
     */
    static class NoItemBase extends ItemUseBase {
        @Override
        public final boolean isMet(MissionTracker mission) {
            return sumItemUses(mission)<uses;
        }

        NoItemBase() {
            super(1);
        }
    }
    /**
     * Contract every star condition meets: isMet reads a tracker, describe gives its text, and
     * draw renders that text at a vertical position.
     */
    public interface Condition {
        void draw(Group upperRight, float lower);
        boolean isMet(MissionTracker mission);
        String describe();
    }
    private static void check(boolean success, String err) {
        if(!success) {
            throw new IllegalArgumentException(err);
        }
    }
    /**
     * Each call builds a new text actor from font.fnt with a fixed tint, a left pivot and 0.8
     * scale. It is placed at x 250, 4 units above lower.
     */
    static void drawText(Group group, float lower, String con) {
        Platform.getInstance();
        BitmapTextActor actor = new BitmapTextActor(Platform.loadFont("font.fnt"), con);
        actor.setColor(0.46666667f, 0.29803923f, 0.13333334f, 1.0f);
        actor.setPivotX(0.0f);
        actor.setScale(0.8f);
        HudFactory.placeActor(group, actor, 250.0f, lower + 4.0f);
    }

    public MissionTracker(){
        reset();
    }
    /**
     * Zeroes every counter, empties both count arrays and sets noRevive true; the constructor
     * calls it.
     */
    private void reset(){
        for(int i = 0; i < itemUses.length; i++) {
            itemUses[i] = 0;
        }
        hurtCount = 0;
        complete = false;
        noRevive = true;
        elapsed = 0;
        comboCounts.clear();
        itemCounts.clear();
    }
}
