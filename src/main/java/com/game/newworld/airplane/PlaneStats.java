/*
 * A plain holder of a plane's numbers, with defaults of speed 20, max health 100, cost 1000 and
 * zero for everything else.
 */
package com.game.newworld.airplane;

public final class PlaneStats {
    public int health = 0;
    public int score = 0;
    public int speed = 20;
    public int level = 0;

    public int maxHealth = 100;
    public int cost = 1000;
    public String name = null;
    public String type = null;

    public int damage = 0;
    public int kills = 0;

    int shotCount;
}
