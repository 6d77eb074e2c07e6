/*
 * Starts from the main menu with 12 stars, four levels at 3 each, and a stored high score for each
 * of two modes, then opens Endless. The test checks that the two clouds turned by -90 pivot on
 * their lower-left corner and reads every card's label. A locked card brought to the middle must
 * not start, while an unlocked one loads the airplane level. The carousel is driven by tapping a
 * side card, waiting until it has no actions left and shows that page, and then tapping the
 * middle.
 */
package com.melvonex.newworld.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.app.scene.actor.FontActor;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the endless select's six cards, unlocked by the total of stars, with high scores; a card plays its level. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectScreenTest {
    /**
     * The label's text field is private, so it is read by reflection; String.valueOf turns a null
     * text into "null".
     */
    static String text(Object label) throws Exception {
        Field text = FontActor.class.getDeclaredField("text");
        text.setAccessible(true);
        return String.valueOf(text.get(label));
    }

    @Test
    public void twelveStarsUnlockTwoCardsWithTheirHighScoresAndACardPlaysItsLevel() throws Exception {
        GameHost.assumeNativeLibraries();
        // 12 stars; high scores are kept per mode (91 is tower, 0; 92 airplane, 1)
        GameHost game = GameHost.start("FM=false,l=5,s1=3,s2=3,s3=3,s4=3,hs0=1234L,hs1=567L");
        game.run(6);
        game.tap(400, 115); // Endless
        game.until(3, () -> game.screen() instanceof LevelSelectScreen);
        LevelSelectScreen endless = (LevelSelectScreen) game.screen();
        int clouds = 0;
        for (Actor cloud : endless.getStage().getRoot().getChildren()) {
            // Only actors turned by -90 are counted as clouds.
            if (cloud.getRotation() != -90) continue;
            clouds++;
            assertEquals("a cloud turns about its pivot, the lower-left corner", 0, cloud.getOriginX() + cloud.getOriginY(), 0);
        }
        assertEquals(2, clouds);
        StringBuilder cards = new StringBuilder();
        for (LevelSelectScreen.LevelButton card : endless.levelButtons) {
            // A locked card shows its star requirement on topLabel, and an unlocked one shows its
            // high score on bottomLabel.
            cards.append(card.level).append(card.locked ? " locked: " : " high ").append(text(card.locked
                ? card.topLabel : card.bottomLabel)).append("; ");
        }
        assertEquals("91 high 1234; 92 high 567; 93 locked: GET 15 STARS; 94 locked: GET 25 STARS; "
            + "95 locked: GET 35 STARS; 96 locked: GET 50 STARS; ", cards.toString());

        // A tap right of centre brings page 2, the third card (93), to the middle.
        game.tap(680, 240); // the locked card 93 comes to the middle but does not play
        game.until(3, () -> endless.carousel.getActions().size == 0 && endless.carousel.currentPage() == 2);
        game.tap(400, 240);
        game.run(1);
        assertTrue(game.screen() instanceof LevelSelectScreen);

        // A tap left of centre brings page 1, card 92, to the middle.
        game.tap(260, 240); // card 92 comes to the middle and plays
        game.until(3, () -> endless.carousel.getActions().size == 0 && endless.carousel.currentPage() == 1);
        game.tap(400, 240);
        // game.screens() lists every screen shown so far, so the whole path from loading to
        // AirplaneLevel2 is checked.
        game.until(4, () -> game.screens().contains("AirplaneLevel2"));
        assertEquals("[LoadingScreen2, MainMenuScreen, LevelSelectScreen, LoadingScene, AirplaneLevel2]",
            game.screens().toString());
    }
}
