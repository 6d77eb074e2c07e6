package com.alralor.scene;

/**
 * 分层精灵渲染的数据源：顶点坐标、翻转标志、所属 body 下标，
 * 以及 SpriteLayer 用来缩放 alpha 的系数。
 */
public interface SpriteSource {
    float[] getXs();
    float[] getYs();
    boolean isFlipped();
    int getBodyIndex();
    float getOpacity();
}
