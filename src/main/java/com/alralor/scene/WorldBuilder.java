/*
 * Turns LevelData into Box2D objects in a fixed order: one body per group, with its fixtures, in
 * group order, then one joint per JointSpec. Joints look bodies up by index in the bodies array,
 * so bodyAIndex and bodyBIndex are positions in groups. An optional Listener sees the data first,
 * can edit each BodyDef and FixtureDef before creation, and receives each finished body. Results
 * are kept in bodies and joints, which each build clears and refills.
 */
package com.alralor.scene;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * 关卡数据构建器：负责把 {@link LevelData} 转换为 Box2D 对象。
 *
 * 核心循环（build）：
 * <ol>
 *   <li>遍历 {@code groups}：按 {@code difficulty} 映射 BodyType，
 *       设置 position / angle / linearDamping / angularDamping / 初速度等物理参数；</li>
 *   <li>对每个 {@link FixtureData}：按形状类型创建
 *       CircleShape / PolygonShape / ChainShape，
 *       设置 density / friction / restitution / sensor 后挂到 Body；</li>
 *   <li>遍历 {@code events}：按 {@code jointType} 创建 Revolute / Distance 关节。</li>
 * </ol>
 *
 * 可选的 {@link Listener} 让外部在每个阶段修改参数或记录结果。
 */
public final class WorldBuilder implements Disposable {

    /** 构造阶段回调。所有钩子可为空实现。 */
    public interface Listener {
        /** 开始构造时调用，传入本次使用的关卡数据与物理世界 */
        void onBuildStart(LevelData viewSpec, World physWorld);

        /** 每个 group 创建完成后回调（含 Body + 原始 {@link Song}） */
        void onBodyCreated(Song srcGroup, Body body);

        /** 每个 group 构造 BodyDef 后、{@code world.createBody} 之前调用，可修改参数 */
        void onBodyDef(BodyDef def);

        /** 每个 fixture 构造 FixtureDef 后、{@code body.createFixture} 之前调用 */
        void onFixtureDef(FixtureDef def);
    }

    /**
     * Stores the level and world from onBuildStart; every hook except onFixtureDef is final, so
     * subclasses can only adjust fixtures.
     */
    public static class ListenerAdapter implements Listener {
        LevelData level;
        World world;

        @Override public final void onBuildStart(LevelData viewSpec, World physWorld) {
            this.level = viewSpec;
            this.world = physWorld;
        }
        @Override public final void onBodyCreated(Song srcGroup, Body body) {
            // no-op
        }

        @Override public final void onBodyDef(BodyDef def) {
            // no-op
        }

        @Override
        public void onFixtureDef(FixtureDef def) {
            // no-op
        }
    }

    /**
     * The getters return these arrays directly, and each build clears them, so callers holding
     * them will see the next build's results.
     */
    Array<Body> bodies = new Array<>();
    Array<Joint> joints = new Array<>();
    Listener listener;

    public final WorldBuilder setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public final Array<Body> getBodies() {
        return bodies;
    }

    public final Array<Joint> getJoints() {
        return joints;
    }

    /**
     * 用指定的 {@link LevelData} 填充 {@code physWorld}，每个 body 的位置都加上 {@code offset}。
     */
    public final void build(World physWorld, LevelData specData, Vector2 offset) {
        bodies.clear();
        joints.clear();
        Array<Song> srcGroups = specData.groups;

        // One BodyDef is reused for all groups; every field set below is rewritten per group, but
        // any other field a listener changes in onBodyDef carries over to later groups.
        BodyDef bdef = new BodyDef();
        if (listener != null) {
            listener.onBuildStart(specData, physWorld);
        }

        for (int i = 0; i < srcGroups.size; i++) {
            Song g = srcGroups.get(i);
            switch (g.difficulty) {
                case 0:
                    bdef.type = BodyDef.BodyType.StaticBody;
                    break;
                case 1:
                    bdef.type = BodyDef.BodyType.KinematicBody;
                    break;
                case 2:
                    bdef.type = BodyDef.BodyType.DynamicBody;
                    break;
                // An unknown type aborts the build, leaving the bodies created so far in the world
                // and in bodies.
                default:
                    throw new IllegalArgumentException("unknown type");
            }
            // set copies g.size, so the group's own vector is not modified; for example, size
            // (1,2) with offset (10,0) gives (11,2).
            bdef.position.set(g.size).add(offset);
            bdef.angle = g.originX;
            bdef.bullet = g.locked;
            bdef.fixedRotation = g.mirrored;
            bdef.linearDamping = g.endTime;
            bdef.angularDamping = g.originY;
            bdef.linearVelocity.set(g.offset);
            bdef.angularVelocity = g.scale;
            bdef.gravityScale = g.startTime;

            if (listener != null) {
                listener.onBodyDef(bdef);
            }
            Body body = physWorld.createBody(bdef);
            createFixtures(body, g, listener);
            if (listener != null) {
                listener.onBodyCreated(g, body);
            }
            bodies.add(body);
        }
        Array<JointSpec> jointSpecs = specData.events;
        // Joints are created only after every body exists, because specs refer to bodies by index.
        for (int i = 0; i < jointSpecs.size; i++) {
            JointSpec spec = jointSpecs.get(i);
            Joint j;
            JointDef jd;
            final Array<Body> bodies = this.bodies;
            if (spec.jointType.equals("revolute")) {
                RevoluteJointDef def = new RevoluteJointDef();
                jd = def;
                def.enableLimit = spec.getBool("enableLimit");
                def.enableMotor = spec.getBool("enableMotor");
                jd.collideConnected = spec.getBool("collideConnected");
                jd.bodyA = bodies.get(spec.bodyAIndex);
                jd.bodyB = bodies.get(spec.bodyBIndex);
                def.localAnchorA.set(spec.localAnchorA);
                def.localAnchorB.set(spec.localAnchorB);
                // Makes the joint angle read zero in the current pose, so lowerLimit and
                // upperLimit are relative to it; for example, B at 0.5 rad and A at 0.2 rad give
                // 0.3.
                def.referenceAngle = jd.bodyB.getAngle() - jd.bodyA.getAngle();
                // getFloat yields 0 for missing or NaN values and getBool yields false for missing
                // ones, so absent limits, torques and speeds become 0.
                def.lowerAngle = spec.getFloat("lowerLimit");
                def.upperAngle = spec.getFloat("upperLimit");
                def.maxMotorTorque = spec.getFloat("maxMotorTorque");
                def.motorSpeed = spec.getFloat("motorSpeed");
            } else if (spec.jointType.equals("distance")) {
                DistanceJointDef def = new DistanceJointDef();
                jd = def;
                jd.bodyA = bodies.get(spec.bodyAIndex);
                jd.bodyB = bodies.get(spec.bodyBIndex);
                def.localAnchorA.set(spec.localAnchorA);
                def.localAnchorB.set(spec.localAnchorB);
                def.dampingRatio = spec.getFloat("dampingRatio");
                def.frequencyHz = spec.getFloat("frequency");
                // A missing length becomes 0 the same way.
                def.length = spec.getFloat("length");
                jd.collideConnected = spec.getBool("collideConnected");
            } else {
                // Any other joint type aborts the build, and joints created earlier stay in the
                // world.
                throw new RuntimeException("no support");
            }
            j = physWorld.createJoint(jd);
            joints.add(j);
        }
    }

    /**
     * 按 group 的 fixture 数据为 body 创建 fixtures，创建后释放对应的 Shape。
     */
    private static void createFixtures(Body body, Song g, Listener listener) {
        Array<FixtureData> fixtures = g.notes;
        // One FixtureDef is reused. Density, sensor, friction and restitution are rewritten each
        // time, but other fields a listener edits, such as filter, persist to later fixtures.
        FixtureDef fd = new FixtureDef();
        for (int i = 0; i < fixtures.size; i++) {
            FixtureData fx = fixtures.get(i);

            fd.density = fx.density;
            fd.isSensor = fx.sensor;
            fd.friction = fx.friction;
            fd.restitution = fx.restitution;

            MeshData mesh = fx.shape;
            Shape shape;
            if (mesh instanceof MeshData.Offset) {
                MeshData.Offset o = (MeshData.Offset) mesh;
                CircleShape cs = new CircleShape();
                shape = cs;
                // Offset meshes become circles, with weight as the radius and position as the
                // center in body coordinates.
                cs.setRadius(o.weight);
                cs.setPosition(o.position);
            } else if (mesh instanceof MeshData.Triangles) {
                MeshData.Triangles m = (MeshData.Triangles) mesh;
                PolygonShape ps = new PolygonShape();
                shape = ps;
                // PolygonShape takes one flat array of x,y pairs, hence the interleave.
                ps.set(interleave(m.xs, m.ys));
            } else if (mesh instanceof MeshData.Outline) {
                MeshData.Outline m = (MeshData.Outline) mesh;
                ChainShape cs2 = new ChainShape();
                shape = cs2;
                cs2.createChain(interleave(m.xs, m.ys));
                boolean prevAdj = m.first != null;
                boolean nextAdj = m.second != null;
                // Optional ghost vertices before the first chain point and after the last one; a
                // null end is left unset.
                if (prevAdj) cs2.setPrevVertex(m.first);
                if (nextAdj) cs2.setNextVertex(m.second);
            } else {
                throw new UnsupportedOperationException("no support");
            }

            fd.shape = shape;
            if (listener != null) {
                listener.onFixtureDef(fd);
            }
            body.createFixture(fd);
            // Box2D copies the shape into the fixture, so the native shape can be freed right
            // away; the shape disposed is whatever fd.shape holds after the listener runs.
            fd.shape.dispose();
        }
    }

    @Override
    public final void dispose() {
    }

    private static float[] interleave(float[] xs, float[] ys) {
        // Alternates the arrays into x,y pairs; for example, xs {0,1} and ys {2,3} give {0,2,1,3}.
        // The loop runs over xs, so both arrays are expected to have equal length.
        float[] result = new float[xs.length + ys.length];
        int i = 0;
        for (int j = 0; j < xs.length; j++) {
            result[i++] = xs[j];
            result[i++] = ys[j];
        }
        return result;
    }
}
