/*
 * Each position holds a parent link, a list of children, an anchor and two pads. update recomputes
 * x and y from the parent's current rectangle and then recurses into every child, so any change
 * propagates down the whole subtree. The parent link and the child list are set separately, by
 * setParent and add, and a child follows only when both are done. Children are always updated
 * before the owner hears of a size change.
 */
package com.fs.starfarer.ui;

import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.util.input.InputEventImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A component's screen rectangle. x and y are the bottom-left corner in screen pixels. A position
 * keeps its place relative to its parent, the parent's bottom-left corner unless an in* method
 * places it elsewhere: it follows the parent when the parent moves or is resized.
 */
public class Position implements PositionAPI {

	/**
	 * BL, the default, measures from the parent's bottom-left. NONE holds an absolute point that
	 * no update changes.
	 */
	private enum Anchor { NONE, BL, TL, TMID, BMID, LMID, RMID, BELOW_LEFT }

	private float x, y, width, height;
	private Position parent;
	private List<Position> children = new ArrayList<Position>();
	private Anchor anchor = Anchor.BL;
	/**
	 * Insets from the anchored edges, measured inward. A negative pad pushes the position past the
	 * parent's edge, as ScrollPane does with inTL.
	 */
	private float padX, padY;
	/**
	 * Used only by BELOW_LEFT, and set by belowLeft before that anchor is first applied.
	 */
	private Position relativeTo;
	/**
	 * The component told of size changes; null for a position with no owning component.
	 */
	private ComponentBase owner;

	public Position() {
	}

	void setOwner(ComponentBase owner) {
		this.owner = owner;
	}

	public float getX() {
		return x;
	}
	public float getY() {
		return y;
	}
	public float getWidth() {
		return width;
	}
	public float getHeight() {
		return height;
	}
	public float getCenterX() {
		return x + width / 2f;
	}
	public float getCenterY() {
		return y + height / 2f;
	}

	/**
	 * The owner hears of the new size, and the children placed in this position follow it.
	 */
	public Position setSize(float width, float height) {
		this.width = width;
		this.height = height;
		// Recomputing is needed because some anchors depend on this position's own size. Example:
		// in a parent at y 0 and height 100, a child 20 high placed inTL with pad 5 sits at y 75.
		update();
		if (owner != null) owner.sizeChanged(width, height);
		return this;
	}

	/**
	 * Places the bottom-left corner at an absolute screen point; the position no longer follows
	 * its parent.
	 */
	public Position setLocation(float x, float y) {
		// With NONE, later updates from the parent match no case and leave x and y as set here.
		anchor = Anchor.NONE;
		this.x = x;
		this.y = y;
		updateChildren();
		return this;
	}

	public Position inBL(float xPad, float yPad) {
		return place(Anchor.BL, xPad, yPad);
	}
	public Position inTL(float xPad, float yPad) {
		return place(Anchor.TL, xPad, yPad);
	}
	public Position inTMid(float pad) {
		return place(Anchor.TMID, 0, pad);
	}
	public Position inBMid(float pad) {
		return place(Anchor.BMID, 0, pad);
	}
	public Position inLMid(float pad) {
		return place(Anchor.LMID, pad, 0);
	}
	public Position inRMid(float pad) {
		return place(Anchor.RMID, pad, 0);
	}

	/**
	 * Places this position pad pixels below another one, flush with its left edge.
	 */
	public Position belowLeft(GridCellView other, float pad) {
		relativeTo = other.getPosition();
		return place(Anchor.BELOW_LEFT, 0, pad);
	}

	private Position place(Anchor anchor, float padX, float padY) {
		this.anchor = anchor;
		this.padX = padX;
		this.padY = padY;
		update();
		return this;
	}

	/**
	 * Recomputes this position from its anchor in the parent, then its children's.
	 */
	private void update() {
		// Without a parent, x and y stay as they are, but the children are still updated.
		if (parent != null) {
			float px = parent.x, py = parent.y, pw = parent.width, ph = parent.height;
			switch (anchor) {
			case BL: x = px + padX; y = py + padY; break;
			case TL: x = px + padX; y = py + ph - height - padY; break;
			// Example: in a parent at x 0 and width 200, a child 50 wide is centred at x 75.
			case TMID: x = px + (pw - width) / 2f; y = py + ph - height - padY; break;
			case BMID: x = px + (pw - width) / 2f; y = py + padY; break;
			case LMID: x = px + padX; y = py + (ph - height) / 2f; break;
			case RMID: x = px + pw - width - padX; y = py + (ph - height) / 2f; break;
			// Reads relativeTo's current corner, so the result is right only if that position was
			// updated first. The parent's rectangle is ignored. Example: other at y 100 and this
			// 30 high with pad 5 gives y 65.
			case BELOW_LEFT: x = relativeTo.x; y = relativeTo.y - height - padY; break;
			default: break;
			}
		}
		updateChildren();
	}

	private void updateChildren() {
		for (Position child : children) {
			child.update();
		}
	}

	/**
	 * Does not put this position in the parent's child list. The parent's add must also be called
	 * for later updates to reach it.
	 */
	public void setParent(Position parent) {
		this.parent = parent;
		if (parent != null) update();
	}

	/**
	 * A child added twice is updated twice per pass, and remove drops only its first entry.
	 */
	public void add(Position child) {
		children.add(child);
	}
	public void add(int index, Position child) {
		children.add(index, child);
	}
	public void remove(Position child) {
		children.remove(child);
	}

	/**
	 * The comparisons are strict, so rectangles that only share an edge do not intersect.
	 */
	public boolean intersects(Position other) {
		return x < other.x + other.width && other.x < x + width &&
				y < other.y + other.height && other.y < y + height;
	}

	/**
	 * Half-open: the left and bottom edges are inside, the right and top edges outside. Example:
	 * width 10 at x 0 contains 0 but not 10.
	 */
	public boolean containsPoint(float px, float py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	public boolean containsEvent(InputEventImpl event) {
		return containsPoint(event.getX(), event.getY());
	}

	/**
	 * Whether the mouse is over this rectangle grown by the given margins.
	 */
	public boolean containsMouse(float padLeft, float padRight, float padTop, float padBottom) {
		// Uses the current mouse position, not the position of any event.
		float mx = InputEventImpl.getMouseX(), my = InputEventImpl.getMouseY();
		return mx >= x - padLeft && mx < x + width + padRight && my >= y - padBottom && my < y + height + padTop;
	}
}
