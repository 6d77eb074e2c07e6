/*
 * Builds scene2d HUD pieces and small layout helpers. It makes coin counters from a three-part
 * background, an icon and a glyph-based text actor, and lays out rows and centered rows of actors.
 * It also loads CSV files from internal assets, sends an HP fraction event to the current
 * GameScene, and scales a character's hit box from config. Every placement sets the position
 * before adding the actor to its group, either in placeActor or inline in the row helpers.
 */
package com.alralor.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.app.scene.actor.EffectActor;
import com.app.scene.actor.TexStringActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.Subsystem;
import com.game.data.PoolCache;
import com.vellalio.smafdz.csv.CsvMapper;
import com.vellalio.smafdz.csv.CsvParser;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.CharData;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.Samples;
import com.melvonex.newworld.ui.SpriteGroup;
import com.alralor.scene.platform.Platform;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public final class HudFactory {

    public static TexStringActor createCoinHud(Group group, TextureAtlas at) {
        // Fixed-position variant: the background and the head icon both sit at (400,452); only the
        // background and the text get scale 0.72, and the icon stays at 1.
        EffectActor bg = new EffectActor(ThreePartSprite.create(at.findRegion("coinValueBg"), 17, 17));
        bg.setWidth(200);
        bg.setProgress(0);
        placeActor(group, bg, 400, 452);
        placeActor(group, SpriteGroup.createSprite(at, "headIcon"), 400, 452);
        final GlyphFont glyphFont = new GlyphFont();
        glyphFont.loadGlyphs(at, "coin");
        // The extra ',' and '/' glyphs cover the separators produced by formatThousands and
        // strings such as "12/50".
        glyphFont.addGlyph(',', at.findRegion("coinComma"));
        glyphFont.addGlyph('/', at.findRegion("coinSlash"));
        TexStringActor str;
        placeActor(group, str = new TexStringActor(glyphFont), 532.48f, 450.56f);
        str.setPivotX(1f);
        bg.setScale(0.72f);
        str.setScale(0.72f);
        return str;
    }

    public static TexStringActor createCoinHud(Group group, TextureAtlas at, float pivotX) {
        // Defaults the row to y=440 at scale 1.
        return createCoinHud(group, at, pivotX, 440, 1);
    }

    public static TexStringActor createCoinHud(Group group, TextureAtlas at, float pivotX, float baseY, float scale) {
        EffectActor bg = new EffectActor(ThreePartSprite.create(at.findRegion("coinValueBg"), 17, 17));
        bg.setWidth(189);
        bg.setProgress(1);
        placeActor(group, bg, pivotX, baseY);
        Actor a;
        // The icon sits 188 scaled units left of pivotX. For example, pivotX 500 at scale 0.5 puts
        // it at x=406, and puts the text at (492, baseY-1).
        placeActor(group, a = SpriteGroup.createSprite(at, "coinIcon"), pivotX - (96+92) * scale, baseY);
        final GlyphFont glyphFont = new GlyphFont();
        glyphFont.loadGlyphs(at, "coin");
        glyphFont.addGlyph(',', at.findRegion("coinComma"));
        glyphFont.addGlyph('/', at.findRegion("coinSlash"));
        TexStringActor str;
        placeActor(group, str = new TexStringActor(glyphFont), pivotX - 16 * scale, baseY - 2 * scale);
        str.setPivot(1f, 0.5f);

        bg.setScale(scale);
        str.setScale(scale);
        a.setScale(scale);
        return str;
    }

    public static com.alralor.scene.components.SpineComponent createPlatformComponent(com.vellalio.smafdz.newworld.SpineInfo info) {
        com.alralor.scene.components.SpineComponent meter;

        meter = PoolCache.obtainMeter(Platform.getInstance().loadSkeletonData(info, false));
        meter.setSkeletonData(Platform.getInstance().loadSkeletonData(info, false));
        return meter;
    }

    public static String formatThousands(long amount) {
        // Locale.US keeps the group separator a comma whatever the device locale, which matches
        // the ',' glyph; 1234567 becomes "1,234,567".
        return String.format(Locale.US, "%,d", amount);
    }

    /**
     * Lays actors out left to right from baseX; the step is added for null entries too, so a null
     * leaves an empty slot.
     */
    public static void layoutRowReversed(Group group, float baseX, float step, float y, Actor... actors) {
        for (Actor a : actors) {
            if (a != null) {
                a.setPosition(baseX, y);
                group.addActor(a);
            }
            baseX += step;
        }
    }

    public static void layoutCentered(Group group, float centerX, float step, float y, Actor... actors) {
        int n = actors.length;
        if (n > 0) {
            // Shifts the first slot left by half the row span; for example, three actors with
            // centerX 100 and step 40 land at x = 60, 100 and 140.
            float startX = centerX - step * (n - 1) / 2f;
            layoutRowReversed(group, startX, step, y, actors);
        }
    }

    /**
     * Load CSV data from the internal assets.
     *
     * @param type data class each CSV row is mapped to
     */
    public static <T> List<T> loadCsv(Class<T> type, String path) {
        CsvParser csv;
        csv = new CsvMapper<>(type);
        InputStream in = null;
        try {
            in = Gdx.files.internal(path).read();
            // Any failure while opening or parsing is printed and rethrown unchecked; the stream
            // is closed in finally, and a failing close is only logged.
            return csv.parse(in);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable tr) {
                    Gdx.app.log("StickBoy", "in.close() failed", tr);
                }
            }
        }
    }

    public static void placeActor(Group holder, Actor target, float x, float y) {
        target.setPosition(x, y);
        holder.addActor(target);
    }

    public static void applyScale(ComponentActor actor, Block skinComp, float scale) {
        actor.setScale(scale);
        skinComp.setScale(scale);
    }

    /**
     * Column counterpart of layoutRowReversed: x stays at baseX while y grows by step for every
     * entry, nulls included.
     */
    public static void layoutRow(Group group, float baseX, float baseY, float step, Actor... actors) {
        float drawY = baseY;
        for (Actor a : actors) {
            if (a != null) {
                a.setPosition(baseX, drawY);
                group.addActor(a);
            }
            drawY += step;
        }
    }

    public static void updateProgress(HpComponent hpComp) {
        // Casting to float before dividing avoids integer truncation, so 30 of 120 HP gives 0.25;
        // a max HP of 0 yields infinity or NaN rather than an exception.
        final float fraction = (float) hpComp.getHp() / hpComp.getMaxHp();
        GameScene ns = GameScene.current();
        // With no current scene the update is dropped.
        if (ns != null) {
            final Samples.Sample event = ns.obtainEvent();
            event.minValue = fraction;
            ns.getEventQueue().dispatch(event, 2);
        }
    }

    public static void applyHitScale(CharComponent cc, Config dataLookup) {
        ComponentActor charActor = cc.getOwner();
        // Config holds scale as a percentage with a default of 100; a value of 150 gives 1.5, so a
        // box 40 wide becomes 60.
        float inv = dataLookup.getInt("scale", 100) / 100f;
        charActor.setScale(inv);

        CharData charData = cc.getCharData();
        RectHitComponent rhc = (RectHitComponent) charActor.getSystemComponent(Subsystem.HIT);
        // A pooled RectHitComponent is added only when the actor has none for the HIT subsystem;
        // an existing one is reused and overwritten.
        if (rhc == null) {
            rhc = PoolCache.obtain(RectHitComponent.class);
            charActor.addComponent(rhc);
        }
        rhc.x = charData.boxX * inv;
        rhc.y = charData.boxY * inv;
        rhc.width = charData.boxWidth * inv;
        rhc.height = charData.boxHeight * inv;
    }
}
