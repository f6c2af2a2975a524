/*
 * processInput, advance and render each do shared work first and then hand off to the matching
 * protected hook, which subclasses override. The tooltip runs as a small state machine across
 * these calls. processInput records whether the latest unconsumed mouse move lies inside the
 * rectangle. advance adds up hover time and shows or hides the tooltip. render draws the tooltip
 * after the component itself. The fader's brightness scales every render alpha, so a fully faded
 * component draws nothing, its tooltip included.
 */
package com.fs.starfarer.ui;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

/**
 * Base of every UI component: a position, a parent, a fader for its opacity, an enabled flag and
 * an optional tooltip shown after the mouse rests on it. Subclasses draw and react in the *Impl
 * hooks.
 */
public class ComponentBase implements GridCellView, ToggleComponent, UIComponentAPI {

	private Position position;
	private ChildContainerPanel parent;
	private Fader fader = new Fader(1f, 0.25f, 0.25f);
	private boolean enabled = true;

	private StandardTooltipV2 tooltip;
	private float tooltipDelay;
	private float hoverTime;
	private boolean hovered, tooltipShowing;
	private ComponentBase tooltipAnchor;
	private float tooltipX, tooltipY;

	public ComponentBase() {
		this(new Position());
	}

	/**
	 * The position learns its owner so that Position.setSize can call back sizeChanged on this
	 * component.
	 */
	public ComponentBase(Position position) {
		this.position = position;
		position.setOwner(this);
	}

	public Position getPosition() {
		return position;
	}

	public Position setSize(float width, float height) {
		return position.setSize(width, height);
	}

	public float getWidth() {
		return position.getWidth();
	}

	public float getHeight() {
		return position.getHeight();
	}

	/**
	 * Called after every change of size.
	 */
	public void sizeChanged(float width, float height) {
	}

	public ChildContainerPanel getParent() {
		return parent;
	}

	public void setParent(ChildContainerPanel parent) {
		this.parent = parent;
	}

	public Fader getFader() {
		return fader;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Called when another component takes the keyboard focus.
	 */
	public void focusLost() {
	}

	public void processInput(EventList events) {
		if (tooltip != null) {
			for (InputEventImpl event : events) {
				// Only unconsumed mouse moves change the hover flag, and when several arrive in
				// one list the last one decides it. This runs before the enabled check, so a
				// disabled component still tracks hovering and still shows its tooltip.
				if (event.isConsumed() || !event.isMouseMoveEvent()) continue;
				hovered = position.containsEvent(event);
			}
		}
		// A disabled component stops here, so subclasses never see its events.
		if (!enabled) return;
		processInputImpl(events);
	}

	public void advance(float amount) {
		fader.advance(amount);
		if (tooltip != null) {
			// Hover time drops to zero on any frame the mouse is outside, so the delay must pass
			// without a break. Example: with a delay of 0.5 and frames of 0.2 seconds, the tooltip
			// shows on the third hovered frame, when hoverTime reaches 0.6.
			hoverTime = hovered ? hoverTime + amount : 0f;
			if (hovered && !tooltipShowing && hoverTime >= tooltipDelay) {
				showTooltip();
			} else if (!hovered && tooltipShowing) {
				forceRemoveTooltip();
			}
			// The tooltip is advanced only while it is showing.
			if (tooltipShowing) tooltip.advance(amount);
		}
		advanceImpl(amount);
	}

	public void render(float alphaMult) {
		float alpha = alphaMult * fader.getBrightness();
		// Returning here also skips the tooltip for that frame.
		if (alpha <= 0) return;
		renderImpl(alpha);
		// The tooltip gets the caller's alphaMult, not the alpha scaled by this component's fader.
		if (tooltipShowing) tooltip.render(alphaMult);
	}

	protected void processInputImpl(EventList events) {
	}

	protected void advanceImpl(float amount) {
	}

	protected void renderImpl(float alphaMult) {
	}

	public StandardTooltipV2 getTooltip() {
		return tooltip;
	}

	/**
	 * The tooltip shows once the mouse has rested on this component for delay seconds.
	 */
	public void setTooltip(float delay, StandardTooltipV2 tooltip) {
		// Hides any tooltip that is already up, so a replaced one never stays on screen, and
		// restarts the hover timer.
		forceRemoveTooltip();
		this.tooltipDelay = delay;
		this.tooltip = tooltip;
	}

	/**
	 * Places the tooltip's bottom-left corner at (x, y) from the anchor's centre; by default it sits
	 * just above this component's top-left corner.
	 */
	public void setTooltipPositionRelativeToAnchor(float x, float y, ComponentBase anchor) {
		this.tooltipAnchor = anchor;
		this.tooltipX = x;
		this.tooltipY = y;
	}

	protected void showTooltip() {
		// beforeShowing runs first, so any content it builds is already in place when setLocation
		// moves the tooltip and updates its children.
		tooltip.beforeShowing();
		if (tooltipAnchor != null) {
			tooltip.getPosition().setLocation(tooltipAnchor.getPosition().getCenterX() + tooltipX,
					tooltipAnchor.getPosition().getCenterY() + tooltipY);
		} else {
			// Example: a component at (100, 50) with height 20 puts the tooltip's bottom-left
			// corner at (100, 72).
			tooltip.getPosition().setLocation(position.getX(), position.getY() + position.getHeight() + 2f);
		}
		tooltipShowing = true;
	}

	/**
	 * This only clears the flags. The next hover must wait the full delay again before the tooltip
	 * returns.
	 */
	public void forceRemoveTooltip() {
		tooltipShowing = false;
		hoverTime = 0f;
	}
}
