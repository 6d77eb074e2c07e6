/*
 * Runs a physics-driven stick-figure fight: loadStage reads the level's CSV rows, builds a Box2D
 * world with the arena, moving bodies, a player from row 0 and enemies from the later rows, and
 * makes this group the world's contact listener. Each frame act steps the world, bounces the
 * movers inside their bounds, tops up enemies while the spawner is counting, checks for a win or
 * the player's death, and zooms the camera around all fighters. beginContact turns touching bodies
 * into damage: fighter-against-fighter contacts go through resolveFighterContact with the player's
 * part as subject, and fighter-against-weapon or trap contacts go through handleHit; both end in
 * damageFighter and a floating icon looked up in reactionTable. The state field gates input,
 * contacts and simulation, and onMessage moves it between PAUSED, RUNNING and revival on events
 * subscribed by registerHandlers. loadStage must run before act, and screen must be set before
 * damage or camera code runs, since both read its camera.
 */
package com.game.newworld.boxing;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.ralvora.pipi.AdManager;
import com.alralor.scene.AssetSprite;
import com.alralor.scene.AtlasSources;
import com.alralor.scene.ChannelDispatcher;
import com.alralor.scene.CustomProperties;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.HudFactory;
import com.alralor.scene.LevelData;
import com.alralor.scene.RegionLookup;
import com.alralor.scene.SceneObject;
import com.alralor.scene.Song;
import com.alralor.scene.SpriteLayer;
import com.alralor.scene.WorldBuilder;
import com.alralor.scene.WorldLoader;
import com.app.scene.actor.TextureRegionActor;
import com.game.data.LevelConfig;
import com.vellalio.smafdz.newworld.Counter;
import com.vellalio.smafdz.newworld.EffectHolder;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.GameState;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.LevelScreen;
import com.vellalio.smafdz.newworld.MissionTracker;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.Samples;
import com.vellalio.smafdz.newworld.SceneHelper;
import com.vellalio.smafdz.newworld.StatusEffect;
import com.vellalio.smafdz.newworld.Ticker;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.SceneUi;
import com.melvonex.newworld.ui.VarStore;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.tree.core.RandomWait;
import com.alralor.scene.tree.core.Task;
import com.alralor.scene.tree.core.composites.Parallel;
import com.alralor.scene.tree.core.composites.RandomSelector;
import com.alralor.scene.tree.core.composites.ShortResumableSequence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BoxingScene extends Group implements ContactListener, ChannelDispatcher.ChannelListener {

    /**
     * Fixed arena extents that initWorld copies into arenaWidth and groundHeight; the level JSON
     * does not change them.
     */
    private static final float ARENA_WIDTH = 200f, ARENA_FLOOR_Y = 130f;

    RegionLookup atlasRegions;
    World world;
    /**
     * Reset when the player loses hp or is revived, incremented through starEvaluator when an
     * enemy is damaged, and updated with the frame delta in each RUNNING frame of act.
     */
    Ticker gauge;
    LevelConfig config;
    PlayerFighter player;
    List<BodyConfig> levelRows;
    /**
     * Flat key/value pairs: each even index holds a part name and the following index its attack
     * label.
     */
    String[] limbAttacks = {
            "arm", "PUNCH",
            "leg", "KICK",
            "head", "BUTT"
    };
    /**
     * Same flat key/value layout as limbAttacks, pairing a weapon label with its attack label.
     */
    String[] weaponAttacks = {
            "sword", "SLASH",
            "guan", "STICK"
    };

    private float groundHeight;

    public final float getGroundHeight() {
        return groundHeight;
    }

    /**
     * Built in loadStage, incremented on each enemy death in damageFighter; while it is counting
     * act refills enemies, and its count is the score that submitScore sends.
     */
    Counter spawner;
    int stageId;

    /**
     * Scales p in place by the screen's unit scale and returns the same vector, so a caller must
     * not pass a vector it still needs unscaled.
     */
    private Vector2 scaleToWorld(Vector2 p) {
        return p.scl(BoxingScreen.getUnitScale());
    }

    /**
     * Receives metric updates: 1 with the damage whenever the player takes a non-lethal hit, 4 at
     * a win, 5 with an item code, 6 on revival; countMet gives the star number shown after a win.
     */
    MissionTracker starEvaluator;

    /**
     * Starts at INIT_READY, where act does not step the world and contacts are ignored, until
     * event 51 with minCount 1 or event 9 sets RUNNING.
     */
    private GameState state = GameState.INIT_READY;

    /**
     * Returns the previous state; no caller in this class reads it.
     */
    private GameState setState(GameState s) {
        GameState old = state;
        state = s;
        return old;
    }

    /**
     * Order matters: levelRows must be set before initWorld, which reads row 0 for the player and
     * hands the remaining rows to spawnEnemies, and reactionTable must be filled before any
     * contact can fire. A score-capped level gets a Counter without a limit; otherwise the limit
     * is one less than the row count, which is the number of enemy rows, e.g. 5 rows give 4.
     */
    final BoxingScene loadStage(int levelId) {
        stageId = levelId;
        config = Platform.getInstance().getGameData().getLevel(stageId);
        final int levelCount = config.getCount();
        // The CSV name comes from the level's count, e.g. a count of 3 reads cs/lvB3.csv.
        final String csData = "cs/lvB" + levelCount + ".csv";
        final List<BodyConfig> list = HudFactory.loadCsv(BodyConfig.class, csData);
        this.levelRows = list;
        gauge = new Ticker(5F);
        spawner = LevelRules.isScoreCapped(levelId)
                ? new Counter()
                : new Counter(list.size() - 1);
        buildReactionTable();
        initWorld();
        return this;
    }

    /**
     * Pushes the two bodies apart along the manifold normal, which Box2D points from A to B: at
     * each contact point B gets normal times magnitude and A the opposite, so two points double
     * the total push. Example: normal (0, 1) and magnitude 900 give B +900 and A -900 in y at each
     * point. With no contact points it touches neither body and returns false.
     */
    private static boolean applyImpulse(Contact contact, float magnitude) {
        WorldManifold manifold = contact.getWorldManifold();
        int numContacts = manifold.getNumberOfContactPoints();
        if (numContacts <= 0) {
            return false;
        }
        Vector2 normal = manifold.getNormal();
        Vector2[] points = manifold.getPoints();
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();
        float ix = normal.x * magnitude;
        float iy = normal.y * magnitude;
        for (int i = 0; i < numContacts; i++) {
            Vector2 p = points[i];
            bodyB.applyLinearImpulse(ix, iy, p.x, p.y, true);
            bodyA.applyLinearImpulse(-ix, -iy, p.x, p.y, true);
        }
        return true;
    }

    /**
     * Returns true when the hit killed the owner or lowered its hp, and false when tickGuard
     * refuses, the owner is already dead, or hp did not fall. The amount is truncated toward zero,
     * so 7.9 deals 7.
     */
    private boolean damageFighter(Fighter.PartInfo part, float amount) {
        Fighter fighter = part.owner;
        if (!fighter.tickGuard()) {
            return false;
        }
        int amt = (int) amount;
        HpComponent hp = fighter.getAnimator();
        int prevHp = hp.getHp();
        if (!hp.isAlive()) {
            return false;
        }
        boolean died = hp.applyHpChange(-amt);
        // Attack type 2 marks the player side, as in beginContact: the player's remaining hp
        // fraction is posted as event 2, e.g. 30 of 120 hp sends 0.25.
        if (part.owner.getAttackType() == 2) {
            GameScene gs = GameScene.current();
            Samples.Sample evt = gs.obtainEvent();
            evt.minValue = ((float) hp.getHp() / (float) hp.getMaxHp());
            gs.getEventQueue().dispatch(evt, 2);
            // Only an actual hp loss resets gauge and slowMotion; a zero-damage hit leaves both
            // running.
            if (prevHp > hp.getHp()) {
                gauge.reset();
                slowMotion.reset();
            }
        } else {
            gauge.increment(starEvaluator);
        }
        // onPlayerDefeated is called before state becomes REVIVING because it returns at once when
        // state is already REVIVING.
        if (died) {
            fighter.reset2();
            if (part.owner.getAttackType() == 2) {
                onPlayerDefeated();
                setState(GameState.REVIVING);
                return true;
            }
            // Removal is by identity and shrinks the list that drives the win check, the refill in
            // act and pickSpawnPosition; the kill is then counted on spawner for the score.
            enemies.removeValue(fighter, true);
            spawner.increment();
            // A positive coin value in the dead enemy's config spawns a marker at its torso,
            // converted to screen units and scaled by the camera zoom, and starts a timed effect
            // with the same value.
            int coinDrop = fighter.getConfig().getInt("coin", 0);
            if (coinDrop > 0) {
                Vector2 pos = fighter.torso.getPosition();
                scaleToWorld(pos);
                Actor marker = screen.spawnEffect(pos.x, pos.y, coinDrop);
                float camZoom = screen.camera.zoom;
                marker.setScale(marker.getScaleX() * camZoom, marker.getScaleY() * camZoom);
                addActor(marker);
                GameScene.beginTimedEffect(coinDrop);
            }
            return true;
        } else if (hp.getHp() < prevHp) {
            part.owner.addFlash(part.index);
            fighter.tryDetach();
            if (fighter instanceof PlayerFighter) {
                starEvaluator.update(1, amt);
            }
            return true;
        }
        return false;
    }

    /**
     * The first loop relies on groups and bodies sharing indices, group i being the source of body
     * i, so a group typed trap tags the body at the same index with a CodedIntState built from its
     * power. The second part reads the level's colon-separated moveGears list and gives a
     * BoxingMover to the first group whose title equals the gear's body property (default pin) and
     * whose artist equals the gear's own name.
     */
    private void setupMovers(final LevelData level, final WorldBuilder worldBuilder) {
        Array<Song> groups = level.getGroupList();
        level.getWidgetList();
        Array<Body> bodies = worldBuilder.getBodies();
        for (int i = 0; i < bodies.size; i++) {
            Song group = groups.get(i);
            Body body = bodies.get(i);
            CustomProperties props = group.getTimeline();
            String type = CustomProperties.getString(props, "type", (String) null);
            if (type != null && type.equals("trap")) {
                int power = props.get("power", Integer.class);
                body.setUserData(new BoxingStates.CodedIntState(power));
            }
        }
        String wheelPath;
        wheelPath = CustomProperties.getString(level.getTimeline(), "moveGears", null);
        if (wheelPath != null) {
            // e.g. a moveGears value of g1:g2 looks up widgets g1 and g2; a name with no matching
            // widget is skipped.
            String[] gearIds = wheelPath.split(":");
            groups = level.getGroupList();
            bodies = worldBuilder.getBodies();
            for (String gearId : gearIds) {
                SceneObject gear = level.findWidgetByName(gearId);
                if (gear != null) {
                    CustomProperties props = gear.getCustomProperties();
                    String bodyName = CustomProperties.getString(props, "body", "pin");
                    String geomName = gear.getName();
                    for (int j = 0, len = groups.size; j < len; j++) {
                        Song group = groups.get(j);
                        String nodeTitle = group.getTitle();
                        if (nodeTitle.equals(bodyName) && group.getArtist().equals(geomName)) {
                            final Body body = bodies.get(j);
                            if (body != null) {
                                BoxingMover mover = new BoxingMover(level, gear, body);
                                movers.add(mover);
                            }
                            // Stops at the first matching group even when its body is null, so
                            // each gear name yields at most one mover.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives every fixture of the body zero friction; attachHand uses it on each weapon body it
     * builds.
     */
    private static void clearFriction(Body body) {
        for (Fixture fixture : body.getFixtureList()) {
            fixture.setFriction(0);
            fixture.getFilterData();
        }
    }

    /**
     * The swordL column is equipped on the arm_l chain (leftHand true) and swordR on arm_r; a
     * column that is absent leaves that hand empty.
     */
    private void equipSwords(BodyConfig groupConfig, Fighter player) {
        String rightSwordName = groupConfig.getString("swordL");
        if (rightSwordName != null) {
            equipSword(rightSwordName, player, true);
        }
        final String leftSwordName = groupConfig.getString("swordR");
        if (leftSwordName != null) {
            equipSword(leftSwordName, player, false);
        }
    }

    /**
     * The attacker part is the one that takes the damage here: it is a fighter part touching a
     * body whose state type is 5, a weapon holding a JointBodyState, or 4, a trap holding a
     * CodedIntState. Any other type does nothing.
     */
    private void handleHit(Fighter.PartInfo attacker, Fixture myFixture, Fixture hitFixture, Contact contact) {
        TypedState data = (TypedState) hitFixture.getBody().getUserData();
        Body body = hitFixture.getBody();
        if (data == null) return;
        short subjectType = attacker.partType;
        switch (data.getType()) {
            case 5:
                final Body weaponBody = hitFixture.getBody();
                BoxingStates.JointBodyState swordState = (BoxingStates.JointBodyState) weaponBody.getUserData();
                // A weapon whose state has no body goes to the part owner's onHit with the weapon
                // body, and no damage is dealt here.
                if (swordState.getBody() == null) {
                    attacker.owner.onHit(myFixture, attacker, weaponBody);
                    return;
                }
                Joint swordJoint = swordState.joint;
                Fighter holder = swordJoint == null ? null : (Fighter) swordJoint.getUserData();
                final Fighter attackerFighter = attacker.owner;
                // A fighter is never hurt by its own weapon: the contact is disabled so the blade
                // passes through its holder.
                if (holder == attackerFighter) {
                    contact.setEnabled(false);
                    return;
                }
                // Weapons held by the same side do nothing, and a guard part blocks the blow
                // completely.
                if (holder.getAttackType() == attackerFighter.getAttackType()) {
                    return;
                }
                if (TypeCodes.isGuard(subjectType)) {
                    return;
                }
                // Damage is the weapon's frames value, set from its scene power in attachHand,
                // times the struck part's hurtFactor, e.g. frames 10 on a part with factor 1.5
                // deals 15.
                final int dealt = (int) (swordState.frames * attacker.hurtFactor);
                final boolean killedSword = damageFighter(attacker, dealt);
                // The push happens whether or not damage landed; the reaction icon and code 25
                // follow only when damageFighter reported a hit.
                applyImpulse(contact, 1400F);
                if (killedSword) {
                    // The icon key is the struck part's type name, then the weapon label, e.g. a
                    // head struck by sword shows headSTICK.
                    Map<String, String> reactions = reactionTable.get(attacker.partTypeName);
                    if (reactions != null) {
                        String starUi = reactions.get(swordState.label);
                        if (starUi != null) {
                            showEffect(starUi, attacker);
                        }
                    }
                    PlatformCalls.sendCode(25);
                }
                break;
            case 4:
                // Traps act only on a contact with points; damage is the trap state's index times
                // hurtFactor, e.g. index 20 and factor 0.5 deal 10, and the trap icon is shown
                // only if that damage landed.
                if (!(contact.getWorldManifold().getNumberOfContactPoints() > 0)) return;
                applyImpulse(contact, 1200F);
                Object o2 = body.getUserData();
                int index = ((BoxingStates.CodedIntState) o2).index;
                int dmg = (int) (index * attacker.hurtFactor);
                if (!damageFighter(attacker, dmg)) return;
                Map<String, String> inflicted = reactionTable.get(attacker.partTypeName);
                if (inflicted != null) {
                    String starUi = inflicted.get("trap");
                    if (starUi != null) {
                        showEffect(starUi, attacker);
                    }
                }
                break;
        }
    }

    /**
     * Picks the icon from the struck part's row of reactionTable by what hit it: the other part's
     * type name, a weapon's label, or trap for a CodedIntState; any other kind or an unknown key
     * shows nothing.
     */
    private void applyReaction(Fighter.PartInfo part, TypedState hitData) {
        Map<String, String> reactions = reactionTable.get(part.partTypeName);
        if (reactions != null) {
            String icon = null;
            if (hitData instanceof Fighter.PartInfo) {
                String partTypeName = ((Fighter.PartInfo) hitData).partTypeName;
                icon = reactions.get(partTypeName);
            } else if (hitData instanceof BoxingStates.JointBodyState) {
                String name = ((BoxingStates.JointBodyState) hitData).label;
                icon = reactions.get(name);
            } else if (hitData instanceof BoxingStates.CodedIntState) {
                icon = reactions.get("trap");
            }
            if (icon != null) {
                showEffect(icon, part);
            }
        }
    }

    /**
     * subject is always the player's part, as passed by beginContact. Both owners must be alive
     * and the contact must have points; the pair is pushed apart with 900 before any damage. A
     * guard part deals damage without taking any: a guarding subject hurts other, a guarding other
     * hurts subject, and two guards only push.
     */
    private void resolveFighterContact(Fighter.PartInfo subject, Fighter.PartInfo other, Contact contact) {
        if (!(contact.getWorldManifold().getNumberOfContactPoints() > 0)) return;
        short subjecType = subject.partType;
        short otherType = other.partType;
        Fighter subjectFighterInContact = subject.owner;
        Fighter other2 = other.owner;
        if (subjectFighterInContact == null || !subjectFighterInContact.animator.isAlive()) return;
        if (other2 == null || !other2.animator.isAlive()) return;
        applyImpulse(contact, 900F);
        if (TypeCodes.isGuard(subjecType)) {
            if (TypeCodes.isGuard(otherType)) {
                return;
            }
            // Guard damage is power times speed scale times the struck part's hurtFactor, e.g.
            // power 10, speed scale 1.5 and factor 2 deal 30.
            final int dealt = (int) (subjectFighterInContact.getPower() * subjectFighterInContact.getSpeedScale()
                    * other.hurtFactor);
            final boolean hitKill = damageFighter(other, dealt);
            if (!hitKill) {
                return;
            }
            applyReaction(other, subject);
        } else if (TypeCodes.isGuard(otherType)) {
            final int dealt = (int) (other2.getPower() * other2.getSpeedScale() * subject.hurtFactor);
            final boolean hitKill = damageFighter(subject, dealt);
            if (!hitKill) {
                return;
            }
            applyReaction(subject, other);
        } else {
            // No guard on either side: the subject first takes other's power times its own
            // hurtFactor, without any speed scale, e.g. power 8 and factor 1.25 deal 10; then, if
            // it survived, it hits back with its power, speed scale and other's hurtFactor.
            final int dealt = (int) (other2.getPower() * subject.hurtFactor);
            final boolean hitKill = damageFighter(subject, dealt);
            if (hitKill) {
                applyReaction(subject, other);
                PlatformCalls.sendCode(19);
            }
            if (!subjectFighterInContact.animator.isAlive()) return;
            final int dealt2 = (int) (subjectFighterInContact.getPower() * subjectFighterInContact.getSpeedScale()
                    * other.hurtFactor);
            final boolean hitKill2 = damageFighter(other, dealt2);
            if (!hitKill2) return;
            applyReaction(other, subject);
        }
        // Reached only after a damaging hit by whichever branch ran; in the no-guard branch a
        // first hit already sent code 19, so one contact can send it twice.
        PlatformCalls.sendCode(19);
    }

    /**
     * Removes the contact listener so no further hits register, halts the movers and disables the
     * current GameScene, then after 2 seconds resets the camera and submits the spawner count as
     * the score. Once state is REVIVING a second call does nothing, which keeps damageFighter and
     * act from scheduling the delay twice.
     */
    private void onPlayerDefeated() {
        if (state == GameState.REVIVING) return;
        world.setContactListener(null);
        stopMovers();
        GameScene.current().setEnabled(false);
        addAction(Actions.delay(2F, new Action() {
            @Override
            public boolean act(float delta) {
                screen.resetCamera();
                submitScore();
                return true;
            }
        }));
    }

    /**
     * Tries x = 20, 40, up to 160 (eight slots, matching the array's capacity) and keeps each slot
     * that lies more than 10 from every enemy torso x and from the player torso x; one is picked
     * at random with y 80, or (80, 80) when none is free. Example: player at 45 and one enemy at
     * 100 rule out 40 and 100, leaving 20, 60, 80, 120, 140 and 160. The player must already
     * exist.
     */
    private Vector2 pickSpawnPosition() {
        FloatArray spawnPositions = new FloatArray(8);
        Vector2 currDoorScreenPos = player.torso.getPosition();
        float currDoorX = currDoorScreenPos.x;
        float KEY_POINT_X = 20F;
        for (; KEY_POINT_X <= 160F; KEY_POINT_X += 20F) {
            boolean hasEnemyHere = false;
            for (int i = 0, size = enemies.size; i < size; i++) {
                float enemyX = enemies.get(i).torso.getPosition().x;
                if (enemyX - 10F <= KEY_POINT_X && KEY_POINT_X <= enemyX + 10F) {
                    hasEnemyHere = true;
                    break;
                }
            }
            if (hasEnemyHere) continue;
            if (currDoorX - 10F <= KEY_POINT_X && KEY_POINT_X <= currDoorX + 10F) continue;
            spawnPositions.add(KEY_POINT_X);
        }
        Vector2 position;
        if (spawnPositions.size > 0) {
            int index = MathUtils.random(spawnPositions.size - 1);
            position = new Vector2(spawnPositions.get(index), 80F);
        } else {
            position = new Vector2(80F, 80F);
        }
        return position;
    }

    /**
     * Row 0 is the player, so enemies start at row 1; a score-capped level builds at most rows 1
     * and 2, since the bound is min(3, count) and exclusive, while other levels build every
     * remaining row. Example: 6 rows give 5 enemies, or 2 when capped.
     */
    private void spawnEnemies() {
        final List<BodyConfig> list = this.levelRows;
        final int enemyCount = list.size();
        final int maxEnemies = LevelRules.isScoreCapped(stageId) ? Math.min(3, enemyCount) : enemyCount;
        for (int i = 1; i < maxEnemies; ++i) {
            BodyConfig group = list.get(i);
            String id = "" + group.getLabel();
            Fighter enemy = new Fighter();
            enemy.config = group;
            enemy.getFrame(group.getInt("hp", 1));
            enemy.setPower(group.getInt("power", 1));
            Vector2 pos = pickSpawnPosition();
            enemy.setup(world, id, pos);
            enemy.loadAttachments(atlasRegions);
            setupBehavior(enemy);
            enemies.add(enemy);
            addActor(enemy);
            equipSwords(group, enemy);
        }
    }

    /**
     * The behavior is a sequence of three steps: SeekTargetTask, given gravity's y and the head
     * body; a random choice between punching or kicking, each run in parallel with a 2 to 3 second
     * wait; and a 1 to 3 second idle wait.
     */
    private void setupBehavior(final Fighter enemy) {
        Body headInfo = enemy.findPart("head");
        Task maintainPosture = new SeekTargetTask(enemy, this, world.getGravity().y, headInfo);
        Task combatOptions = new RandomSelector(
                new Parallel(new RandomWait(2F, 3F),
                        new PunchArmsTask(this, enemy)),
                new Parallel(new RandomWait(2F, 3F),
                        new KickLegsTask(this, enemy))
        );
        Task idleStance = new RandomWait(1F, 3F);
        enemy.behavior = new ShortResumableSequence(maintainPosture, combatOptions, idleStance);
    }

    /**
     * Adds a virtual stick to ui: the ballBg base at (700, 80) with the ball knob over it. One
     * pointer at a time drives it, and only while RUNNING; the touch offset from the base's local
     * origin divided by half the base width goes to the player, e.g. width 100 and a touch at (50,
     * 0) send (1, 0).
     */
    public final void addJoystick(SceneUi ui) {
        TextureAtlas atlas = GeomUtil.loadAtlas("sceneui.atlas");
        final Actor bgActor = new TextureRegionActor(atlas.findRegion("ballBg"));
        final Actor ballActor = new TextureRegionActor(atlas.findRegion("ball"));
        ui.addActor(bgActor);
        ui.addActor(ballActor);
        bgActor.setPosition(700F, 80F);
        ballActor.setPosition(bgActor.getX(), bgActor.getY());
        bgActor.setTouchable(Touchable.enabled);
        bgActor.addListener(new InputListener() {
            // Captured once when the listener is created, so it keeps the base width the actor had
            // at that moment.
            final float radius = bgActor.getWidth() * 0.5F;
            int activePointer = -1;

            // Clamps the knob offset to a circle of half the base width around the base's origin,
            // e.g. width 100 and touch (60, 80): distance 100 exceeds 50, so the offset is scaled
            // by 0.5 to (30, 40).
            private void moveKnob(float localX, float localY) {
                float halfW = bgActor.getWidth() / 2F;
                float distSq = (localX * localX + localY * localY);
                if (distSq > halfW * halfW) {
                    float scaleF = halfW * (float) (1D / Math.sqrt(distSq));
                    localX *= scaleF;
                    localY *= scaleF;
                }
                ballActor.setPosition(bgActor.getX() + localX, bgActor.getY() + localY);
            }

            @Override
            public boolean touchDown(InputEvent event, float localX, float localY, int pointer, int button) {
                // A second finger is refused while one is active; returning false also means this
                // listener does not follow that pointer.
                if (activePointer != -1) return false;
                if (getState() != GameState.RUNNING) return false;
                activePointer = pointer;
                moveKnob(localX, localY);
                float normX = (localX) / radius;
                float normY = (localY) / radius;
                player.setDragTarget(normX, normY);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float localX, float localY, int pointer) {
                if (activePointer != pointer) return;
                // If the game left RUNNING mid-drag, the drag is ended through touchUp, which puts
                // the knob back and releases the player.
                if (getState() != GameState.RUNNING) {
                    float normX = (localX) / radius;
                    float normY = (localY) / radius;
                    touchUp(event, normX, normY, pointer, 0);
                    activePointer = -1;
                    return;
                }
                moveKnob(localX, localY);
                float normX = (localX) / radius;
                float normY = (localY) / radius;
                // touchDown sets the target with setDragTarget; later moves call drag with the
                // normalized offset, which is not clamped like the knob.
                player.drag(normX, normY);
            }

            @Override
            public void touchUp(InputEvent event, float localX, float localY, int pointer, int button) {
                // Only the tracking pointer ends the drag; the knob goes back to the base
                // position.
                if (activePointer != pointer) return;
                activePointer = -1;
                ballActor.setPosition(bgActor.getX(), bgActor.getY());
                player.releaseDrag();
            }
        });
    }

    /**
     * Builds the scene named subPartName.json at the world position of compositeBody's first
     * circle fixture and records a JointBodyState whose label is that name and whose frames is the
     * scene's power (default 1); handleHit and the reaction table read both. The weapon body is
     * drawn through its own SpriteLayer, counted in joints, and joined to the arm through
     * joinParts. Throws when the arm has no circle fixture.
     */
    private void attachHand(String subPartName, Body compositeBody, Fighter player) {
        LevelData handScene = WorldLoader.load(subPartName + ".json");
        WorldBuilder builder = new WorldBuilder();
        Fixture handFixture = null;
        for (Fixture fixture : compositeBody.getFixtureList()) {
            if (fixture.getShape() instanceof CircleShape) {
                handFixture = fixture;
                break;
            }
        }
        if (handFixture == null) {
            throw new IllegalArgumentException("the endpoint of hand must have a circle shape fixture");
        }
        CircleShape hook = (CircleShape) (handFixture.getShape());
        scratchPoint.set(hook.getPosition());//fixture position is its offset position!!!
        scratchPoint.set(compositeBody.getWorldPoint(scratchPoint));
        builder.build(world, handScene, scratchPoint);
        Body handBody = builder.getBodies().first();
        // Bullet mode makes Box2D use continuous collision for this body against other dynamic
        // bodies.
        handBody.setBullet(true);
        final BoxingStates.JointBodyState jointBodyState;
        handBody.setUserData(jointBodyState = new BoxingStates.JointBodyState(handBody));
        jointBodyState.label = subPartName;
        jointBodyState.frames = CustomProperties.getInteger(handScene.getTimeline(), "power", 1);
        clearFriction(handBody);
        SpriteLayer renderedHand = new SpriteLayer();
        renderedHand.brighten().bind(
                handScene.getNodeList(),
                builder.getBodies(),
                atlasRegions
        );
        sceneLayers.add(renderedHand);
        joints.add(jointBodyState);
        player.joinParts(handFixture, handBody);
    }

    /**
     * Floats an atlas icon at the struck part's position, converted to screen units and scaled by
     * camera zoom; it rises 40 over 0.2 s and is removed 0.3 s later. A null name or part, an
     * unknown region, or an owner without a torso shows nothing.
     */
    private void showEffect(String texName, Fighter.PartInfo part) {
        if (texName == null || part == null) return;
        TextureRegion tex = atlasRegions.findRegion(texName);
        if (tex == null) return;
        Actor iconImage = new TextureRegionActor(tex);
        Fighter owner = part.owner;
        if (owner == null || owner.torso == null) return;
        Vector2 pos = owner.parts2.get(part.index).getPosition();
        scaleToWorld(pos);
        iconImage.setPosition(pos.x, pos.y);
        float camZoom = screen.camera.zoom;
        iconImage.setScale(iconImage.getScaleX() * camZoom, iconImage.getScaleY() * camZoom);
        addActor(iconImage);
        Action goUp = Actions.moveBy(0, 40, 0.2F);
        Action endLife = Actions.delay(0.3F, Actions.removeActor());
        iconImage.addAction(Actions.sequence(goUp, endLife));
    }

    /**
     * The name demo is mapped to sword. The holding part is the highest-numbered one in the
     * unbroken chain arm_l0, arm_l1 and so on (arm_r for the right hand), e.g. with arm_l0 to
     * arm_l2 present arm_l2 holds the weapon. A missing first link throws.
     */
    private void equipSword(String swordName, Fighter player, boolean leftHand) {
        if (swordName.equals("demo")) {
            swordName = "sword";
        }
        final Body hold;
        {
            String limbGroup = leftHand ? "arm_l" : "arm_r";
            Body currBody = null;
            for (int index = 0; ; ++index) {
                String partName = limbGroup + index;
                Integer partIndexOb = player.partIndex.get(partName);
                if (partIndexOb == null) break;
                currBody = player.parts2.get(partIndexOb);
            }
            hold = currBody;
        }
        if (hold == null) {
            throw new IllegalArgumentException("stick man must have arms named `arm_[lr][0-9]`");
        }
        attachHand(swordName, hold, player);
    }

    /**
     * Handles events subscribed in registerHandlers, returning true for the codes handled here and
     * false otherwise. Code 51 with minCount 1 revives: the player is rebuilt at a free spawn
     * slot, gauge is reset, state becomes RUNNING, the contact listener is reattached and mover
     * speeds are restored, reversing onPlayerDefeated. 8 pauses, 9 resumes, 133 restores time
     * scale 1 and normal speed, 5 applies an item.
     */
    @Override
    public final boolean onMessage(int code, Object data) {
        Samples.Sample boxingData = (Samples.Sample) data;
        switch (code) {
            case 51:
                if (boxingData.minCount == 1) {
                    SceneHelper.prepare(player.animator);
                    Vector2 pos = pickSpawnPosition();
                    player.rebuild(pos);
                    addActor(player);
                    PlatformCalls.sendCode(32);
                    starEvaluator.update(6, null);
                    gauge.reset();
                    setState(GameState.RUNNING);
                    world.setContactListener(this);
                    for (int i = 0, size = movers.size; i < size; ++i) {
                        BoxingMover mover = movers.get(i);
                        if (mover.body != null) {
                            mover.body.setLinearVelocity(mover.speedX, mover.speedY);
                        }
                    }
                }
                return true;
            case 8:
                setState(GameState.PAUSED);
                return true;
            case 9:
                setState(GameState.RUNNING);
                return true;
            case 150:
                return true;
            case 132:
                return true;
            case 133:
                player.setTimeScale(1);
                player.setSpeedNormal();
                return true;
            case 5: {
                // The EffectHolder is created on first use. minCount values other than 2, 3 and 4
                // return without updating starEvaluator. Read before the effects run: the heal's
                // progress event reuses this sample.
                final int item = boxingData.minCount;
                EffectHolder holder = player.getComponent(EffectHolder.class);
                if (holder == null) {
                    holder = new EffectHolder();
                    player.addComponent(holder);
                }
                switch (boxingData.minCount) {
                    case 4:
                        holder.addEffect(new StatusEffect.StimulantEffect(
                                ItemConfig.getEffectTime(4),
                                new BoxingEffects.StimulantEffect()
                        ));
                        // The stimulant speeds up the player by the stage's scale; code 133
                        // returns both settings to normal.
                        player.setTimeScale(ItemConfig.getScale(stageId));
                        player.setSpeedFast();
                        break;
                    case 3: {
                        holder.addEffect(new StatusEffect.ShieldEffect(ItemConfig.getEffectTime(3),
                                new BoxingEffects.ShieldEffect()));
                    }
                    break;
                    case 2: {
                        holder.addEffect(new BoxingEffects.HpBufEffect(ItemConfig.getMaxSlots()));
                        HpComponent cmp = player.animator;
                        HudFactory.updateProgress(cmp);
                    }
                    break;
                    default:
                        return true;
                }
                starEvaluator.update(5, item);
            }
            break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Keyed by the struck part's type name (head, body, arm, leg), then by what hit it (a part
     * type, weapon label or trap), giving the atlas region name that showEffect looks up.
     * buildReactionTable fills it; a repeated load overwrites the same keys.
     */
    Map<String, Map<String, String>> reactionTable = new HashMap<>();

    private void buildReactionTable() {
        Map<String, String> headReactions = new HashMap<>();
        Map<String, String> bodyReactions = new HashMap<>();
        Map<String, String> armReactions = new HashMap<>();
        Map<String, String> legReactions = new HashMap<>();
        reactionTable.put("head", headReactions);
        reactionTable.put("body", bodyReactions);
        reactionTable.put("arm", armReactions);
        reactionTable.put("leg", legReactions);
        // Each array is flat key/value pairs, and sword and guan share the STICK icon. Every array
        // must have even length, because the loops below read index i + 1.
        String[] headStates = {
                "trap", "headSPIKE",
                "sword", "headSTICK",
                "guan", "headSTICK",
                "head", "headBUTT",
                "arm", "headPUNCH",
                "leg", "headKICK"
        };
        String[] bodyStates = {
                "trap", "bodySPIKE",
                "sword", "bodySTICK",
                "guan", "bodySTICK",
                "head", "bodyBUTT",
                "leg", "bodyKICK",
                "arm", "bodyPUNCH"
        };
        String[] legStates = {
                "trap", "legSPIKE",
                "sword", "legSTICK",
                "guan", "legSTICK",
                "head", "legBUTT",
                "leg", "legKICK",
                "arm", "legPUNCH",
        };
        String[] armStates = {
                "trap", "armSPIKE",
                "sword", "armSTICK",
                "guan", "armSTICK",
                "head", "armBUTT",
                "arm", "armPUNCH",
                "leg", "armKICK",
        };
        for (int i = 0, n = headStates.length; i < n; i += 2) {
            headReactions.put(headStates[i], headStates[i + 1]);
        }
        for (int i = 0, n = bodyStates.length; i < n; i += 2) {
            bodyReactions.put(bodyStates[i], bodyStates[i + 1]);
        }
        for (int i = 0, n = armStates.length; i < n; i += 2) {
            armReactions.put(armStates[i], armStates[i + 1]);
        }
        for (int i = 0, n = legStates.length; i < n; i += 2) {
            legReactions.put(legStates[i], legStates[i + 1]);
        }
    }

    /**
     * Gravity is (0, -100) with sleeping allowed. Every fixture built from the level JSON (the env
     * trigger of the level config, default box1.json) gets group index -32768, and Box2D never
     * lets fixtures sharing a negative group collide, so level pieces ignore each other.
     * scratchPoint is shared scratch, reused here for gravity and the player start and in
     * attachHand, so its value never carries between uses.
     */
    private void initWorld() {
        atlasRegions = new AtlasSources.AtlasRegionProvider(GeomUtil.loadAtlas("stick.atlas"));
        world = new World(scratchPoint.set(0, -100F), true);
        world.setAutoClearForces(true);
        LevelData level = WorldLoader.load("" + config.getTriggerString("env", "box1.json"));
        WorldBuilder builder = new WorldBuilder();
        builder.setListener(new WorldBuilder.ListenerAdapter() {
            @Override
            public void onFixtureDef(FixtureDef fdef) {
                fdef.filter.groupIndex = -32768;
            }
        });
        builder.build(world, level, new Vector2());
        SpriteLayer background = new SpriteLayer();
        final Array<AssetSprite> layerItems = level.getNodeList();
        //insert bgBox at the head of list if exists
        for (int i = 0; i < layerItems.size; ++i) {
            AssetSprite item = layerItems.get(i);
            String name = item.getName();
            if (name != null && name.equals("bgBox")) {
                layerItems.removeIndex(i);
                layerItems.insert(0, item);
                break;
            }
        }
        background.brighten().bind(
                level.getNodeList(),
                builder.getBodies(),
                atlasRegions
        );
        sceneLayers.add(background);
        setupMovers(level, builder);
        level.getTimeline();
        arenaWidth = ARENA_WIDTH;
        this.groundHeight = ARENA_FLOOR_Y;
        // Row 0 is the player: its priority and weight columns are the start x and y, multiplied
        // by the screen's zoom factor, whereas enemies get positions from pickSpawnPosition.
        BodyConfig group = levelRows.get(0);
        String id = "" + group.label;
        final PlayerFighter player = new PlayerFighter();
        player.getFrame(group.getInt("hp", 1));
        player.setPower(group.getInt("power", 1));
        Vector2 pos = scratchPoint.set(group.priority, group.weight);
        player.setup(world, id, pos.scl(BoxingScreen.getZoomFactor()));
        player.loadAttachments(atlasRegions);
        this.player = player;
        this.addActor(player);
        equipSwords(group, player);
        // Enemies come after the player because pickSpawnPosition reads the player's torso.
        spawnEnemies();
        world.setContactListener(this);
    }

    /**
     * Zeroes each mover body's velocity; event 51 restores their speeds on revival.
     */
    private void stopMovers() {
        for (int i = 0, size = movers.size; i < size; i++) {
            Body body = movers.get(i).body;
            if (body != null) {
                body.setLinearVelocity(0F, 0F);
            }
        }
    }

    /**
     * Physics steps only in RUNNING, REVIVING or WINNING, with the step scaled by slowMotion, so
     * bodies keep moving during the defeat delay and behind the win screen but freeze when paused
     * or before the start.
     */
    @Override
    public final void act(final float delta) {
        super.act(delta);
        boolean simulating = true;
        if (world != null) {
            GameState s = state;
            simulating = s == GameState.RUNNING || s == GameState.REVIVING || s == GameState.WINNING;
        } else {
            simulating = false;
        }
        if (simulating) {
            final float nudge = slowMotion.advance(delta);
            final float bodyDelta = delta * nudge;
            if (state == GameState.RUNNING) {
                // A mover outside its x or y range has that speed component pointed back toward
                // the range, e.g. speedX 3 past maxX becomes -3, and then both components are set
                // on the body; inside both ranges (count 2) the velocity is left to Box2D.
                for (int i = 0, size = movers.size; i < size; i++) {
                    BoxingMover mover = movers.get(i);
                    Vector2 pos = mover.body.getPosition();
                    int state = 0;
                    if (pos.x < mover.minX) {
                        mover.speedX = Math.abs(mover.speedX);
                    } else if (pos.x > mover.maxX) {
                        mover.speedX = -Math.abs(mover.speedX);
                    } else {
                        ++state;
                    }
                    if (pos.y < mover.minY) {
                        mover.speedY = Math.abs(mover.speedY);
                    } else if (pos.y > mover.maxY) {
                        mover.speedY = -Math.abs(mover.speedY);
                    } else {
                        ++state;
                    }
                    System.out.printf("(%f, %f), x = %f, speed=%f\n", mover.minX, mover.maxX, pos.x, mover.speedX);
                    if (state == 2) continue;
                    mover.body.setLinearVelocity(mover.speedX, mover.speedY);
                }
            }
            world.step(bodyDelta, 12, 6);
        }
        switch (state) {
            case RUNNING: {
                gauge.update(delta);
                if (player.animator.isAlive()) {
                    // While spawner is counting, enemies are topped up one per frame to a minimum
                    // of 2 from a random row 1 to the last (MathUtils.random is inclusive at both
                    // ends); weapons are handed out only while fewer than 6 weapon states exist.
                    if (spawner.isCounting() && enemies.size < 2) {
                        int index = MathUtils.random(1, levelRows.size() - 1);
                        BodyConfig group = levelRows.get(index);
                        String id = "" + group.getLabel();
                        Fighter enemy = new Fighter();
                        enemy.config = group;
                        enemy.getFrame(group.getInt("hp", 1));
                        enemy.setPower(group.getInt("power", 1));
                        Vector2 pos = pickSpawnPosition();
                        enemy.setup(world, id, pos);
                        enemy.loadAttachments(atlasRegions);
                        setupBehavior(enemy);
                        enemies.add(enemy);
                        addActor(enemy);
                        if (joints.size < 6) {
                            equipSwords(group, enemy);
                        }
                    }
                    // Only levels that are not score-capped reach this win, when no enemy remains.
                    boolean gameOver = !LevelRules.isScoreCapped(stageId) && enemies.size == 0;
                    if (gameOver) {
                        stopMovers();
                        screen.resetCamera();
                        starEvaluator.update(4, null);
                        // starEvaluator gets update 4 before countMet, and the star count, the
                        // evaluator and the player's hp, floored at 0, go into the VarStore for
                        // the game-over screen.
                        final int starNumber = starEvaluator.countMet();
                        GameScene gs = GameScene.current();
                        GameOverScreen gos = new GameOverScreen(stageId);
                        VarStore var = Platform.getInstance().getVarStore();
                        var.putInt("starN", starNumber);
                        var.putObject("starEvaluator", starEvaluator);
                        if (LevelRules.isScoreCapped(stageId)) {
                            var.putString("eScore", spawner.getCount() + "");
                        } else {
                            HpComponent cmp = player.animator;
                            var.putInt("current", Math.max(0, cmp.getHp()));
                            var.putInt("max", cmp.getMaxHp());
                            var.putString("icon", "iFlag");
                        }
                        AdManager.postInterstitialShow();
                        gs.getStage2().addActor(gos.showAfterDelay(var, true));
                        // In WINNING physics and the camera keep running, but this switch no
                        // longer matches, so the win is handled once.
                        setState(GameState.WINNING);
                    }
                } else {
                    // A dead player found here takes the same defeat path as in damageFighter,
                    // after which state is REVIVING and this branch stops.
                    onPlayerDefeated();
                    setState(GameState.REVIVING);
                }
            }
            break;
        }
        GameState cs = state;
        // Fits every torso as a box of half-size 0.5 plus 1 of padding; zoom is the larger of
        // needed width and height over the viewport, doubled, and the camera follows the player.
        // Example: a box 10 wide and 4 tall with a 20 by 10 viewport gives 12/20 = 0.6 and 6/10 =
        // 0.6, so zoom 1.2.
        if (cs == GameState.RUNNING || cs == GameState.WINNING || cs == GameState.WON) {
            if (player != null && player.torso != null) {
                Vector2 playerPos = player.torso.getPosition();
                float w = 0.5F, h = 0.5F;
                float minX = playerPos.x - w, maxX = playerPos.x + w;
                float minY = playerPos.y - h, maxY = playerPos.y + h;
                for (int i = 0, size = enemies.size; i < size; i++) {
                    Vector2 pos = enemies.get(i).torso.getPosition();
                    float x = pos.x, y = pos.y;
                    float left = x - w;
                    if (left < minX) minX = left; else if (x + w > maxX) maxX = x + w;
                    float bottom = y - h;
                    if (bottom < minY) minY = bottom; else if (y + h > maxY) maxY = y + h;
                }
                final Camera contentCam = screen.camera;
                float screenW = contentCam.viewportWidth;
                float screenH = contentCam.viewportHeight;
                float padding = 1.0F;
                float reqW = (maxX + padding) - (minX - padding);
                float reqH = (maxY + padding) - (minY - padding);
                float zoom = Math.max(reqW / screenW, reqH / screenH);
                zoom *= 2.0F;
                if (zoom > 0) {
                    screen.followTarget(zoom, playerPos.x, playerPos.y);
                }
            }
        }

    }

    private float arenaWidth;

    public final float getArenaWidth() {
        return arenaWidth;
    }

    /**
     * Ignored unless touching, in RUNNING, and both bodies carry TypedState user data. Two fighter
     * parts with the same type do nothing; otherwise the player's part (attack type 2) is passed
     * as subject, and two enemy parts cause no damage. A fighter part against a weapon or trap
     * goes to handleHit with the fighter part and its fixture first.
     */
    @Override
    public final void beginContact(Contact contact) {
        if (!contact.isTouching()) return;
        if (state != GameState.RUNNING) return;
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();
        Body bodyA = fixtureA.getBody();
        Body bodyB = fixtureB.getBody();
        final TypedState bodyAData = (TypedState) bodyA.getUserData();
        final TypedState bodyBData = (TypedState) bodyB.getUserData();
        if (bodyAData == null) return;
        if (bodyBData == null) return;
        if (bodyAData instanceof Fighter.PartInfo && bodyBData instanceof Fighter.PartInfo) {
            if (bodyAData.getType() == bodyBData.getType()) return;
            Fighter.PartInfo partA = (Fighter.PartInfo) bodyAData;
            Fighter.PartInfo partB = (Fighter.PartInfo) bodyBData;
            if (partA.owner.getAttackType() == 2) {
                resolveFighterContact(partA, partB, contact);
            } else if (partB.owner.getAttackType() == 2) {
                resolveFighterContact(partB, partA, contact);
            }
        } else if (bodyAData instanceof Fighter.PartInfo) {
            handleHit((Fighter.PartInfo) bodyAData, fixtureA, fixtureB, contact);
        } else if (bodyBData instanceof Fighter.PartInfo) {
            handleHit((Fighter.PartInfo) bodyBData, fixtureB, fixtureA, contact);
        }
    }

    /**
     * Set from outside; its camera is read for effect scaling, camera follow and reset.
     */
    BoxingScreen screen;
    /**
     * Drawn in insertion order before the actors: the level background first, then one layer per
     * weapon from attachHand.
     */
    final Array<SpriteLayer> sceneLayers = new Array<SpriteLayer>();
    final Array<Fighter> enemies = new Array<Fighter>();
    /**
     * One entry per weapon built by attachHand; its size limits the weapons given to refill
     * enemies in act.
     */
    final Array<BoxingStates.JointBodyState> joints = new Array<BoxingStates.JointBodyState>();
    final Vector2 scratchVector = new Vector2();
    final Vector2 scratchPoint = new Vector2();
    public final PlayerFighter getPlayer() {
        return player;
    }

    public final GameState getState() {
        return state;
    }

    /**
     * Its advance(delta) result multiplies the physics step in act; it is reset whenever the
     * player loses hp.
     */
    ScaleRamp slowMotion = new ScaleRamp();
    /**
     * Filled by setupMovers; act bounces them in RUNNING and stopMovers freezes them.
     */
    Array<BoxingMover> movers = new Array<BoxingMover>();

    /**
     * Scene layers go first so fighters and effects are drawn over them.
     */
    @Override
    public final void draw(SpriteBatch batch, float parentAlpha) {
        for (SpriteLayer layer : sceneLayers) {
            layer.draw(batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * Must be called for onMessage to receive events; codes 131 and 2 are subscribed but onMessage
     * returns false for them.
     */
    final void registerHandlers() {
        GameScene.current().getEventQueue().subscribe(this, 5, 133, 131, 150, 8, 9, 51, 2);
    }

    /**
     * In RUNNING, when a contact between two tagged bodies ends, each side that is a fighter part
     * has resetStun called on its owner.
     */
    @Override
    public final void endContact(Contact contact) {
        if (state != GameState.RUNNING) return;
        if (contact.getFixtureA() == null) return;
        if (contact.getFixtureB() == null) return;
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();
        if (bodyA == null) return;
        if (bodyB == null) return;
        final Object bodyAData = bodyA.getUserData();
        final Object bodyBData = bodyB.getUserData();
        if (bodyAData == null) return;
        if (bodyBData == null) return;
        if (bodyAData instanceof Fighter.PartInfo) {
            Fighter.PartInfo part = (Fighter.PartInfo) bodyAData;
            part.owner.resetStun();
        }
        if (bodyBData instanceof Fighter.PartInfo) {
            Fighter.PartInfo part = (Fighter.PartInfo) bodyBData;
            part.owner.resetStun();
        }
    }

    /**
     * The score is the spawner's count, which damageFighter increments on each enemy death.
     */
    final void submitScore() {
        final int finalScore = spawner.getCount();
        LevelScreen.showScore(stageId, finalScore);
    }

    @Override
    public final void postSolve(Contact contact, ContactImpulse contactImpulse) {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();
        Body bodyA = fixtureA.getBody();
        Body bodyB = fixtureB.getBody();
        final TypedState bodyAData = (TypedState) bodyA.getUserData();
        final TypedState bodyBData = (TypedState) bodyB.getUserData();
        if (bodyAData == null) return;
        if (bodyBData == null) return;
        if (bodyAData instanceof Fighter.PartInfo && bodyBData instanceof Fighter.PartInfo) {
            bodyAData.getType();
            bodyBData.getType();
        }
    }

    /**
     * Box2D calls this for each touching contact every step; it returns at once outside RUNNING
     * and changes no contact or body.
     */
    @Override
    public final void preSolve(Contact contact, Manifold manifold) {
        if (state != GameState.RUNNING) return;
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();
        final TypedState bodyAData = (TypedState) bodyA.getUserData();
        final TypedState bodyBData = (TypedState) bodyB.getUserData();
        if (bodyAData instanceof BoxingStates.JointBodyState) {
            if (bodyBData instanceof Fighter.PartInfo) {
                ((BoxingStates.JointBodyState) bodyAData).getBody();
            }
        } else if (bodyBData instanceof BoxingStates.JointBodyState) {
            if (bodyAData instanceof Fighter.PartInfo) {
                ((BoxingStates.JointBodyState) bodyBData).getBody();
            }
        }
    }
}
