/*
 * Builds and drives one physics boxer. setup loads a level description and has WorldBuilder create
 * the bodies and joints, while the listener callbacks set collision group, damping and torso mass;
 * it then indexes parts by title and attaches a PartInfo to each body. A type-2 hand can grab
 * another body through a revolute joint kept in links. act holds grabbed bodies up against
 * gravity, and detachJoints releases them with an outward push. explode breaks the skeleton,
 * scatters the parts and removes them five seconds later, while per-part flashes fade in act and
 * are drawn in draw. setup must run before loadAttachments, act or draw.
 */
package com.game.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.AssetSprite;
import com.alralor.scene.BodySpriteRenderer;
import com.alralor.scene.CustomProperties;
import com.alralor.scene.LevelData;
import com.alralor.scene.RegionLookup;
import com.alralor.scene.SpriteLayer;
import com.alralor.scene.Song;
import com.alralor.scene.WorldBuilder;
import com.alralor.scene.WorldLoader;
import com.alralor.scene.components.Component;
import com.alralor.scene.components.ComponentActor;
import com.vellalio.smafdz.newworld.HpComponent;
import com.alralor.scene.tree.core.Task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Fighter extends ComponentActor implements WorldBuilder.Listener {
    /**
     * Stored as each body's user data by buildPartIndex; getType reports the owning fighter's
     * attack type, not anything about the part itself.
     */
    public static final class PartInfo implements TypedState {
        Fighter owner;
        /**
         * Position of the body in parts2 and of its definition in partDefs.
         */
        int index;
        String partName;
        String partTypeName;
        /**
         * The part's hurtFactor property divided by 100, so a missing property gives 1.0.
         */
        float hurtFactor;
        /**
         * Type code 1 to 4 from buildPartIndex; onHit only grabs with parts whose code is 2.
         */
        short partType;

        @Override
        public final short getType() {
            return owner.getAttackType();
        }
    }

    // Each non-player fighter gets its own negative collision group so its parts do not collide with each other.
    private static short nextGroup = -3;
    /**
     * Player fighters share -2; other fighters take -3, -4 and so on from nextGroup in setup.
     */
    private short groupIndex;
    private int power;
    World world;
    LevelData skeletonData;
    /**
     * Bodies in build order; buildPartIndex pairs entry i with partDefs entry i.
     */
    Array<Body> parts2;
    Array<Joint> joints;
    Body torso;
    Body upperBody;
    RegionLookup atlas;
    SpriteLayer renderer;
    BodySpriteRenderer spriteRenderer;
    Array<Song> partDefs;
    /**
     * Maps a part title such as body0 or arm_l1 to its index in parts2.
     */
    final Map<String, Integer> partIndex = new HashMap();
    /**
     * Grab state of bodies currently pinned to this fighter's hands; joinParts adds to it and
     * detachJoints empties it.
     */
    Array<BoxingStates.JointBodyState> links = new Array();
    private Array<Body> leftArmParts = new Array();
    private Array<Body> rightArmParts = new Array();
    private Array<Body> leftLegParts = new Array();
    private Array<Body> rightLegParts = new Array();
    private Placeholder lastHit = null;
    /**
     * One slot per part, null when no sprite is bound to that part; the inner lists run parallel
     * to those in regions.
     */
    final Array<Array<BodySpriteRenderer.SpriteGeometry>> attachments = new Array();
    final Array<Array<TextureRegion>> regions = new Array();
    final Array<FlashEffect> flashes = new Array();
    /**
     * Sum of part masses, filled in by setup and used to scale torques and forces.
     */
    float totalMass;
    float inertia;
    BodyConfig config;
    /**
     * Counts down in act while non-negative; resetStun sets it to 0.4 seconds.
     */
    float stunTimer;
    float range = 10.0F;
    HpComponent animator = new HpComponent();
    Task behavior;
    float idleTime = MathUtils.random(4.0F);
    /**
     * Default attack type for non-player fighters; PlayerFighter sets 2.
     */
    short attackType = 3;
    /**
     * A 5 second cooldown that starts ready because Timer2 begins with 5 seconds elapsed.
     */
    Timer2 punchCooldown;
    Timer2 guardCooldown;

    /**
     * Returns 100 when the property is absent, so callers that divide by 100 get 1.0.
     */
    private static int readIntProperty(CustomProperties customProperties, String name) {
        if (customProperties != null) {
            Integer value = customProperties.get(name, Integer.class);
            if (value != null) return value;
        }
        return 100;
    }

    /**
     * Returns null for an unknown title; setup's limb loops rely on this to stop.
     */
    public final Body findPart(String name) {
        Integer index = partIndex.get(name);
        return (index == null) ? null : parts2.get(index);
    }

    /**
     * Registers the animator as a component on each call and returns whatever setMaxHp gives for
     * the value.
     */
    final HpComponent getFrame(int animationFrame) {
        addComponent((Component) animator);
        return animator.setMaxHp(animationFrame);
    }

    public final void explode() {
        // Skeleton joints go first, so the impulses below send the parts apart instead of pulling
        // against each other.
        for (Joint link : joints) world.destroyJoint(link);
        joints.clear();
        Vector2 velocity = new Vector2();
        for (Body part : parts2) {
            // Speed is a random whole number from 5 to 12, rotated by a random angle in degrees;
            // the impulse is applied up to one unit away from the centre, so parts also spin.
            velocity.set(MathUtils.random(5, 12), 0).rotate(MathUtils.random(0, 360));
            Vector2 center = part.getWorldCenter();
            part.applyLinearImpulse(
                    velocity.x,
                    velocity.y,
                    center.x + MathUtils.random(),
                    center.y + MathUtils.random(),
                    true);
        }
        // Also releases any bodies this fighter's hands are holding.
        detachJoints();
        // The bodies stay in the world for 5 seconds before removeBodies runs, which does nothing
        // for a player.
        addAction(
                Actions.delay(
                        5,
                        new Action() {
                            @Override
                            public final boolean act(float delta) {
                                Fighter.this.removeBodies();
                                return true;
                            }
                        }));
    }

    private static String readStringProperty(CustomProperties customProperties, String name) {
        if (customProperties != null) {
            String value = customProperties.get(name, String.class);
            if (value != null) return value;
        }
        return null;
    }

    /**
     * Returns the first matching prefix, e.g. "arm_l0" gives "arm", and "X" when none matches.
     */
    private static String getPartType(String name) {
        String[] prefixes = {"head", "body", "arm", "leg"};
        for (String prefix : prefixes) if (name.startsWith(prefix)) return prefix;
        return "X";
    }

    public final Fighter setup(
            World world, String levelLoader, com.badlogic.gdx.math.Vector2 spawnPosition) {
        this.punchCooldown = new Timer2(5);
        this.guardCooldown = new Timer2(0.5F);
        float inertiaSum = 0.0F;
        this.world = world;
        short groupIndex;
        // The player always uses -2, while each other fighter consumes the next lower group from
        // the shared counter.
        if (this instanceof PlayerFighter) groupIndex = -2;
        else {
            groupIndex = Fighter.nextGroup;
            Fighter.nextGroup = (short) (groupIndex - 1);
        }
        this.groupIndex = groupIndex;
        LevelData levelData = WorldLoader.load(levelLoader);
        WorldBuilder listener = new WorldBuilder();
        // build calls back into this fighter as its listener, so groupIndex must be set before it
        // runs.
        listener.setListener(this);
        listener.build(world, levelData, spawnPosition);
        this.skeletonData = levelData;
        this.parts2 = listener.getBodies();
        this.joints = listener.getJoints();
        this.partDefs = levelData.getGroupList();
        // buildPartIndex fills partIndex, which assignParts and findPart read; assignParts fails
        // with a NullPointerException if body0 or body1 is missing.
        buildPartIndex();
        assignParts();
        for (Body part : this.parts2) part.setGravityScale(0.5F);
        this.totalMass = 0.0F;
        for (Body part : this.parts2) this.totalMass += part.getMass();
        // Moment of inertia of all parts around the torso position.
        Vector2 torsoPosition = this.torso.getPosition();
        float torsoPositionX = torsoPosition.x;
        float torsoPositionY = torsoPosition.y;
        for (Body part : this.parts2) {
            Vector2 position = part.getPosition();
            float deltaPositionX = position.x - torsoPositionX;
            float deltaPositionY = position.y - torsoPositionY;
            // Mass times squared distance, e.g. a part of mass 2 that lies 3 across and 4 up from
            // the torso adds 2 × 25 = 50.
            inertiaSum += (deltaPositionY * deltaPositionY + deltaPositionX * deltaPositionX) * part.getMass();
        }
        this.inertia = inertiaSum;
        this.leftArmParts.clear();
        // Collects arm_l0, arm_l1 and so on up to the first missing index, so with arm_l0 and
        // arm_l2 only arm_l0 is kept; the other limbs work the same way.
        int leftIndex = 0;
        while (true) {
            Body part = findPart("arm_l" + leftIndex);
            if (part == null) break;
            this.leftArmParts.add(part);
            leftIndex++;
        }
        this.rightArmParts.clear();
        int rightIndex = 0;
        while (true) {
            Body part = findPart("arm_r" + rightIndex);
            if (part == null) break;
            this.rightArmParts.add(part);
            rightIndex++;
        }
        this.leftLegParts.clear();
        int leftLegIndex = 0;
        while (true) {
            Body part = findPart("leg_l" + leftLegIndex);
            if (part == null) break;
            this.leftLegParts.add(part);
            leftLegIndex++;
        }
        this.rightLegParts.clear();
        int rightLegIndex = 0;
        while (true) {
            Body part = findPart("leg_r" + rightLegIndex);
            // The end of the last limb loop is also the only return from setup.
            if (part == null) return this;
            this.rightLegParts.add(part);
            rightLegIndex++;
        }
    }

    final void setPower(int value) {
        this.power = value;
    }

    /**
     * Binds the sprite layer and builds per-part sprite and region lists that draw uses for flash
     * overlays.
     */
    public final SpriteLayer loadAttachments(RegionLookup atlasLookup) {
        this.atlas = atlasLookup;
        this.renderer = new SpriteLayer();
        this.renderer.brighten();
        this.renderer.bind(this.skeletonData.getNodeList(), this.parts2, atlasLookup);
        this.attachments.clear();
        this.regions.clear();
        // Slots are filled with null first so that set(bodyIndex) below works; each sprite's body
        // index must be below parts2.size.
        for (int i = 0; i < this.parts2.size; i++) {
            this.attachments.add(null);
            this.regions.add(null);
        }
        for (AssetSprite sprite : this.skeletonData.getNodeList()) {
            int bodyIndex = sprite.getBodyIndex();
            // Two sprites on body 3 end up in attachments[3] and regions[3] at matching positions.
            Array<BodySpriteRenderer.SpriteGeometry> bodyAttachments = this.attachments.get(bodyIndex);
            if (bodyAttachments == null) {
                bodyAttachments = new Array();
                this.attachments.set(bodyIndex, bodyAttachments);
            }
            bodyAttachments.add(sprite);
            Array<TextureRegion> bodyRegions = this.regions.get(bodyIndex);
            if (bodyRegions == null) {
                bodyRegions = new Array();
                this.regions.set(bodyIndex, bodyRegions);
            }
            // Regions are looked up with the prefix "red"; a null result is kept and then skipped
            // in draw.
            bodyRegions.add(atlasLookup.findRegion("red" + sprite.getName()));
        }
        this.spriteRenderer = new BodySpriteRenderer();
        this.spriteRenderer.brighten();
        return this.renderer;
    }

    /**
     * Reuses the effect already running for this part, if any, so repeated hits restart one flash
     * instead of stacking.
     */
    public final void addFlash(int partIndex) {
        FlashEffect effect;
        Iterator<FlashEffect> it = this.flashes.iterator();
        while (true) {
            if (!it.hasNext()) {
                effect = null;
                break;
            }
            effect = it.next();
            if (effect.frame == partIndex) break;
        }
        if (effect == null) {
            effect = new FlashEffect(this, partIndex);
            this.flashes.add(effect);
        }
        // peakScale serves as the flash's elapsed time, so setting it to 0 restarts the timeline,
        // with alpha at 1.
        effect.peakScale = 0;
        effect.tint.a = 1;
    }

    public final void reset2() {
        // Non-player fighters lose their behaviour, so act stops ticking it.
        if (!(this instanceof PlayerFighter)) this.behavior = null;
        // Once explode has cleared the joints, further calls only drop the behaviour.
        if (this.joints.size <= 0) return;
        // explode is deferred to the next actor update instead of running inside the caller.
        addAction(
                new Action() {
                    @Override
                    public final boolean act(float delta) {
                        Fighter.this.explode();
                        return true;
                    }
                });
    }

    @Override
    public final void onBodyDef(BodyDef bodyDef) {
        // Every body built for this fighter falls at half gravity and has no damping.
        bodyDef.gravityScale = 0.5F;
        bodyDef.linearDamping = 0;
        bodyDef.angularDamping = 0;
    }

    // Pins the hit body to the hand fixture with a limited revolute joint.
    final void joinParts(Fixture fixture, Body body) {
        // A body already held by this fighter is never joined a second time.
        for (BoxingStates.JointBodyState link : this.links) if (link.body == body) return;
        Body handBody = fixture.getBody();
        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.bodyA = handBody;
        jointDef.bodyB = body;
        CircleShape circleShape = (CircleShape) fixture.getShape();
        Vector2 shapePosition = circleShape.getPosition();
        // Anchors the circle's centre on the hand to the held body's origin.
        jointDef.localAnchorA.set(shapePosition);
        jointDef.localAnchorB.set(0, 0);
        // Rounds the relative angle to whole turns, e.g. 7.0 rad gives round(1.11) = 1 turn, so
        // the limit keeps the body within 0.2094 rad (12 degrees) of the hand's angle modulo a
        // full turn.
        jointDef.referenceAngle =
                MathUtils.PI2 * ((float) Math.round((body.getAngle() - handBody.getAngle()) / MathUtils.PI2));
        jointDef.enableLimit = true;
        jointDef.lowerAngle = -0.209439516F;
        jointDef.upperAngle = 0.209439516F;
        jointDef.enableMotor = false;
        // The held body takes the hand's negative group, so it stops colliding with its holder
        // while pinned.
        short groupIndex = fixture.getFilterData().groupIndex;
        for (Fixture current : body.getFixtureList()) {
            Filter filter = current.getFilterData();
            filter.groupIndex = groupIndex;
            current.setFilterData(filter);
        }
        RevoluteJoint revoluteJoint = (RevoluteJoint) this.world.createJoint(jointDef);
        // The held body's user data must be a JointBodyState, or this cast throws; the joint's own
        // user data points back to this fighter.
        BoxingStates.JointBodyState state = (BoxingStates.JointBodyState) body.getUserData();
        state.joint = revoluteJoint;
        revoluteJoint.setUserData(this);
        this.links.add(state);
    }

    /**
     * Ignored unless the punch cooldown is ready, this part's type is 2 and its fixture is a circle
     * on a hand that holds no weapon yet. The join is deferred to an action so the joint is not
     * created inside a world step.
     */
    public final void onHit(Fixture handFixture, PartInfo myPart, Body weaponBody) {
        if (!this.punchCooldown.isReady()) return;
        if (myPart.partType != 2) return;
        if (!(handFixture.getShape() instanceof CircleShape)) return;
        Body handBody = handFixture.getBody();
        // A hand that is already holding something cannot grab again.
        for (BoxingStates.JointBodyState link : this.links)
            if (link.getBody() == handBody) return;
        addAction(
                new Action() {
                    @Override
                    public final boolean act(float delta) {
                        Fighter fighter = Fighter.this;
                        // The fixture and body from the hit are captured and joined when the
                        // action runs.
                        fighter.joinParts(handFixture, weaponBody);
                        return true;
                    }
                });
    }

    @Override
    public final void onFixtureDef(FixtureDef fixtureDef) {
        // Each fixture built for this fighter gets its group, so its own parts never collide.
        fixtureDef.filter.groupIndex = this.groupIndex;
    }

    @Override
    public final void onBuildStart(LevelData levelData, World world) {
        this.world = world;
        this.skeletonData = levelData;
    }

    @Override
    public final void onBodyCreated(Song song, Body body) {
        if (song.getTitle().startsWith("body")) {
            // getMassData returns a copy: scale it (inertia too, so it stays valid) and set it back.
            MassData massData = body.getMassData();
            massData.mass *= 4;
            massData.I *= 4;
            body.setMassData(massData);
        }
    }

    private void detachJoints() {
        // Restarts the punch cooldown, so no new grab happens for 5 seconds after a release.
        this.punchCooldown.elapsed = 0;
        for (BoxingStates.JointBodyState link : this.links) {
            if (link.joint != null) {
                Body linkBody = link.joint.getBodyA();
                World world2 = linkBody.getWorld();
                for (Fixture current : link.body.getFixtureList()) {
                    Filter filter = current.getFilterData();
                    // Group 0 returns the released body to normal category and mask filtering.
                    filter.groupIndex = 0;
                    current.setFilterData(filter);
                }
                // The owner comes from the hand body's PartInfo, which is this fighter because
                // bodyA is always one of its hands.
                Fighter owner = ((PartInfo) linkBody.getUserData()).owner;
                Body torso = owner.findPart("body0");
                int partIndex = 0;
                while (partIndex < owner.parts2.size) {
                    Body part = owner.parts2.get(partIndex);
                    if (part == linkBody) {
                        owner.partDefs.get(partIndex).getTitle();
                        break;
                    }
                    partIndex++;
                }
                Body body = link.body;
                // Push the released body away from the owner's torso.
                Vector2 torsoPosition = torso.getPosition();
                Vector2 linkPosition = body.getPosition();
                // Impulse points from torso to body, with magnitude equal to the body's rotational
                // inertia: at offset (3, 4) with inertia 0.5 it is (0.3, 0.4).
                linkPosition.sub(torsoPosition).nor().scl(body.getInertia());
                float impulseX = linkPosition.x;
                float impulseY = linkPosition.y;
                Vector2 worldCenter = body.getWorldCenter();
                body.applyLinearImpulse(impulseX, impulseY, worldCenter.x, worldCenter.y, true);
                world2.destroyJoint(link.joint);
                link.joint = null;
                // Remembers which fighter released the body; the list itself is cleared after the
                // loop.
                link.owner = owner;
            }
        }
        this.links.clear();
    }

    @Override
    public void act(float delta) {
        // Stun counts down only while non-negative, so it stops a little below zero.
        float stun = this.stunTimer;
        if (stun >= 0) this.stunTimer = stun - delta;
        Task task = this.behavior;
        if (task != null) task.tick(delta);
        this.punchCooldown.tick(delta);
        this.guardCooldown.tick(delta);
        Vector2 gravity = this.world.getGravity();
        Iterator<BoxingStates.JointBodyState> linkIterator = this.links.iterator();
        while (linkIterator.hasNext()) {
            BoxingStates.JointBodyState link = linkIterator.next();
            if (link.joint != null) {
                Body linkBody = link.body;
                // A force of minus mass times world gravity holds each pinned body up against
                // gravity.
                float gravityCompensation = -linkBody.getMass();
                linkBody.applyForceToCenter(
                        gravity.x * gravityCompensation, gravity.y * gravityCompensation, true);
            }
        }
        // Runs queued actions, including deferred joins, detaches and explosions, after the held
        // bodies have received their forces.
        super.act(delta);
        Iterator<FlashEffect> flashIterator = this.flashes.iterator();
        while (flashIterator.hasNext()) {
            FlashEffect flash = flashIterator.next();
            // Finished flashes are skipped; alpha stays as set until elapsed passes startScale,
            // then becomes (elapsed - start) / (end - start), capped at 1, e.g. 0.5 at elapsed 0.2
            // with start 0.1 and end 0.3.
            if (flash.peakScale > flash.endScale) continue;
            float elapsed = flash.peakScale + delta;
            flash.peakScale = elapsed;
            if (elapsed > flash.startScale) {
                float fade =
                        Math.min((elapsed - flash.startScale) / (flash.endScale - flash.startScale), 1);
                flash.tint.a = fade;
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Skeleton sprites are drawn first, then each running flash draws its part's sprites again
        // with the flash tint.
        this.renderer.draw(batch, parentAlpha);
        Iterator<FlashEffect> flashIterator = this.flashes.iterator();
        while (flashIterator.hasNext()) {
            FlashEffect flash = flashIterator.next();
            if (flash.peakScale >= flash.endScale) continue;
            batch.setColor(flash.tint);
            int part = flash.frame;
            Fighter owner = flash.owner;
            Body body = owner.parts2.get(part);
            Array<BodySpriteRenderer.SpriteGeometry> geometries = owner.attachments.get(part);
            Array<TextureRegion> selectedRegions = owner.regions.get(part);
            // Parts with no bound sprites have nothing to overlay.
            if (geometries == null) continue;
            int spriteIndex = 0;
            while (spriteIndex < geometries.size) {
                BodySpriteRenderer.SpriteGeometry sprite = geometries.get(spriteIndex);
                TextureRegion region = selectedRegions.get(spriteIndex);
                if (region != null)
                    owner.spriteRenderer.draw(batch, body, sprite, region);
                spriteIndex++;
            }
        }
    }

    final void removeBodies() {
        World world2;
        // The player keeps its bodies; rebuild replaces them instead.
        if (this instanceof PlayerFighter) return;
        world2 = this.world;
        Iterator<Body> bodyIterator = this.parts2.iterator();
        while (bodyIterator.hasNext()) {
            Body body = bodyIterator.next();
            world2.destroyBody(body);
        }
        this.parts2.clear();
        // Takes this actor off the stage after its bodies are gone.
        remove();
    }

    public final Body getUpperBody() {
        // Looked up once and then cached.
        if (this.upperBody == null) this.upperBody = findPart("body1");
        return this.upperBody;
    }

    public final Array<Body> getLeftArmParts() {
        return this.leftArmParts;
    }

    public final Array<Body> getRightArmParts() {
        return this.rightArmParts;
    }

    public final HpComponent getAnimator() {
        return this.animator;
    }

    public final Array<Body> getLeftLegParts() {
        return this.leftLegParts;
    }

    public final Array<Body> getRightLegParts() {
        return this.rightLegParts;
    }

    public final float getTotalMass() {
        return this.totalMass;
    }

    public final float getPower() {
        return this.power;
    }

    /**
     * Base speed scale; PlayerFighter overrides it.
     */
    float getSpeedScale() {
        return 1;
    }

    public final BodyConfig getConfig() {
        return this.config;
    }

    public final short getAttackType() {
        return this.attackType;
    }

    final void resetStun() {
        this.stunTimer = 0.4F;
    }

    void assignParts() {
        // Requires parts titled body0 and body1, otherwise the index lookup throws.
        this.torso = this.parts2.get(this.partIndex.get("body0").intValue());
        this.upperBody = this.parts2.get(this.partIndex.get("body1").intValue());
    }

    final void buildPartIndex() {
        HashMap<String, Integer> partTypeMap = new HashMap<>();
        partTypeMap.put("hand", 2);
        partTypeMap.put("head", 1);
        partTypeMap.put("foot", 3);
        partTypeMap.put("other", 4);
        this.partIndex.clear();
        int index = 0;
        while (true) {
            Array<Song> array = this.partDefs;
            if (index >= array.size) return;
            Song partDef = array.get(index);
            String defTitle = partDef.getTitle();
            this.partIndex.put(defTitle, index);
            CustomProperties properties = partDef.getTimeline();
            PartInfo partInfo = new PartInfo();
            // parts2 must hold at least as many bodies as partDefs has entries, in the same order.
            this.parts2.get(index).setUserData(partInfo);
            partInfo.owner = this;
            partInfo.index = index;
            partInfo.partName = partDef.getTitle();
            partInfo.partTypeName = getPartType(partInfo.partName);
            partInfo.hurtFactor = readIntProperty(properties, "hurtFactor") / 100.0F;
            String partTypeValue = readStringProperty(properties, "partType");
            // Without a partType property, only a part titled exactly "head" gets 1; all others
            // get 4.
            if (partTypeValue == null) {
                short resolvedType;
                if (defTitle.equals("head")) resolvedType = 1;
                else resolvedType = 4;
                partInfo.partType = resolvedType;
            } else {
                // Unknown names fall back to 4, e.g. "foot" gives 3 but "tail" gives 4.
                Integer mappedIndex = partTypeMap.get(partTypeValue);
                if (mappedIndex != null) partInfo.partType = (short) mappedIndex.intValue();
                else partInfo.partType = 4;
            }
            index++;
        }
    }

    final void tryDetach() {
        if (this.links.size == 0) return;
        // While the world is locked during a step, Box2D does not allow destroying joints, so the
        // release waits for the next actor update.
        if (this.world.isLocked())
            addAction(
                    new Action() {
                        @Override
                        public final boolean act(float delta) {
                            Fighter.this.detachJoints();
                            return true;
                        }
                    });
        else detachJoints();
    }

    /**
     * Returns true at most once per 0.5 second window and restarts the window when it does.
     */
    final boolean tickGuard() {
        if (this.guardCooldown.isReady()) {
            this.guardCooldown.elapsed = 0;
            return true;
        }
        return false;
    }

    Fighter() {
    }
}
