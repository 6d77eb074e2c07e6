/*
 * Builds a robot duel level. configure loads spawn rows from a CSV chosen by the level's rank,
 * creates the player RobotActor from row 0 and the RobotEnemy from row 1, and registers both with
 * a RobotBattle that is added to the stage. The player's HP, bullet, slots, bones, atlas and
 * listeners are wired here, and part of its setup is deferred to a run action on its first act.
 * Last, the HUD is built from values put into the platform VarStore, using the battle timer's
 * duration as the time limit. getRobotActor and getHud return null until configure has run.
 */
package com.evvoro.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.p0;
import com.alralor.scene.CameraHolder;
import com.alralor.scene.GameCore;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.HudFactory;
import com.app.scene.actor.TexStringActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.game.data.GameData;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.LevelScreen;
import com.vellalio.smafdz.newworld.SpawnEntry;
import com.melvonex.newworld.ui.SceneUi;
import com.melvonex.newworld.ui.VarStore;
import com.alralor.scene.platform.Platform;

import java.util.List;

public final class RobotLevel extends LevelScreen {

    public RobotLevel(GameCore game) {
        super(game);
    }

    RobotBattle robotActor;
    SceneUi hud;

    int levelId;

    /**
     * On score-capped levels the "rh" HUD text is pointed at the enemy's hpText builder; other
     * levels, or a HUD without that entry, are left unchanged.
     */
    private void updateAmmoHud() {
        if (LevelRules.isScoreCapped(this.levelId)) {
            TexStringActor baseStr = this.hud.getExtra("rh", TexStringActor.class);
            if (baseStr != null) {
                baseStr.setText(this.robotActor.robot.hpText);
            }
        }
    }

    @Override
    public final GameScene configure(int levelId) {
        // levelId is stored first, so every later step here, including updateAmmoHud and the
        // enemy's init, reads the new level.
        this.levelId = levelId;
        super.configure(levelId);

        OrthographicCamera camera = getCamera();
        stage.addActor(new ParallaxBackground(camera));

        this.robotActor = new RobotBattle(camera);
        this.robotActor.eventBus = this.getInventory();
        this.robotActor.setLevel(this.levelId);

        int rank = LevelRules.getLevelRank(this.levelId);
        // E.g. rank 2 loads "cs/lvR2.csv". The file needs at least two rows, the player first and
        // the enemy second, or get(1) throws.
        String csvPath = "cs/lvR" + rank + ".csv";
        List<SpawnEntry> entries = HudFactory.loadCsv(SpawnEntry.class, csvPath);

        SpawnEntry playerEntry = entries.get(0);
        Config playerCtx = playerEntry.createContext();
        RobotActor player = new RobotActor(playerCtx);
        player.fireMode = levelId;
        player.camera = camera;

        GameData gameData = Platform.getInstance().getGameData();

        ComponentActor entity = player.getOwner();
        HudFactory.applyHitScale(player, player.context);
        f0 sk = CharComponent.getRenderComponent(entity).getSkeleton();

        player.gameState = new HpComponent(player.context.getInt("hp", 1));
        entity.addComponent(player.gameState);

        player.listener = new CameraHolder.CameraState();

        player.muzzle = gameData.getBullet(player.context.getString("bullet", ""));
        player.bulletIndex = player.getPower();

        player.moveSpeedFactor = player.context.getInt("moveSpeed", 1);
        player.tipOffsetX = 100;
        player.tipOffsetY = 5;

        String emitSlotName = player.context.getString("emitSlot", "");
        String txtBulletBone = player.context.getString("bulletBone", "");
        String rotateBoneName = player.context.getString("rotateBone", "");
        player.aimSlot = sk.i(emitSlotName);
        player.turretBone = sk.c(txtBulletBone);
        player.bodyBone = sk.c(rotateBoneName);
        player.atlas = GeomUtil.loadAtlas("robot.atlas");
        player.bulletRegion = player.atlas.findRegion("point");
        player.overlay = new RobotTrailDrawer(player);
        player.overlay.setVisible(false);

        // RobotAttachRunnable runs when the entity first acts, not during configure.
        entity.addAction(Actions.run(new RobotAttachRunnable(player)));
        SpineComponent renderComponent = CharComponent.getRenderComponent(entity);
        f0 skeleton = renderComponent.getSkeleton();
        skeleton.t();
        skeleton.u();
        // Initialize aim attachment from the aim slot and its bone
        {
            p0 aimSlot = player.aimSlot;
            // player.aimSlot must be non-null here, so emitSlot has to name a slot that the
            // skeleton lookup finds; a null lookup makes this line throw a NullPointerException.
            String slotName = aimSlot.f().a();
            com.esotericsoftware.spine.attachments.e attachment = (com.esotericsoftware.spine.attachments.e) skeleton
                    .p().a(skeleton.k(slotName), slotName);
            player.aimAttachment = attachment;
            float boneLen = aimSlot.d().o();
            player.angle = attachment.l() + boneLen;
        }
        player.animationListener = new RobotBoneListener(player);
        renderComponent.setListener(player.animationListener);
        // Both characters start at y 120, each at the bornX of its own CSV row.
        player.getOwner().setPosition(playerEntry.getBornX(), 120.0F);
        // The player is registered with the battle before the enemy is built, so the enemy's
        // deferred startAttack finds it as the target.
        robotActor.setShooter(player);

        SpawnEntry enemyEntry = entries.get(1);
        Config enemyCtx = enemyEntry.createContext();
        // The enemy gets the same level id, so its HP component follows the same score-cap rule as
        // the HUD.
        RobotEnemy enemy = new RobotEnemy(enemyCtx).init(this.levelId);
        enemy.getOwner().setPosition(enemyEntry.getBornX(), 120.0F);
        robotActor.setRobot(enemy);

        stage.addActor(robotActor);

        Platform.getInstance().getGameData();
        // The timer value is truncated to int and stored under "S" and "s0" before setupScene
        // receives the store.
        int timeLimit = (int) this.robotActor.timer.getDuration();

        VarStore commonAtlasRegions = Platform.getInstance().getVarStore();
        commonAtlasRegions.putInt("S", timeLimit);
        commonAtlasRegions.putInt("s0", timeLimit);
        commonAtlasRegions.putString("flag", "timerIcon");
        commonAtlasRegions.putObject("timerObj", this.robotActor.timer);
        this.hud = new SceneUi(this.levelId);
        this.getStage2().addActor(this.hud.setupScene(commonAtlasRegions));

        // createIcons may return null, and then no centering is done.
        var buttons = super.createIcons(this.hud, ItemConfig.getDurations(this.levelId));
        if (buttons != null) {
            buttons.centerButtons();
        }

        this.positionUi(230.0F, 300.0F, 230.0F, 360.0F);
        // The battle's combo reports to this screen's uiBundle.
        this.robotActor.combo.setListener(this.uiBundle);
        // Runs after the HUD is built, because updateAmmoHud reads this.hud.
        this.updateAmmoHud();
        this.showBonus(this.levelId);

        return this;
    }

    public final RobotBattle getRobotActor() {
        return this.robotActor;
    }

    public final SceneUi getHud() {
        return this.hud;
    }
}
