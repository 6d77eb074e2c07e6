package com.alralor.scene;

/**
 * 单个碰撞 fixture 的数据：密度 / 摩擦 / 弹性 / 传感器标志 + 结构化形状。
 */
public final class FixtureData {

    /**
     * 材料名
     */
    String materialName;

    /**
     * 密度
     */
    float density;

    /**
     * 摩擦系数
     */
    float friction;

    /**
     * 弹性
     */
    float restitution;

    /**
     * 是否为传感器
     */
    boolean sensor;

    /**
     * WorldBuilder.createFixtures copies only density, friction, restitution, sensor and shape
     * from this class.
     */
    short categoryBits;

    short groupIndex;

    short startIndex;

    /**
     * 碰撞形状结构化表示：Triangles / Outline / Offset
     */
    MeshData shape;

    /**
     * 自定义属性
     */
    CustomProperties body;
}
