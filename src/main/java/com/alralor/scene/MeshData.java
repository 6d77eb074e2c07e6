/*
 * Base type with three data-only variants. Offset pairs a position, allocated on construction,
 * with a weight. Triangles and Outline keep package-private fields that start null.
 */
package com.alralor.scene;

import com.badlogic.gdx.math.Vector2;

public class MeshData
{
    public static final class Offset extends MeshData
    {
        public final Vector2 position;
        public float weight;

        public Offset()
        {
            position = new Vector2();
        }
    }

    public static final class Triangles extends MeshData
    {
        float[] xs;
        float[] ys;

        public Triangles()
        {
        }
    }

    public static final class Outline extends MeshData
    {
        float[] ys;
        float[] xs;
        Vector2 second;
        Vector2 first;
    }
}
