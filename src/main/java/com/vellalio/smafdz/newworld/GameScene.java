/*
 * Game screen that layers a second 800 by 480 stage over the base stage and shares the base
 * stage's sprite batch. A multiplexer offers input to the second stage first. Game code talks to
 * the scene through a ChannelDispatcher of events built from one reused Sample. Static helpers
 * reach the active scene through current().
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.ChannelDispatcher;
import com.alralor.scene.GameCore;
import com.alralor.scene.GameScreen;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.SaveData;

public class GameScene extends GameScreen {
    private final Samples.Sample eventTemplate = new Samples.Sample();
    /**
     * An amount of 5 or more picks animation3, so 7 plays animation3 and 4 plays animation. Index
     * 0 puts the effect beneath stage2's other actors, and code 6 goes to the sound manager.
     */
    public final Actor spawnEffect(float x, float y, int amount) {
        String animationName;
        if(amount >=5) {
            animationName = "animation3";
        }else {
            animationName = "animation";
        }
        var effectInfo = Platform.getInstance().getGameData().getSpine("Ejinbi");
        var effect = EffectFactory.createEffect(effectInfo, animationName);
        effect.setPosition(x, y);
        effect.setScale(1.2f);
        stage2.getRoot().addActorAt(0, effect);
        PlatformCalls.sendCode(6);
        return effect;
    }

    /**
     * Adds time to the saved coins even when no scene is active. The event carries the balance
     * before and after: with 100 coins and time 20, the save holds 120 and channel 1 gets minTime
     * 100 and maxTime 120.
     */
    public static void beginTimedEffect(int time) {
        SaveData saveData = Platform.getInstance().getSaveData();
        GameScene scene = GameScene.current();
        long type = saveData.getCoins();
        long amount = time;
        saveData.addCoins(amount);
        if(scene!=null) {
            var event = scene.obtainEvent();
            event.minTime = type;
            event.maxTime = type + amount;
            scene.events.dispatch(event, 1);
        }
    }

    public final ChannelDispatcher<Samples.Sample> getEventQueue() {
        return events;
    }
    private final Array<Actor> trackedActors= new Array<>();


    public final void trackActor(Actor actor){
        trackedActors.add(actor);
    }

    public GameScene configure(int stage){
        return this;
    }
    /**
     * Field initialisers run after the GameScreen constructor, so the base stage already exists to
     * lend its sprite batch.
     */
    final Stage stage2 = new Stage(800, 480, false, stage.getSpriteBatch());
    final ChannelDispatcher<Samples.Sample> events = new ChannelDispatcher<>();
    InputMultiplexer inputMux;
    public void setEnabled(boolean value){
        var e = obtainEvent();
        e.minCount = value?1:0;
        events.dispatch(e, 131);
    }
    /**
     * Every call returns the same instance with counts, values, label, payload and pool cleared,
     * but minTime and maxTime are left as they were. A caller must finish with one event before
     * obtaining the next.
     */
    public final Samples.Sample obtainEvent() {
        eventTemplate.maxCount = 0;
        eventTemplate.minCount = 0;
        eventTemplate.maxValue = 0.0f;
        eventTemplate.minValue = 0.0f;
        eventTemplate.label = null;
        eventTemplate.payload = null;
        eventTemplate.pool = null;
        return eventTemplate;
    }

    @Override
    public void dispose() {
        super.dispose();
        stage2.dispose();
    }

    public final Stage getStage2() {
        return stage2;
    }

    @Override
    public void render(float delta) {
        // stage2 acts and draws after the base render, so it appears on top.
        super.render(delta);
        stage2.act(delta);
        stage2.draw();
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(inputMux);
    }

    public GameScene(GameCore game) {
        super(game);
        inputMux = new InputMultiplexer(stage2, stage);
    }

    public final void clearTracked() {
        trackedActors.clear();
    }
    public static GameScene current() {
        GameScreen screen = GeomUtil.getGame().getCurrentScreen();
        if(screen != null && screen instanceof GameScene) {
            return (GameScene) screen;
        }else {
            return null;
        }
    }
}
