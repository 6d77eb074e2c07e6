/*
 * Runs one level as a game scene. configure must come first. It records the level, takes the saved
 * star count as target and loads the LevelConfig. It also adds one MissionTracker condition per
 * star tag and turns the level's tag into the set of selected item kinds. createIcons later reads
 * that set, and the end dialog reads inventory. render sends a recent tap to handleBack.
 * handleBack opens the pause menu only while active, which setEnabled keeps in step with the
 * scene.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.GameCore;
import com.alralor.scene.TapWindow;
import com.game.data.LevelConfig;
import com.melvonex.newworld.ui.ButtonRow;
import com.melvonex.newworld.ui.ReviveUI;
import com.melvonex.newworld.ui.SceneUi;
import com.melvonex.newworld.ui.VarStore;
import com.melvonex.newworld.ui.WarningScreen;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.PlatformNotifier;
import com.game.utils.StackUtils.Stackable;

import java.util.HashSet;
import java.util.Set;

public class LevelScreen extends GameScene {
    protected int level;
    protected int target;
    protected LevelConfig levelData;
    private final Set<Integer> selected;
    protected MissionTracker inventory;
    protected ComboHud uiBundle;
    public boolean active;

    public LevelScreen(GameCore mGame){
        super(mGame);
        selected = new HashSet<>(4);
        this.inventory = new MissionTracker();
        uiBundle = new ComboHud();
        active =true;
    }

    @Override
    public GameScene configure(int level){
        super.configure(level);
        this.level = level;
        this.target = Platform.getInstance().getSaveData().getStars(level);
        // The tracker is linked to the combo HUD before any condition is added.
        this.inventory.player = uiBundle;
        this.levelData = Platform.getInstance().getGameData().getLevel(level);
        // Adds one Condition per star tag.
        for (int i = 0; i < LevelConfig.getStarCount(); i++) {
            String[] arr = new String[] { this.levelData.getStarTag(i) };
            MissionTracker.Condition m = MissionTracker.parse(arr[0]);
            this.inventory.add(m);
        }
        if (this.levelData.getTag() != null) {
            parseSelected(this.levelData.getTag());
        }

        return this;
    }
    @Override
    public void render(float delta){
        super.render(delta);
        if (TapWindow.consumeRecentTap()) {
            handleBack();
        }
    }

    @Override
    public void show(){
        super.show();
        Actor actor = stage2.getRoot().findActor("scene-ui");
        // Only a SceneUi named "scene-ui" receives message 160, with no payload.
        if (!(actor instanceof SceneUi)) return;
        ((SceneUi) actor).onMessage(160, null);
    }

    @Override
    public void update(){
        super.update();
        PlatformNotifier.onUpdate();
    }
    /**
     * Each selected kind becomes a button priced at values[kind], so values needs an entry up to
     * the highest selected kind. Buttons follow HashSet iteration order, not the tag's letter
     * order. The row is added to stage2 before layout and becomes the scene's listener.
     */
    protected final ButtonRow createIcons(SceneUi scene, float[] values){
        ButtonRow row = new ButtonRow();

            for (Integer id : selected) {
                float price = values[id.intValue() + 0];
                row.addButton(id.intValue(), price);
            }

        stage2.addActor(row);
        row.layoutButtons();
        scene.setSceneListener(row);
        return row;
    }

    private void addSelected(int kind){
        selected.add(kind);
    }

    /**
     * The combo pair sits at (x1, y1) with its label 15 units right; the kill pair sits at (x2,
     * y2) with its label 15 units left, and the two pairs' pivots are mirrored.
     */
    protected final void positionUi(float x1, float y1, float x2, float y2) {
        ComboHud u = this.uiBundle;
        u.root = stage2.getRoot();
        u.comboBackdrop.setPivotX(1.0f);
        u.comboLabel.setPivotX(0.0f);
        u.comboBackdrop.setPosition(x1, y1);
        u.comboLabel.setPosition(x1 + 15.0f, y1);
        u.killBackdrop.setPivotX(0.0f);
        u.killLabel.setPivotX(1.0f);
        u.killBackdrop.setPosition(x2, y2);
        u.killLabel.setPosition(x2 - 15.0f, y2);
    }

    /**
     * On score-capped levels, d is stored as a string under "eScore" before buildUi receives the
     * VarStore. Without a current scene nothing is shown.
     */
    public static void showScore(int level, long d) {
        ReviveUI revive = new ReviveUI(level);

        GameScene si = GameScene.current();
        if (si == null) return;
        VarStore vars = Platform.getInstance().getVarStore();
        if (LevelRules.isScoreCapped(level)) {
            vars.putString("eScore", "" + d);

        }
        si.stage2.addActor(revive.buildUi(vars));
        revive.show2();

    }

    // maps the level's item letters to item kinds
    protected void parseSelected(String tag) {
        // A gives 3 (Shield), B 0 (Bomb), C 1 (Ice), D 5 (Portal), E 2 (Heal), F 4 (Stimulant);
        // e.g. "BCA" selects {0, 1, 3}. Other letters are skipped, repeats collapse, and a null
        // tag keeps the old selection.
        if (tag != null) {
            selected.clear();
            for (int i = 0; i < tag.length(); i++) {
                int added = -1;
                switch (tag.charAt(i)) {
                    case 'A':
                        added = 3;
                        break;
                    case 'B':
                        added = 0;
                        break;
                    case 'C':
                        added = 1;
                        break;
                    case 'D':
                        added = 5;
                        break;
                    case 'E':
                        added = 2;
                        break;
                    case 'F':
                        added = 4;
                        break;
                }
                if (added >= 0) {
                    addSelected(added);
                }
            }
        }
    }

    @Override
    public final void setEnabled(boolean e) {
        super.setEnabled(e);
        active = e;
    }

    protected final void showBonus(int level)
    {
        // Shows the tutorial overlay for this level's type when consumeTutorial returns true,
        // otherwise the end dialog.
        if( Platform.getInstance().getSaveData().consumeTutorial(LevelRules.getLevelType(level))) {
            TutorialOverlay overlay = new TutorialOverlay(this);
            stage2.addActor(overlay.setLevel(level));
        }
        else{
            showEndDialog();
        }
    }

    public final int getTarget() {
        return target;
    }

    public final Set<Integer> getSelected() {
        return selected;
    }

    public final MissionTracker getInventory() {
        return inventory;
    }


    /**
     * Priority order: the platform notifier when enabled, else the top overlay pops itself (it
     * must be Stackable), else the pause menu if active.
     */
    protected  final void handleBack() {
        if (PlatformNotifier.isEnabled()) {
            PlatformNotifier.sendPhase5();
        } else {
            Array stack = this.overlays;
            if (stack.size > 0) {
                ((Stackable) stack.peek()).onPop(this);
                return;
            }
            if (active) {
                SceneUi.showPauseMenu(level);
            }

        }
    }



    public final void showEndDialog() {
        WarningScreen screen = new WarningScreen(level).start(inventory);
        stage2.addActor(screen);

    }
}
