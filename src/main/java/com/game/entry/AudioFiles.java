/*
 * Lists asset file names for loading and unloading: sound and music names that callers prefix with
 * a folder, the atlases and fonts queued at startup, and a longer list of atlases and fonts to
 * unload. Each getter builds a new Array on every call, so a caller may clear or change the result
 * without affecting later calls.
 */
package com.game.entry;

import com.badlogic.gdx.utils.Array;

public final class AudioFiles {

    /**
     * LoadingScreen stores each loaded sound at the same index as its name here, so inserting a
     * name shifts the index of every later sound.
     */
    public static final String[] soundFiles = new String[] {
        "block.ogg",
        "boomdie.ogg",
        "boom.ogg",
        "buttondisable.ogg",
        "button.ogg",
        "charge.ogg",
        "coinone.ogg",
        "coins.ogg",
        "counting.ogg",
        "die.ogg",
        "fightbutton.ogg",
        "fireflying.ogg",
        "fire.ogg",
        "helicopterbomb.ogg",
        "helicopter.ogg",
        "helicopterplayer.ogg",
        "highscore.ogg",
        "hitbody.ogg",
        "hitmetal.ogg",
        "hit.ogg",
        "hook.ogg",
        "hurt.ogg",
        "kf_fall.ogg",
        "kf_hit_heavy.ogg",
        "kf_hit_light.ogg",
        "kf_weapon_atk.ogg",
        "kongfublock.ogg",
        "losepoint.ogg",
        "missiles.ogg",
        "miss.ogg",
        "newincome.ogg",
        "oneshoot.ogg",
        "reborn.ogg",
        "robot_fire.ogg",
        "robot_rush.ogg",
        "selectlevel.ogg",
        "ship_destroyed.ogg",
        "ship.ogg",
        "shooting.ogg",
        "shop.ogg",
        "skillboom.ogg",
        "skillhealing.ogg",
        "skilliceend.ogg",
        "skillice.ogg",
        "skillnodamage.ogg",
        "skillteleport.ogg",
        "skilluppers.ogg",
        "star_1.ogg",
        "star_2.ogg",
        "star_3.ogg",
        "step.ogg",
        "tank_destroyed.ogg",
        "tank_fire.ogg",
        "tankmove.ogg",
        "throw.ogg",
        "timeout.ogg",
        "title.ogg",
        "tower_axe.ogg",
        "tower_giant.ogg",
        "warning.ogg",
        "hurt_warning.ogg",
    };

    /**
     * LoadingScreen puts these tracks at matching indexes of musicTracks and passes ids 3 and 1 to
     * getMusic, so reordering the list can change which tracks those ids reach.
     */
    public static final String[] musicFiles = new String[] {
        "b_fight.ogg",
        "b_lose.ogg",
        "b_menu.ogg",
        "b_win.ogg",
    };

    public static Array<String> getAtlasList() {
        Array<String> res = new Array<String>(2);
        res.add("bgMain.atlas");
        res.add("shop.atlas");
        return res;
    }

    public static Array<String> getFontList() {
        Array<String> res = new Array<String>(2);
        res.add("font.fnt");
        res.add("lhf.fnt");
        return res;
    }

    /**
     * Holds the startup atlases and fonts plus atlases that create does not queue;
     * LoadingScreen.dispose unloads every name in it.
     */
    public static Array<String> getDisposableList() {
        Array<String> res = new Array<String>(8);
        res.add("lhf.fnt");
        res.add("font.fnt");
        res.add("bgMain.atlas");
        res.add("ui.atlas");
        res.add("shop.atlas");
        res.add("bgTower.atlas");
        res.add("bgAir.atlas");
        res.add("bgKongfu.atlas");
        res.add("bgRobot.atlas");
        res.add("bgSubmarine.atlas");
        res.add("ca.atlas");
        res.add("robot.atlas");
        res.add("submarine.atlas");
        res.add("kongfu.atlas");
        return res;
    }
}
