package com.alralor.scene;

/**
 * 挂在 body 上的精灵定义：图片路径、所属 body 下标、顶点坐标与翻转标志。
 * <p>
 * name 由 path 去掉目录与扩展名得到，用于查找 atlas region。
 */
public final class AssetSprite implements BodySpriteRenderer.SpriteGeometry, SpriteSource {

    /** 原始图片路径 */
    String path;

    /** 不带目录和扩展名的文件名，用作 TextureAtlas region 名 */
    String name;

    /** 标签 */
    String label;

    float originX;
    float originY;
    float scale;
    float angle;
    float opacity;

    /** 图片中心相对 body 的 x / y 坐标 */
    float posX;
    float posY;

    /** 该精灵所属 body 在 body 列表中的下标 */
    int bodyIndex;

    /** 精灵顶点相对 body 的 x / y 坐标 */
    float[] xs;
    float[] ys;

    /** 是否水平翻转纹理 */
    boolean flipped;

    /** 从 path 取出不带目录与扩展名的文件名 */
    final void deriveName() {
        // A null path gives a null name.
        String p = path;
        if (p == null) {
            name = null;
            return;
        }
        int slash = p.lastIndexOf('/');
        int dot = p.lastIndexOf('.');
        int start = slash < 0 ? 0 : slash + 1;
        // "gfx/wheel.png" gives "wheel"; a path with no dot keeps everything after the last slash.
        int end = dot < 0 ? p.length() : dot;
        name = p.substring(start, end);
    }

    @Override
    public final float[] getXs() {
        return xs;
    }

    @Override
    public final float[] getYs() {
        return ys;
    }

    @Override
    public final boolean isFlipped() {
        return flipped;
    }

    @Override
    public final int getBodyIndex() {
        return bodyIndex;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final float getOpacity() {
        return opacity;
    }
}
