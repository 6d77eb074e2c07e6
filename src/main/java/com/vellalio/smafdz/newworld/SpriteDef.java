/*
 * Describes one sprite from a CSV row and builds its render component. resource is split on ':'
 * into a spine name and parameter, or into an atlas file and region name. loadSpine and loadImage
 * return null for a null resource. The size column serves as the height.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.TextureComponent;
import com.game.data.PoolCache;
import com.vellalio.smafdz.csv.CsvColumn;
import com.alralor.scene.platform.Platform;

public class SpriteDef{
    @CsvColumn(name = "G")
    int size;
    @CsvColumn(name = "B")
    String animName;
    @CsvColumn(name = "C")
    String resource;
    @CsvColumn(name = "D")
    RenderKind kind;
    @CsvColumn(name = "A")
    String name;
    @CsvColumn(name = "F")
    int width;

    public static SpineComponent loadSpine(String data){
        if(data == null) return null;
        String[] parts = data.split(":");
        Platform platform = Platform.getInstance();
        SpineInfo sd = platform.getGameData().getSpine(parts[0]);
        // The component comes from PoolCache and gets the platform's spine listener; only the part
        // before the colon is used here.
        SpineComponent sc = PoolCache.obtainMeter(platform.loadSkeletonData(sd, false));
        sc.setListener(Platform.getInstance().getSpineListener());
        return sc;
    }
    public static TextureComponent loadImage(String resource){
        if(resource == null) return null;
        String[] parts = resource.split(":");
        // For "items.atlas:coin" the atlas is items.atlas and the region coin; without a colon
        // parts[1] throws.
        TextureAtlas atlas = GeomUtil.loadAtlas(parts[0]);
        TextureAtlas.AtlasRegion region = atlas.findRegion(parts[1]);

        TextureComponent j = new TextureComponent();
        j.setRegion(region);
        return j;
    }

    public final int getHeight(){
        return size;
    }

    public final String getResource(){
        return resource;
    }

    public final String getAnimName(){
        return animName;
    }

    public final RenderKind getKind(){
        return kind;
    }

    public final String getName(){
        return name;
    }

    public final int getWidth(){
        return width;
    }

    public enum RenderKind {
        Image,
        Spine,
    }
}
