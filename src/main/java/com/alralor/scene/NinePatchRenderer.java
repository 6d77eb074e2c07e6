/*
 * Cuts one texture region into nine fixed-size parts and draws them as a resizable frame anchored
 * at (x, y) by the origin fractions. draw chooses one of four layouts from the requested size. It
 * draws the full frame when the size exceeds both border totals, and shrunken top and bottom rows
 * when only the height falls short. It draws narrowed side columns when only the width falls
 * short, and just the four shrunken corners when both do. Shrunken borders keep their outer
 * texels.
 */
package com.alralor.scene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class NinePatchRenderer {
	private TextureRegion bottom;
	private TextureRegion bottomLeft;
	private TextureRegion bottomRight;
	private TextureRegion center;
	private TextureRegion left;
	private TextureRegion right;
	private TextureRegion top;
	private TextureRegion topLeft;
	private TextureRegion topRight;
	
	/**
	 * Origin fractions of the drawn size; the default 0.5, 0.5 puts (x, y) at the frame's center.
	 */
	private float originX = 0.5f;
	private float originY = 0.5f;
	
	/**
	 * Makes draw's (x, y) the midpoint of the bottom edge.
	 */
	public final void setOriginBottomCenter() {
		originX = 0.5f;
		originY = 0f;
	}
	
	/**
	 * Natural size of the parts: a 100 x 60 source region gives 24 + 4 + 32 = 60 here and 52 + 24
	 * + 24 = 100 in getWidth.
	 */
	public final int getHeight() {
		int height = center.getRegionHeight();
		if (hasTop()) {
			height += top.getRegionHeight();
		}
		if (hasBottom()) {
			height += bottom.getRegionHeight();
		}
		return height;
	}
	
	public NinePatchRenderer(TextureRegion ninePatch) {
		int middleWidth = 48;
		int middleHeight = 36;
		// Requires a region larger than the 48 x 36 border totals so the middle row and column get
		// a positive size.
		assert (ninePatch != null) && middleWidth < ninePatch.getRegionWidth() && middleHeight < ninePatch.getRegionHeight();
		// side columns are 24 wide, the top row 4 high and the bottom row 32 high
		int side = ninePatch.getRegionWidth() - 24 - 24;
		int height = ninePatch.getRegionHeight() - 4 - 32;
		{
			// TextureRegion y counts down from the region's top, so row 0 is the top border and
			// the bottom border starts at 4 + height.
			this.topLeft = new TextureRegion(ninePatch, 0, 0, 24, 4);
			this.left = new TextureRegion(ninePatch, 0, 4, 24, height);
			this.bottomLeft = new TextureRegion(ninePatch, 0, 4 + height, 24, 32);
			
			this.topRight = new TextureRegion(ninePatch, 24 + side, 0, 24, 4);
			this.right = new TextureRegion(ninePatch, 24 + side, 4, 24, height);
			this.bottomRight = new TextureRegion(ninePatch, 24 + side, 4 + height, 24, 32);
			
			this.top = new TextureRegion(ninePatch, 24, 0, side, 4);
			this.bottom = new TextureRegion(ninePatch, 24, 4 + height, side, 32);
			this.center = new TextureRegion(ninePatch, 24, 4, side, height);
		}
	}
	
	private int getBottomHeight() {
		if (this.hasBottom()) {
			return this.bottom.getRegionHeight();
		} else {
			return 0;
		}
	}
	
	public final int getWidth() {
		int width = center.getRegionWidth();
		if (hasLeft()) {
			width += left.getRegionWidth();
		}
		if (hasRight()) {
			width += right.getRegionWidth();
		}
		return width;
	}
	
	private int getRightWidth() {
		if (this.hasRight()) {
			return this.right.getRegionWidth();
		} else {
			return 0;
		}
	}
	
	private int getTopHeight() {
		if (this.hasTop()) {
			return this.top.getRegionHeight();
		} else {
			return 0;
		}
	}
	
	private boolean hasBottom() {
		return bottom != null;
	}
	
	private boolean hasRight() {
		return right != null;
	}
	
	private boolean hasTop() {
		return top != null;
	}
	
	private int getLeftWidth() {
		if (this.hasLeft()) {
			return this.left.getRegionWidth();
		} else {
			return 0;
		}
	}
	
	private boolean hasLeft() {
		return left != null;
	}
	
	public final void draw(SpriteBatch batch, float x, float y, int width, int height) {
		// xOffset and yOffset are the total border sizes, 48 and 36 with the constructor's parts;
		// they pick the layout below.
		int xOffset = this.getLeftWidth();
		int yOffset = this.getBottomHeight();
		xOffset += this.getRightWidth();
		yOffset += this.getTopHeight();
		// Shift from the anchor to the bottom-left corner: width 200 and height 80 at origin 0.5,
		// 0.5 move x left by 100 and y down by 40.
		x -= width * originX;
		y -= height * originY;
		if (width > xOffset) {
			if (height > yOffset) {
				boolean leftVisible = this.hasLeft();
				boolean rightVisible = this.hasRight();
				boolean topVisible = this.hasTop();
				boolean bottomVisible = this.hasBottom();
				int topHeight = this.getTopHeight();
				int bottomHeight = this.getBottomHeight();
				int leftWidth = this.getLeftWidth();
				int rightWidth = this.getRightWidth();
				// Corners keep their natural size, edges stretch along one axis, and the center
				// fills the rest; width 200 gives centerWidth 200 - 48 = 152.
				float centerHeight = height - (topHeight + bottomHeight);
				float centerWidth = width - (leftWidth + rightWidth);
				// SpriteBatch y grows upward, so the bottom row sits at y and the top row at y +
				// bottomHeight + centerHeight.
				if (leftVisible) {
					if (bottomVisible) {
						batch.draw(this.bottomLeft, x, y);
					}
					batch.draw(this.left, x, y + bottomHeight, leftWidth, centerHeight);
					if (topVisible) {
						batch.draw(this.topLeft, x, y + bottomHeight + centerHeight);
					}
				}
				
				if (bottomVisible) {
					batch.draw(this.bottom, x + leftWidth, y, centerWidth, bottomHeight);
				}
				
				batch.draw(this.center, x + leftWidth, y + bottomHeight, centerWidth, centerHeight);
				
				if (topVisible) {
					batch.draw(this.top, x + leftWidth, y + bottomHeight + centerHeight, centerWidth, topHeight);
				}
				
				if (rightVisible) {
					if (bottomVisible) {
						batch.draw(this.bottomRight, x + leftWidth + centerWidth, y);
					}
					
					batch.draw(this.right, x + leftWidth + centerWidth, y + bottomHeight, rightWidth, centerHeight);
					
					if (topVisible) {
						batch.draw(this.topRight, x + leftWidth + centerWidth, y + bottomHeight + centerHeight);
					}
				}
			} else {
				// partial, vertical
				boolean leftVisible = this.hasLeft();
				boolean rightVisible = this.hasRight();
				int topHeight = this.getTopHeight();
				int bottomHeight = this.getBottomHeight();
				int leftWidth = this.getLeftWidth();
				int rightWidth = this.getRightWidth();
				float centerWidth = width - (leftWidth + rightWidth);
				// With the height at or below the border total, the middle row is dropped and both
				// rows shrink by one ratio: height 18 of 36 gives a top of 4 * 18 / 36 = 2 and a
				// bottom of 32 * 18 / 36 = 16.
				float bottomCrop = topHeight + bottomHeight;
				// bottomVisible holds the scaled top-row height and bottomScaledHeight the scaled
				// bottom-row height; the int casts give the texel counts to cut.
				float bottomVisible = (float)topHeight * height / bottomCrop;
				float bottomScaledHeight = (float)bottomHeight * height / bottomCrop;
				int topCrop = (int)bottomVisible;
				int bottomCrop2 = (int)bottomScaledHeight;
				if (bottomCrop2 > 0) {
					// Keeps the lowest texels of the bottom row, rows 16 to 31 when 16 of 32
					// survive. The corners draw at their cut size while the bottom edge stretches
					// to centerWidth.
					int sourceY = bottomHeight - bottomCrop2;
					if (leftVisible) {
						batch.draw(new TextureRegion(this.bottomLeft, 0, sourceY, leftWidth, bottomCrop2), x, y);
					}
					final TextureRegion sourceRegion;
					batch.draw(new TextureRegion(bottom, 0, sourceY, (sourceRegion = bottom).getRegionWidth(), bottomCrop2), x + leftWidth, y, centerWidth, bottomScaledHeight);
					if (rightVisible) {
						batch.draw(new TextureRegion(this.bottomRight, 0, sourceY, rightWidth, bottomCrop2), x + leftWidth + centerWidth, y);
					}
				}
				// The top row keeps its first topCrop texel rows and sits right above the scaled
				// bottom row.
				if (topCrop > 0) {
					float bottomHeight2 = bottomScaledHeight;
					if (leftVisible) {
						batch.draw(new TextureRegion(this.topLeft, 0, 0, leftWidth, topCrop), x, y + bottomHeight2);
					}
					final TextureRegion sourceRegion;
					batch.draw(new TextureRegion(top, 0, 0, (sourceRegion = top).getRegionWidth(), topCrop), x + leftWidth, y + bottomHeight2, centerWidth, bottomVisible);
					if (rightVisible) {
						batch.draw(new TextureRegion(this.topRight, 0, 0, rightWidth, topCrop), x + leftWidth + centerWidth, y + bottomHeight2);
						return;
					}
				}
			}
		} else {
			if (height > yOffset) {
				// partial, horizontal
				boolean bottomVisible = this.hasBottom();
				boolean topVisible = this.hasTop();
				int topHeight = this.getTopHeight();
				int bottomHeight = this.getBottomHeight();
				int leftWidth = this.getLeftWidth();
				int rightWidth = this.getRightWidth();
				float centerHeight = height - (topHeight + bottomHeight);
				// A width at or below the border total drops the center column: width 24 of 48
				// gives each 24-wide side 24 * 24 / 48 = 12 texels.
				float rightCrop = leftWidth + rightWidth;
				float leftVisible = (float)leftWidth * width / rightCrop;
				float rightVisible = (float)rightWidth * width / rightCrop;
				int leftCrop = (int)leftVisible;
				int rightCrop2 = (int)rightVisible;
				// Left parts take their leftmost leftCrop texels and stretch to the float width
				// leftVisible.
				if (leftCrop > 0) {
					if (bottomVisible) {
						batch.draw(new TextureRegion(this.bottomLeft, 0, 0, leftCrop, bottomHeight), x, y, leftVisible, (float)bottomHeight);
					}
					final TextureRegion sourceRegion;
					batch.draw(new TextureRegion(left, 0, 0, leftCrop, (sourceRegion = left).getRegionHeight()), x, y + bottomHeight, leftVisible, centerHeight);
					if (topVisible) {
						batch.draw(new TextureRegion(this.topLeft, 0, 0, leftCrop, topHeight), x, y + bottomHeight + centerHeight, leftVisible, (float)topHeight);
					}
				}
				if (rightCrop2 > 0) {
					// Right parts keep their outermost texels: with 12 of 24 visible the cut
					// starts at textureX = 12, and the parts are placed at x + leftVisible.
					int textureX = (int)(rightWidth - rightVisible);
					if (bottomVisible) {
						batch.draw(new TextureRegion(this.bottomRight, textureX, 0, rightCrop2, bottomHeight), x + leftVisible, y);
					}
					final TextureRegion sourceRegion;
					batch.draw(new TextureRegion(right, textureX, 0, rightCrop2, (sourceRegion = right).getRegionHeight()), x + leftVisible, y + bottomHeight, rightVisible, centerHeight);
					if (topVisible) {
						batch.draw(new TextureRegion(topRight, textureX, 0, rightCrop2, topHeight), x + leftVisible, y + bottomHeight + centerHeight);
					}
				}
				return;
			}
			
			// total crop
			int leftWidth = getLeftWidth();
			int rightWidth = getRightWidth();
			int topHeight = getTopHeight();
			int bottomHeight = getBottomHeight();
			// Both sizes are at or below the border totals, so only the four corners are drawn,
			// each cut along both axes by the ratios used above.
			float xCrop = leftWidth + rightWidth;
			float leftVisible = (float)leftWidth * width / xCrop;
			float yCrop = topHeight + bottomHeight;
			{
				float bottomVisible = (float)bottomHeight * height / yCrop;
				
				// topLeftWidth is the cut width of both left corners and bottomRightWidth that of
				// both right ones. topLeftHeight is the cut height of both top corners and
				// bottomRightHeight that of both bottom ones. Width 24 and height 18 give 12, 12,
				// 2 and 16.
				int topLeftWidth = (int)leftVisible;
				int topLeftHeight = (int)((float)topHeight * height / yCrop);
				int bottomRightHeight = (int)bottomVisible;
				int bottomRightWidth = (int)((float)rightWidth * width / xCrop);
				if (topLeftWidth > 0) {
					if (bottomRightHeight > 0) {
						int srcY = bottomHeight - bottomRightHeight;
						
						batch.draw(new TextureRegion(this.bottomLeft, 0, srcY, topLeftWidth, bottomRightHeight), x, y);
					}
					if (topLeftHeight > 0) {
						batch.draw(new TextureRegion(this.topLeft, 0, 0, topLeftWidth, topLeftHeight), x, y + bottomVisible);
					}
				}
				if (bottomRightWidth > 0) {
					float sourceX = x + leftVisible;
					if (bottomRightHeight > 0) {
						int srcX = rightWidth - bottomRightWidth;
						int srcY = bottomHeight - bottomRightHeight;
						batch.draw(new TextureRegion(bottomRight, srcX, srcY, bottomRightWidth, bottomRightHeight), sourceX, y);
					}
					if (topLeftHeight > 0) {
						int srcX = rightWidth - bottomRightWidth;
						batch.draw(new TextureRegion(topRight, srcX, 0, bottomRightWidth, topLeftHeight), sourceX, y + bottomVisible);
					}
				}
			}
		}
	}
}
