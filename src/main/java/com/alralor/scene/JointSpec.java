package com.alralor.scene;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

/**
 * 关节规格：两个 body 的下标、各自的本地锚点以及按名称存放的浮点 / 布尔属性。
 *
 * 关节类型由 {@link WorldBuilder} 通过 {@link #jointType} 识别：
 * <ul>
 *   <li>{@code "revolute"}</li>
 *   <li>{@code "distance"}</li>
 * </ul>
 */
public final class JointSpec {

    /** 标签 */
    String label = "";

    /** 关节类型：{@code "revolute"} / {@code "distance"} */
    String jointType = "";

    /** body A 本地坐标锚点 */
    Vector2 localAnchorA = new Vector2();

    /** body B 本地坐标锚点 */
    Vector2 localAnchorB = new Vector2();

    /** body A 在已创建 body 列表中的下标 */
    int bodyAIndex = -1;

    /** body B 在已创建 body 列表中的下标 */
    int bodyBIndex = -1;

    /**
     * 浮点型关节属性集合：
     * <ul>
     *   <li>Revolute:  {@code lowerLimit, upperLimit, maxMotorTorque, motorSpeed}</li>
     *   <li>Distance:  {@code dampingRatio, frequency, length}</li>
     * </ul>
     */
    Map<String, Float> floatProps = new HashMap<>();

    /**
     * 布尔型关节属性，如 {@code enableLimit, enableMotor, collideConnected}
     */
    Map<String, Boolean> boolProps = new HashMap<>();

    CustomProperties sourceRef = null;
    Vector2 invDensity = null;

    /**
     * A missing or NaN value reads as 0; e.g. a distance joint without "length" gets length 0.
     */
    public final float getFloat(String name) {
        Float v = floatProps.get(name);
        return v == null || Float.isNaN(v) ? 0f : v;
    }

    /**
     * NaN is stored as given; getFloat turns it into 0.
     */
    final void putFloat(String name, float value) {
        floatProps.put(name, value);
    }

    /**
     * A missing key reads as false.
     */
    public final boolean getBool(String name) {
        Boolean v = boolProps.get(name);
        return v != null && v;
    }
}
