package com.alralor.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public final class GeomUtil
{
	/**
	 * The z component of the 2D cross product. Its sign tells which side of p1 the vector p2 lies
	 * on.
	 */
	public static final float cross(float p1x, float p1y, float p2x, float p2y)
	{
		return p1x * p2y - p2x * p1y;
	}

	public static final AssetManager getAssetManager ()
	{
		return getGame().getAssets();
	}

	/**
	 * finishLoading blocks until every queued asset is loaded, not only this atlas.
	 */
	public static final TextureAtlas loadAtlas(String atlas)
	{
		AssetManager assets = getAssetManager();

		if (!assets.isLoaded(atlas))
		{
			assets.load(atlas, TextureAtlas.class);
			assets.finishLoading();
		}

		return assets.get(atlas, TextureAtlas.class);
	}

	/**
	 * Rotates p in place about (ox, oy), taking the cosine and sine of the angle as the two
	 * factors.
	 */
	private static final Vector2 rotatePoint(final float ox, final float oy,
											 final float roxplusrcx, final float rcymroyplusrsx, Vector2 p)
	{
		p.x -= ox;
		p.y -= oy;
		// p.x is overwritten before p.y is computed, so the old x is kept for the second formula.
		final float prevpx = p.x;
		p.x = p.x * roxplusrcx - p.y * rcymroyplusrsx + ox;
		p.y = p.y * roxplusrcx + prevpx * rcymroyplusrsx + oy;
		return p;
	}

	/**
	 * Turns the vector 90 degrees counter-clockwise in place, for example (1, 0) becomes (0, 1).
	 */
	public static final Vector2 perpendicular (Vector2 in)
	{
		return in.set(-1 * in.y, 1 * in.x);
	}

	/**
	 * Shared static scratch state: the geometry methods are neither reentrant nor safe to call
	 * from several threads at once.
	 */
	static Vector2 scratchA = new Vector2();
	static Vector2 scratchB = new Vector2();
	static Vector2[] cornersA = new Vector2[4];
	static Vector2[] cornersB = new Vector2[4];



	static
	{
		for (int i = 0; i < cornersA.length; ++i)
		{
			cornersA[i] = new Vector2();
			cornersB[i] = new Vector2();
		}
	}

	static final class RectHolder
	{
		Rectangle rect = new Rectangle();
	}

	/**
	 * Trims amount pixels from both sides, for example width 100 with amount 10 gives x offset 10
	 * and width 80.
	 */
	public static TextureRegion shrinkRegion(TextureRegion in, int amount) {
		return new TextureRegion(in, amount, 0, in.getRegionWidth() - (amount * 2), in.getRegionHeight());
	}



	static RectHolder boundsA = new RectHolder();
	static RectHolder boundsB = new RectHolder();

	/**
	 * Throws ClassCastException if the running application listener is not a GameCore.
	 */
	public static GameCore getGame ()
	{
		return (GameCore) Gdx.app.getApplicationListener();
	}




	/**
	 * Only queues the asset. It is not usable until the manager finishes loading.
	 */
	public static void loadAsset (String path, Class<?> type)
	{
		AssetManager assets = getAssetManager();

		if (assets.isLoaded(path, type) == false)
		{
			assets.load(path, type);
		}
	}

	/**
	 * Any failure is printed and swallowed, and unknown paths are ignored.
	 */
	public static void unloadAsset (String path)
	{
		try
		{
			AssetManager assets = getAssetManager();

			if (assets.isLoaded(path))
			{
				assets.unload(path);
			}
		}
		catch (final Throwable t)
		{
			t.printStackTrace();
		}
	}

	public static void finishLoading2 ()
	{
		AssetManager assets = getAssetManager();
		assets.finishLoading();
	}

	/**
	 * The first atlas containing the name wins. Returns null if no atlas has it, including when
	 * none are given.
	 */
	public static TextureRegion findRegion (String name, TextureAtlas... atlases)
	{
		for (TextureAtlas atlas : atlases)
		{
			TextureRegion region = atlas.findRegion(name);
			if (region != null) return region;
		}

		return null;
	}

	/**
	 * Origins and rotation are fixed at zero, so rotatePoint leaves the corners of r unchanged.
	 * All projections go through scratchA, so each result is copied out before the next call.
	 */
	public static final boolean overlapsUnrotated (Rectangle r, Rectangle r2)
	{
		float r_originX = 0.0f;
		float r_originY = 0.0f;
		final float r_rotation = 0.0f;
		float r_width = r.width;
		float r_height = r.height;

		float r2_width = r2.width;
		float r2_height = r2.height;

		float r_x = r_width * r_originX + r.x;
		float r_y = r_height * r_originY + r.y;
		float r_ox = r_x, r_oy = r_y;
		final float roxplusrcx, rcymroyplusrsx;
		{
			final float rcosr = MathUtils.cosDeg(r_rotation);
			final float rsinr = MathUtils.sinDeg(r_rotation);
			roxplusrcx = rcosr;
			rcymroyplusrsx = rsinr;
		}
		// rp1 = (x, y), rp2 = (x + width, y), rp3 = (x, y + height), rp4 = the corner opposite rp1
		Vector2 rotatedpoint = rotatePoint(r_ox, r_oy, roxplusrcx, rcymroyplusrsx, scratchA.set(r.x, r.y));
		float rp1x = rotatedpoint.x;
		float rp1y = rotatedpoint.y;
		rotatedpoint = rotatePoint(r_ox, r_oy, roxplusrcx, rcymroyplusrsx, scratchA.set(r.x + r_width, r.y));
		float rp2x = rotatedpoint.x;
		float rp2y = rotatedpoint.y;
		rotatedpoint = rotatePoint(r_ox, r_oy, roxplusrcx, rcymroyplusrsx, scratchA.set(r.x, r.y + r_height));
		float rp3x = rotatedpoint.x;
		float rp3y = rotatedpoint.y;
		final float rp4x = rp2x + rp3x - rp1x, rp4y = rp2y + rp3y - rp1y;
		// check if there's a separating axis for the r's width axis
		{
			float minr2x = r2.x, maxr2x = minr2x + r2_width;
			// if the mins and maxes are all on one side, there's a separating axis
			if (Math.max(Math.max(rp1x, rp2x), Math.max(rp3x, rp4x)) < minr2x ||
				Math.min(Math.min(rp1x, rp2x), Math.min(rp3x, rp4x)) > maxr2x)
			{
				return false;
			}

		}
		// check if there's a separating axis for the r's height axis
		{
			float minr2y = r2.y, maxr2y = minr2y + r2_height;
			// if the mins and maxes are all on one side, there's a separating axis
			if (Math.max(Math.max(rp1y, rp2y), Math.max(rp3y, rp4y)) < minr2y ||
				Math.min(Math.min(rp1y, rp2y), Math.min(rp3y, rp4y)) > maxr2y)
			{
				return false;
			}
		}

		// If there's a separating axis perpendicular to the r's width axis
		{
			// proj<p,A>(s)
			Vector2 proj = projectPoint(rp2x - rp1x, rp2y - rp1y, rp1x, rp1y,
				scratchA.set(r2.x, r2.y));
			float p_s1x = proj.x;
			float p_s1y = proj.y;
			float p_s2x, p_s2y;
			proj = projectPoint(rp2x - rp1x, rp2y - rp1y, rp1x, rp1y,
				scratchA.set(r2.x + r2_width, r2.y));
			p_s2x = proj.x;
			p_s2y = proj.y;
			float p_s3x, p_s3y;
			proj = projectPoint(rp2x - rp1x, rp2y - rp1y, rp1x, rp1y,
				scratchA.set(r2.x, r2.y + r2_height));
			p_s3x = proj.x;
			p_s3y = proj.y;
			final float p_s4x = p_s2x + p_s3x - p_s1x, p_s4y = p_s2y + p_s3y - p_s1y;
			// check if there's a separating axis: all projected points lie on one side of the segment from rp1 to rp2
			final float lx = rp2x - rp1x, ly = rp2y - rp1y, len = lx * lx + ly * ly;
			final float t1 = (p_s1x - rp1x) * lx + (p_s1y - rp1y) * ly;
			final float t2 = (p_s2x - rp1x) * lx + (p_s2y - rp1y) * ly;
			final float t3 = (p_s3x - rp1x) * lx + (p_s3y - rp1y) * ly;
			final float t4 = (p_s4x - rp1x) * lx + (p_s4y - rp1y) * ly;
			if (Math.max(Math.max(t1, t2), Math.max(t3, t4)) < 0.0f ||
				Math.min(Math.min(t1, t2), Math.min(t3, t4)) > len)
			{
				return false;
			}
		}
		// If there's a separating axis perpendicular to the r's height axis
		{
			// proj<p,A>(s)
			Vector2 proj = projectPoint(rp3x - rp1x, rp3y - rp1y, rp1x, rp1y,
				scratchA.set(r2.x, r2.y));
			float p_s1x = proj.x;
			float p_s1y = proj.y;
			float p_s2x, p_s2y;
			proj = projectPoint(rp3x - rp1x, rp3y - rp1y, rp1x, rp1y,
				scratchA.set(r2.x + r2_width, r2.y));
			p_s2x = proj.x;
			p_s2y = proj.y;
			float p_s3x, p_s3y;
			proj = projectPoint(rp3x - rp1x, rp3y - rp1y, rp1x, rp1y,
				scratchA.set(r2.x, r2.y + r2_height));
			p_s3x = proj.x;
			p_s3y = proj.y;
			final float p_s4x = p_s2x + p_s3x - p_s1x, p_s4y = p_s2y + p_s3y - p_s1y;
			// check if there's a separating axis: all projected points lie on one side of the segment from rp1 to rp3
			final float lx = rp3x - rp1x, ly = rp3y - rp1y, len = lx * lx + ly * ly;
			final float t1 = (p_s1x - rp1x) * lx + (p_s1y - rp1y) * ly;
			final float t2 = (p_s2x - rp1x) * lx + (p_s2y - rp1y) * ly;
			final float t3 = (p_s3x - rp1x) * lx + (p_s3y - rp1y) * ly;
			final float t4 = (p_s4x - rp1x) * lx + (p_s4y - rp1y) * ly;
			if (Math.max(Math.max(t1, t2), Math.max(t3, t4)) < 0.0f ||
				Math.min(Math.min(t1, t2), Math.min(t3, t4)) > len)
			{
				return false;
			}
		}
		// there are no separating axes so it is overlapping
		return true;
	}

	/**
	 * Rotations are compared with 0 exactly, so only a rotation of exactly zero takes the
	 * axis-aligned paths. The separating-axis test uses edges 0-1 and 0-2 of each rectangle, which
	 * are its width and height axes.
	 */
	public static final boolean overlapsRotated (Rectangle r, float r_originX, float r_originY, final float r_rotation,
												 Rectangle r2, float r2_originX, float r2_originY, final float r2_rotation)
	{
		if (r_rotation == 0 && r2_rotation == 0)
		{
			return r2.overlaps(r);
		}

		if (r_rotation == 0 && r2_rotation != 0)
		{
			return rectOverlapsRotated(r, r2, r2_originX, r2_originY, r2_rotation);
		}

		// If the second rect is axis aligned, just reverse the order
		if (r2_rotation == 0 && r_rotation != 0)
		{
			return rectOverlapsRotated(r2, r, r_originX, r_originY, r_rotation);
		}

		// computeCorners writes into the shared static arrays, so the two rectangles must use
		// different arrays.
		Vector2[] r_corners = computeCorners(cornersA, r, r_originX, r_originY, r_rotation);
		Vector2[] r2_corners = computeCorners(cornersB, r2, r2_originX, r2_originY, r2_rotation);
		// If there's a separating axis on the r's width or height axis between the rects
		if (!(allOnOneSide(r_corners[0], r_corners[1], r2_corners) && allOnOneSide(r_corners[0], r_corners[2], r2_corners)))
		{
			return false;
		}

		// If there's a separating axis on the r2's width or height axis
		if (!(allOnOneSide(r2_corners[0], r2_corners[1], r_corners) && allOnOneSide(r2_corners[0], r2_corners[2], r_corners)))
		{
			return false;
		}
		// there are no separating axes so it is overlapping
		return true;
	}

	// Checks if a rect that is not rotated intersects with another that is rotated
	private static final boolean rectOverlapsRotated (Rectangle r, Rectangle r2, float r2_originX, float r2_originY, final float r2_rotation)
	{
		Vector2[] r2_corners = computeCorners(cornersA, r2, r2_originX, r2_originY, r2_rotation);
		Vector2 cur = r2_corners[0];
		float minX = cur.x;
		float maxX = cur.x;
		float r2MinX = r.x, r2MaxX = r2MinX + r.width;
		float r2MinY = r.y, r2MaxY = r2MinY + r.height;
		// The bounding rect of r2 is computed and compared for overlap.
		{
			boolean overlaps = false;

			// Stopping once overlap is found is enough, because the box of the corners seen so far
			// lies inside the full box.
			for (int i = 1; i < 4 && !overlaps; i++)
			{
				minX = Math.min(minX, r2_corners[i].x);
				maxX = Math.max(maxX, r2_corners[i].x);

				overlaps = maxX >= r2MinX && minX <= r2MaxX;
			}

			if (!overlaps)
			{
				return false;
			}
		}
		{
			// cur is still r2_corners[0] here, so the y range also starts from the first corner.
			float minY = cur.y, maxY = cur.y;
			boolean overlaps = false;

			for (int i = 1; i < 4 && !overlaps; i++)
			{
				cur = r2_corners[i];
				minY = Math.min(minY, cur.y);
				maxY = Math.max(maxY, cur.y);

				overlaps = maxY >= r2MinY && minY <= r2MaxY;
			}

			if (!overlaps)
			{
				return false;
			}
		}

		Vector2[] r_corners = cornersB;
		r_corners[0].set(r.x, r.y);
		r_corners[1].set(r.x + r.width, r.y);
		r_corners[2].set(r.x, r.y + r.height);
		r_corners[3].set(r.x + r.width, r.y + r.height);
		if (!allOnOneSide(r2_corners[0], r2_corners[1], r_corners))
		{
			return false;
		}

		if (!allOnOneSide(r2_corners[0], r2_corners[2], r_corners))
		{
			return false;
		}
		// there are no separating axes so it is overlapping
		return true;
	}

	// Checks if the vertices, projected onto the line through p1 and p2, overlap the segment between p1 and p2
	private static final boolean allOnOneSide (Vector2 p1, Vector2 p2, Vector2[] v)
	{
		float p1x = p1.x, p1y = p1.y;
		float p2x = p2.x, p2y = p2.y;
		// r = differenceOfPoints<p2, p1>, which equals <p2x - p1x, p2y - p1y>
		final float rx = p2x - p1x, ry = p2y - p1y;
		boolean positive = false;
		boolean negative = false;
		boolean negativeSecond = false;

		for (int i = 0; i < 4; i++)
		{
			Vector2 corner = v[i];
			float vcx = corner.x, vcy = corner.y;
			// qmp = differenceOfPoints<q, p>, which equals <vcx - p1x, vcy - p1y>
			final float qmpx = vcx - p1x, qmpy = vcy - p1y;
			// qmpr = dotProduct<qmp, r>
			final float qmpr = (ry * qmpy + rx * qmpx);

			if (qmpr <= 0.0f)
			{
				// the vertex projects before p1
				negative = true;
			}
			else
			{
				// dotProduct<qmp - r, -r>
				final float qmpsecondr = ((qmpy - ry) * -ry + (qmpx - rx) * -rx);
				if (qmpsecondr <= 0.0f)
				{
					// the vertex projects beyond p2
					negativeSecond = true;
				}
				else
				{
					positive = true;
				}
			}
		}

		return positive || (negative && negativeSecond);
	}

	// Computes the corners of the rectangle after rotation
	private static final Vector2[] computeCorners (Vector2[] corners, Rectangle r, float r_originX, float r_originY,
												   final float r_rotation)
	{
		final float roxplusrcx, rcymroyplusrsx;
		{
			final float rcosr = MathUtils.cosDeg(r_rotation);
			final float rsinr = MathUtils.sinDeg(r_rotation);
			roxplusrcx = rcosr;
			rcymroyplusrsx = rsinr;
		}

		float r_x = r.x;
		float r_y = r.y;
		float r_width = r.width;
		float r_height = r.height;

		final float r_ox = r_x + r_width * r_originX, r_oy = r_y + r_height * r_originY;
		// translate the first corner relative to the origin
		final float rp1ox = r_x - r_ox, rp1oy = r_y - r_oy; // this is a translation
		final float rp1rxx = rp1ox * roxplusrcx - rp1oy * rcymroyplusrsx; // this rotates around 0, 0
		final float rp1ryy = rp1ox * rcymroyplusrsx + rp1oy * roxplusrcx; // this rotates around 0, 0
		Vector2 c = corners[0];
		c.x = rp1rxx + r_ox;
		c.y = rp1ryy + r_oy;
		// translate the second corner relative to the origin
		final float rp2ox = r_x + r_width - r_ox, rp2oy = r_y - r_oy; // this is a translation
		final float rp2rxx = rp2ox * roxplusrcx - rp2oy * rcymroyplusrsx; // this rotates around 0, 0
		final float rp2ryy = rp2ox * rcymroyplusrsx + rp2oy * roxplusrcx; // this rotates around 0, 0
		c = corners[1];
		c.x = rp2rxx + r_ox;
		c.y = rp2ryy + r_oy;
		// translate the third corner relative to the origin
		final float rp3ox = r_x - r_ox, rp3oy = r_y + r_height - r_oy; // this is a translation
		final float rp3rxx = rp3ox * roxplusrcx - rp3oy * rcymroyplusrsx; // this rotates around 0, 0
		final float rp3ryy = rp3ox * rcymroyplusrsx + rp3oy * roxplusrcx; // this rotates around 0, 0
		c = corners[2];
		c.x = rp3rxx + r_ox;
		c.y = rp3ryy + r_oy;
		// translate the fourth corner relative to the origin
		final float rp4ox = r_x + r_width - r_ox, rp4oy = r_y + r_height - r_oy; // this is a translation
		final float rp4rxx = rp4ox * roxplusrcx - rp4oy * rcymroyplusrsx; // this rotates around 0, 0
		final float rp4ryy = rp4ox * rcymroyplusrsx + rp4oy * roxplusrcx; // this rotates around 0, 0
		c = corners[3];
		c.x = rp4rxx + r_ox;
		c.y = rp4ryy + r_oy;
		return corners;
	}

	// Projects p onto the line through (x, y) with direction (lx, ly)
	private final static Vector2 projectPoint (float lx, float ly, float x, float y, Vector2 p)
	{
		final float pmxlineoriginx = p.x - x;
		final float pmylineoriginy = p.y - y;
		final float dotproduct = pmxlineoriginx * lx + pmylineoriginy * ly;
		final float dotproductlineline = lx * lx + ly * ly;
		p.x = lx * dotproduct / dotproductlineline + x;
		p.y = dotproduct * ly / dotproductlineline + y;
		return p;
	}
}
