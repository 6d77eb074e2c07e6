/*
 * Builds Spine components for characters: the character's description selects a SpineInfo, the
 * skeleton data is loaded through the platform, and a pooled component is set to draw with the
 * platform polygon batch.
 */
package com.vellalio.smafdz.newworld;

import com.esotericsoftware.spine.i0;
import com.alralor.scene.components.SpineComponent;
import com.game.data.PoolCache;
import com.alralor.scene.platform.Platform;

public final class SpineFactory {
    public static i0 loadSpine(SpineInfo info) {
       return Platform.getInstance().loadSkeletonData(info, false);
    }
    public static SpineComponent createCharacter(CharData data) {
        var spineRepo = Platform.getInstance().getGameData();
        var spineInfo = spineRepo.getSpine(data.getDescription());
        var skeletonData = loadSpine(spineInfo);
        var spine = PoolCache.obtainMeter(skeletonData);
        spine.setBatch(Platform.getInstance().getPolygonBatch());
        return spine;
    }

}
