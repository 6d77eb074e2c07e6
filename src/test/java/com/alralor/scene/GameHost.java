package com.alralor.scene;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.SaveData;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.game.entry.MainMenuScreen;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.MapScreen;
import com.melvonex.newworld.ui.WarningScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the device's part for the game on the Robolectric host: builds StickActivity, hands libGDX a GL stand-in
 * and an 800 x 480 surface, draws frames at a fixed step from a thread of its own (the activity waits for a frame
 * when it pauses) while the main looper runs what the game posts to the UI thread, and turns taps at stage
 * coordinates into touch events on the game's view.
 */
public final class GameHost {
    public static final float STEP = 1 / 30f;
    static final int WIDTH = 800, HEIGHT = 480;

    public final ActivityController<StickActivity> controller;
    public final StickActivity activity;
    private final AndroidGraphics graphics;
    private final GL10 gl;
    private final Field lastFrameTime;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();
    private final List<String> screens = new ArrayList<String>();
    private Object screen;
    private float time;
    private long startMillis;

    private GameHost(String prefs) throws Exception {
        SharedPreferences.Editor saved = RuntimeEnvironment.getApplication().getSharedPreferences("savedata", 0).edit();
        for (String entry : prefs.split(",")) {
            if (entry.isEmpty()) continue;
            String key = entry.substring(0, entry.indexOf('=')), value = entry.substring(entry.indexOf('=') + 1);
            if (value.equals("true") || value.equals("false")) saved.putBoolean(key, Boolean.parseBoolean(value));
            else if (value.endsWith("L")) saved.putLong(key, Long.parseLong(value.substring(0, value.length() - 1)));
            else saved.putInt(key, Integer.parseInt(value));
        }
        saved.commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(StickActivity.class).create().start().resume().visible();
        activity = controller.get();
        controller.windowFocusChanged(true);
        graphics = (AndroidGraphics) activity.getGraphics();
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class, GL11.class},
                (proxy, method, args) -> defaultValue(method.getReturnType()));
        lastFrameTime = AndroidGraphics.class.getDeclaredField("lastFrameTime");
        lastFrameTime.setAccessible(true);
        Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
        setupGL.setAccessible(true);
        onGlThread(() -> {
            setupGL.invoke(graphics, gl);
            graphics.onSurfaceChanged(gl, WIDTH, HEIGHT); // creates the game (LoadingScreen.create)
            return null;
        });
        startMillis = System.currentTimeMillis();
        noteScreen();
    }

    /** libGDX 0.9.9's native library for the JVM exists for x86 and x86-64 Linux only. */
    public static void assumeNativeLibraries() {
        String arch = System.getProperty("os.arch");
        assumeTrue("libGDX 0.9.9 has no native library for " + arch + ": this test needs an x86-64 machine",
                arch.equals("amd64") || arch.equals("x86_64"));
    }

    /** Starts the game with these saved preferences ("key=int,key=longL,key=true"; empty for a first start). */
    public static GameHost start(String prefs) throws Exception {
        return new GameHost(prefs);
    }

    /** Starts the game, plays Play on the menu and the current level on the map, and closes that mode's briefing. */
    public static GameHost openLevel(String prefs, final Class<? extends GameScreen> mode) throws Exception {
        final GameHost game = start(prefs);
        assertTrue(game.until(12, () -> game.screen() instanceof MainMenuScreen));
        game.run(1).tap(400, 185); // Play, once the menu has come in
        assertTrue(game.until(3, () -> game.screen() instanceof MapScreen));
        game.tap(400, 240);
        assertTrue(game.until(5, () -> mode.isInstance(game.screen())));
        return game.closeBriefing();
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        if (type == String.class) return "";
        return null;
    }

    private <T> T onGlThread(java.util.concurrent.Callable<T> work) throws Exception {
        Future<T> result = glThread.submit(work);
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        try {
            return result.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * Runs the game for that many seconds at the fixed step, one frame per step of wall-clock time as on a device (the
     * game reads the clock too).
     */
    public GameHost run(float seconds) throws Exception {
        for (float end = time + seconds; time < end; time += STEP) {
            while (System.currentTimeMillis() < startMillis + (long) (time * 1000)) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(1);
            }
            onGlThread(() -> {
                lastFrameTime.setLong(graphics, System.nanoTime() - (long) (STEP * 1e9));
                graphics.onDrawFrame(gl);
                return null;
            });
            shadowOf(Looper.getMainLooper()).idle();
            noteScreen();
        }
        return this;
    }

    /** Runs the game in 0.1 s steps until the condition holds, at most that many seconds; whether it came to hold. */
    public boolean until(float seconds, Callable<Boolean> condition) throws Exception {
        for (float end = time + seconds; !condition.call(); run(0.1f)) {
            if (time > end) return false;
        }
        return true;
    }

    private void noteScreen() {
        Object current = GeomUtil.getGame() == null ? null : GeomUtil.getGame().getCurrentScreen();
        if (current != screen && current != null) {
            screen = current;
            screens.add(current.getClass().getSimpleName());
            System.out.printf("%6.2f s  screen %s%n", time, current.getClass().getSimpleName());
        }
    }

    /** A touch event of that action at stage coordinates (800 x 480, y up), e.g. a press held over frames. */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, HEIGHT - y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap at stage coordinates (800 x 480, y up): down, one frame, up, one frame. */
    public GameHost tap(float x, float y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(STEP);
        touch(MotionEvent.ACTION_UP, x, y);
        return run(STEP);
    }

    /** Presses and drags from one stage point to another over a third of a second, then lets go. */
    public GameHost drag(float x1, float y1, float x2, float y2) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            run(STEP);
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        return run(STEP);
    }

    /** The Android back key. */
    public GameHost back() throws Exception {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return run(STEP);
    }

    /** Closes the mission briefing of a level with a tap once it has come in, and waits for it to go. */
    public GameHost closeBriefing() throws Exception {
        assertTrue(until(2, () -> find(WarningScreen.class) != null));
        run(0.5f).tap(400, 240);
        assertTrue(until(3, () -> find(WarningScreen.class) == null));
        return this;
    }

    /** Waits for the win's result panel to pay out; checks the stars, the coins and the next level saved. */
    public int assertWinSaved(int level, int next) throws Exception {
        assertTrue(until(5, () -> find(GameOverScreen.class) != null && find(GameOverScreen.class).findActor("btnNext") != null));
        run(2.5f); // the stars come in, then the coins are paid
        int stars = save().getStars(level);
        assertTrue("stars saved", stars > 0);
        assertTrue("100 coins paid for each new star, saved: " + save().getCoins(), save().getCoins() >= 500 + 100 * stars);
        assertEquals("the next level is open", next, save().getLevel());
        return stars;
    }

    /** Declines the revive popup with its X; the defeat's result panel follows and pays nothing. */
    public void declineRevive() throws Exception {
        long coins = save().getCoins();
        run(1).tap(539.5f, 294);
        assertTrue(until(3, () -> find(GameOverScreen.class) != null && find(GameOverScreen.class).findActor("btnShop") != null));
        run(2.5f);
        assertEquals("the defeat panel pays nothing", coins, save().getCoins());
    }

    public GameScreen screen() {
        return GeomUtil.getGame().getCurrentScreen();
    }

    /** The class names of the screens shown so far, in order. */
    public List<String> screens() {
        return screens;
    }

    /** The first actor of that class on the current screen's stages (its own and any other Stage field). */
    public <T extends Actor> T find(Class<T> type) throws Exception {
        for (Class<?> c = screen().getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Stage.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    Stage stage = (Stage) field.get(screen());
                    T found = stage == null ? null : find(stage.getRoot(), type);
                    if (found != null) return found;
                }
            }
        }
        return null;
    }

    private static <T extends Actor> T find(Actor actor, Class<T> type) {
        if (type.isInstance(actor) && actor.getStage() != null) return type.cast(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public SaveData save() {
        return Platform.getInstance().getSaveData();
    }

    /** Coins, the unlocked level, the total of stars and the stars of each level that has some. */
    public String progress() {
        SaveData save = save();
        StringBuilder stars = new StringBuilder();
        for (int level = 1; level <= 96; level++) {
            if (save.getStars(level) > 0) stars.append(' ').append(level).append(':').append(save.getStars(level));
        }
        return "coins " + save.getCoins() + ", unlocked level " + save.getLevel() + ", stars " + save.getTotalStars()
                + (stars.length() > 0 ? " (" + stars.toString().trim() + ")" : "");
    }

    public float time() {
        return time;
    }
}
