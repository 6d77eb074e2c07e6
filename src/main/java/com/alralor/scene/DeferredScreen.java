/*
 * Puts a screen in front of the current one: attachScreen queues it through replaceScreen, which
 * leaves the old screen undisposed, and stores that old screen so getScreen() can return it.
 */
package com.alralor.scene;

public class DeferredScreen extends GameScreen
{
    private GameScreen screen;

    public static void attachScreen(DeferredScreen screen)
    {
        GameScreen lastScreen = screen.getGame().replaceScreen(screen);
        screen.screen = lastScreen;
    }

    public DeferredScreen(GameCore game)
    {
        super(game);
    }

    public final GameScreen getScreen()
    {
        return screen;
    }
}
