/*
 * Lays out pages in a horizontal row and scrolls the whole group along x as the user drags, so the
 * group's own X is the scroll offset. Page i sits at viewWidth/2 + i*itemSpacing inside the group
 * and is centred when X is -i*itemSpacing. A press records the start and fills a sample window,
 * and each drag shifts X with rubber-band limits and slides that window. A release either flings
 * by the measured velocity and then snaps, or snaps at once. layoutPages must run before
 * scrolling, because itemSpacing starts at 0 and pageIndexAt divides by it.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.LinkedList;

/**
 * Horizontally dragged row of pages; each page is scaled by its distance to
 * the centre of the view.
 */
public final class CarouselGroup extends Group {

	/**
	 * Group X at touch down; drags are applied relative to it.
	 */
	float startX;

	/**
	 * Stage x of the finger at touch down.
	 */
	float touchStartX;

	// Alternating time and x samples of the current drag
	LinkedList<Long> touchTimes = new LinkedList();

	Array<Group> pages = new Array<Group>();

	float itemSpacing;

	float itemY;

	/**
	 * Scale of a page one item spacing or more from the centre; the centred page gets normalScale.
	 */
	float focusRatio = 0.618034f;

	float normalScale = 1;

	/**
	 * Farthest the offset may go past either end, after the 0.7 drag resistance.
	 */
	float maxOverscroll = 100;

	float viewWidth = 800;

	public CarouselGroup() {}

	private float clampOffset(float offset) {
		// Only 70% of any excess past the first page (offset above 0) or the last page (below
		// minOffset) is kept, up to maxOverscroll. With spacing 140 and 5 pages, minOffset is
		// -560, so -600 becomes -588 and 200 becomes 100.
		float minOffset = -((pages.size - 1) * itemSpacing);
		if (offset > 0) {
			offset = Math.min(maxOverscroll, 0.7f * offset);
		} else if (offset < minOffset) {
			offset = Math.max(minOffset - maxOverscroll, 0.7f * (offset - minOffset) + minOffset);
		}
		return offset;
	}

	// 0 at the centre of the view, rising to 1 one item spacing away from it
	private float centerWeight(float x) { 
		float centerX = getX() + x;
		float distance = Math.min(itemSpacing, Math.abs(centerX - viewWidth / 2));
		// Cosine easing: distance 0 gives angle 180 and weight 0, distance itemSpacing gives angle
		// 0 and weight 1, and half a spacing gives 0.5.
		return (MathUtils.cosDeg((1 - distance / itemSpacing) * 180f) + 1) / 2;
	}

	private float lerpScale(float t) {
		// With the defaults, t 0.5 gives a scale of about 0.81.
		return normalScale + (focusRatio - normalScale) * t;
	}

	final int pageIndexAt(float x) {
		// Adding 0.5 before the int cast rounds to the nearest page. With spacing 140, x -200
		// gives 1.93 and page 1, and x -220 gives 2.07 and page 2; overscrolled values are clamped
		// into range.
		float page = -x / itemSpacing + 0.5f;
		return MathUtils.clamp((int) page, 0, pages.size - 1);
	}
	
	private float pageOffset(int pageIndex) {
		float xOffset = -pageIndex * itemSpacing;
		return xOffset;
	}

	final void snapToNearest() {
		int page = pageIndexAt(getX());
		scrollToPage(page);
	}

	public final int currentPage() {
		int page = pageIndexAt(getX());
		return page;
	}

	public final CarouselGroup withFocusScale() {
		// Centred pages get 1.25 and far pages about 0.77, instead of 1 and 0.618.
		normalScale = 1.25f;
		focusRatio = 0.772542485937369520706f;
		return this;
	}

	final void scrollToPage(int page) {
		float xOffset = pageOffset(page);
		// Takes 0.0025 s per pixel, so moving two pages of 140 px takes 0.7 s.
		float duration = 0.0025f * Math.abs(xOffset - getX());
		addAction(Actions.moveTo(xOffset, getY(), duration, Interpolation.sine));
	}

	public final void placeAtPage(final int pageIndex) {
		float offset = pageOffset(pageIndex);
		setX(offset);

		// Touch handling is attached here, not in the constructor, so the carousel reacts to
		// touches only after placeAtPage. As a capture listener it sees touches before the pages
		// do.
		addCaptureListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return onPress(event, x, y);
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				onDrag(event);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				onRelease(event);
			}
		});
	}

	public final CarouselGroup layoutPages() {
		itemSpacing = 140;
		itemY = 240;
		float x = viewWidth / 2;
		for (int i = 0; i < pages.size; i++) {
			Group page = pages.get(i);
			page.setPosition(x, itemY);
			x += itemSpacing;
		}

		return this;
	}

	final void onDrag(InputEvent event) {
		float touchX = event.getStageX();
		// X follows the finger's movement since touch down, damped by clampOffset beyond the ends.
		setX(clampOffset(startX + (touchX - touchStartX)));
		try {
			// Dropping the oldest time/x pair and appending the newest keeps the window at the 30
			// pairs that onPress created.
			touchTimes.poll();
			touchTimes.poll();
			touchTimes.add(System.currentTimeMillis());
			touchTimes.add((long) touchX);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void onRelease(InputEvent event) {
		// Makes the release position the last sample before velocity is measured.
		onDrag(event);
		try {
			int count = touchTimes.size();
			if (count > 3) {
				Long[] samples = new Long[count];
				touchTimes.toArray(samples);
				// Even indexes hold times and odd indexes hold x, so these are the window's first
				// and last samples.
				float displacement = samples[count - 1] - samples[1];
				long time = samples[count - 2] - samples[0];
				if (time != 0 && Math.abs(displacement) > 8) {
					// Fling with the release velocity, then snap to a page
					float velocity = displacement / (time / 1000.0F);
					velocity *= 0.4f;
					float offset = clampOffset(getX() + velocity);
					// The fling lasts 0.0025 s per pixel, bounded to 0.2–3 s, and the trailing
					// action snaps to the page nearest where it stopped.
					addAction(Actions.sequence(
							Actions.moveTo(offset, 0.0f, MathUtils.clamp(0.0025f * Math.abs(offset - getX()),
									0.2f, 3), Interpolation.exp5Out), new Action() {
								public boolean act(float delta) {
									snapToNearest();
									return true;
								}
							}));
					return;
				}
			}

			// Releases that move 8 px or less across the window snap directly.
			snapToNearest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final boolean onPress(InputEvent event, float x, float y) {
		// Returning false leaves the touch unclaimed, so this listener gets no drag or release for
		// it.
		if (hit(x, y, getTouchable() == Touchable.enabled) == null) {
			return false;
		} else {
			startX = getX();
			touchStartX = event.getStageX();
			// Stops a running fling or snap so the drag starts from the current X.
			clearActions();
			touchTimes.clear();
			try {
				// Prefilling 30 identical pairs makes a release soon after the press measure its
				// movement from the press point.
				for (long currentTime = System.currentTimeMillis(), i = 0; i < 30; ++i) {
					touchTimes.add(currentTime);
					touchTimes.add((long) touchStartX);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	@Override
	public final void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	@Override
	protected final void drawChildren(SpriteBatch batch, float a) {
		float cx = getX();
		
		int left = pageIndexAt(cx);
		int right = left;
		// Widens the range outward from the page nearest the centre while pages still overlap the
		// view, using each page's x plus or minus half its width.
		while (left > 0) {
			Group page = pages.get(left);
			float x = page.getX();
			if (x + page.getWidth()/2 + cx < 0) {
				break;
			}
			left--;
		}
		while (right < pages.size - 1) {
			Group page = pages.get(right);
			float x = page.getX();
			if (x - page.getWidth()/2 + cx > viewWidth) {
				break;
			}
			right++;
		}

		// Draw from the outside in, so pages nearer the centre end up on top
		while (left <= right) {
			Group leftActor = pages.get(left);
			Group rightActor = pages.get(right);
			
			float cleft = leftActor.getX() + cx;
			float cright = rightActor.getX() + cx;
			float rleft = cleft - viewWidth / 2;
			float rright = cright - viewWidth / 2;
			// Whichever end is farther from the view centre is drawn first.
			if (Math.abs(rleft) > Math.abs(rright)) {
				leftActor.setScale(lerpScale(centerWeight(leftActor.getX())));
				leftActor.draw(batch, a);
				left++;
			} else {
				rightActor.setScale(lerpScale(centerWeight(rightActor.getX())));
				rightActor.draw(batch, a);
				right--;
			}
		}
	}
}
