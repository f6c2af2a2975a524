/*
 * Holds an ordered stack of child cells, drawn from first to last so that later entries appear on
 * top. Input goes the other way, last to first, so the topmost child handles events first.
 * Advance, render and input all loop over the snapshot list copy, which is rebuilt from children
 * whenever needToCopy is set. Adding and removing keep each child's view parent and Position
 * parent linked to this panel. The methods that reorder children move a child to either end of the
 * stack, and some of them also repeat the move up the ancestor chain.
 */
package com.fs.starfarer.ui;

import com.fs.graphics.util.ScissorUtil;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEvents;

import java.util.ArrayList;
import java.util.List;

public class ChildContainerPanel extends ComponentBase implements GridCellView, UIPanelAPI {

	/**
	 * Ordered back to front: index 0 renders first, at the bottom, and the last entry renders on
	 * top.
	 */
	private List<GridCellView> children = new ArrayList<GridCellView>();
	protected boolean needToCopy = false;
	/**
	 * Loops iterate this snapshot, so a child added or removed during a loop does not disturb the
	 * loop in progress.
	 */
	protected List<GridCellView> copy = new ArrayList<GridCellView>();
	
	private boolean clipping = false;
	
	public ChildContainerPanel() {
	}
	
	public PositionAPI addComponent(UIComponentAPI comp) {
		// The cast throws ClassCastException if comp is not a GridCellView.
		return add((GridCellView) comp);
	}
	
	public ChildContainerPanel(Position p, ChildContainerPanel parent) {
		super(p);
		setParent(parent);
	}
	
	public ChildContainerPanel(Position p) {
		super(p);
	}
	
	public ChildContainerPanel(float width, float height){
		getPosition().setSize(width, height);
	}
	
	public List<GridCellView> getCopy() {
		return copy;
	}
	
	public boolean isClipping() {
		return clipping;
	}

	public void setClipping(boolean clipping) {
		this.clipping = clipping;
	}
	
	/**
	 * A null array and null entries are skipped, and setEnabled is called only when the state
	 * would change.
	 */
	public void disable(ToggleComponent... comps) {
		if (comps == null) return;
		for (ToggleComponent comp : comps) {
			if (comp != null && comp.isEnabled()) {
				comp.setEnabled(false);
			}
		}
	}

	public void disable(Button... comps) {
		if (comps == null) return;
		for (Button comp : comps) {
			if (comp != null && comp.isEnabled()) {
				comp.setEnabled(false);
			}
		}
	}
	
	public void enable(ToggleComponent... comps) {
		if (comps == null) return;
		for (ToggleComponent comp : comps) {
			if (comp != null && !comp.isEnabled()) {
				comp.setEnabled(true);
			}
		}
	}

	public void enable(Button... comps) {
		if (comps == null) return;
		for (Button comp : comps) {
			if (comp != null && !comp.isEnabled()) {
				comp.setEnabled(true);
			}
		}
	}
	
	/**
	 * Adds in argument order, so the last argument ends up on top.
	 */
	public void add(GridCellView... comps) {
		for (GridCellView comp : comps) {
			add(comp);
		}
	}
		
	/**
	 * Returns the child's Position so the caller can place the child relative to this panel.
	 */
	public Position add(GridCellView gc) {
		needToCopy = true;
		children.add(gc);
		gc.getPosition().setParent(getPosition());
		getPosition().add(gc.getPosition());
		gc.setParent(this);
		return gc.getPosition();
	}

	public void remove(GridCellView... comps) {
		for (GridCellView comp : comps) {
			remove(comp);
		}
	}
	/**
	 * A showing tooltip is removed first so it is not left on screen by a detached owner.
	 */
	public void remove(GridCellView gc) {
		if (gc == null) return;
		
		if (gc instanceof ComponentBase) {
			ComponentBase c = (ComponentBase) gc;
			if (c.getTooltip() != null) {
				c.forceRemoveTooltip();
			}
		}
		
		needToCopy = true;
		children.remove(gc);
		gc.getPosition().setParent(null);
		getPosition().remove(gc.getPosition());
		gc.setParent(null);
	}

	/**
	 * Assigns a new list rather than clearing the old one, so a loop still running over the old
	 * list is unaffected.
	 */
	protected void updateCopyIfNeeded(){
		if(needToCopy){
			copy = new ArrayList<>();
			copy.addAll(children);
		}		
	}
	
	@Override
	protected void processInputImpl(EventList events) {
		// While fading out or fully dark, the panel passes nothing to its children.
		if (getFader().isFadingOut() || getFader().getBrightness() == 0) return;
		dispatchEventsToChildren(events);
	}
	
	protected void dispatchEventsToChildren(EventList events) {
		updateCopyIfNeeded();
		List<GridCellView> copy = this.copy;
		
		// With children [A, B, C], C receives events first and A last.
		for (int i = copy.size() - 1; i >= 0; i--) {
			GridCellView c = copy.get(i);
			c.processInput(events);
		}
		// Consumed events are dropped only after every child has had its turn.
		events.removeConsumed();
	}

	@Override
	protected void advanceImpl(float amount) {
		updateCopyIfNeeded();
		for(GridCellView gc : copy){
			gc.advance(amount);
		}
	}
	
	
	@Override
	public void focusLost() {
		
	}
	
	@Override
	protected void renderImpl(float alpha) {
		// At zero alpha nothing is drawn and the snapshot is not rebuilt.
		if (alpha <= 0) return;

		updateCopyIfNeeded();
		
		if (isClipping()) {
			Position p = getPosition();
			// The clip rectangle is the panel's bounds truncated to ints, for example an x of 10.7
			// becomes 10.
			ScissorUtil.beginClip((int)p.getX(), (int)p.getY(), (int)p.getWidth(), (int)p.getHeight());
		}
			
		for(GridCellView gc: copy){
			gc.render(alpha);
		}
		
		if (isClipping()) {
			ScissorUtil.endClip();
		}
	}

	/**
	 * After moving gc to index 0, each ancestor in turn sends this panel to its own bottom, up to
	 * the root.
	 */
	public void sendToBottom(GridCellView gc) {
		if (gc == null) return;
		
		boolean isOnBottom = !children.isEmpty() && children.get(0) == gc;
		if (!isOnBottom) {
			remove(gc);
			needToCopy = true;
			children.add(0, gc);
			gc.getPosition().setParent(getPosition());
			getPosition().add(0, gc.getPosition());
			gc.setParent(this);
		}
		
		if (getParent() != null) {
			getParent().sendToBottom(this);
		}
	}
	/**
	 * Moves gc to this panel's bottom only and leaves the ancestors' order unchanged.
	 */
	public void sendToBottomWithinItself(GridCellView gc) {
		if (gc == null) return;
		
		boolean isOnTop = !children.isEmpty() && children.get(0) == gc;
		if (!isOnTop) {
			remove(gc);
			needToCopy = true;
			children.add(0, gc);
			gc.getPosition().setParent(getPosition());
			getPosition().add(gc.getPosition());
			gc.setParent(this);
		}
	}
	
	/**
	 * Re-adding puts gc last, and each ancestor then brings this panel to its top, so gc ends
	 * above everything along the chain.
	 */
	public void bringToTop(GridCellView gc) {
		if (gc == null) return;
		
		boolean isOnTop = !children.isEmpty() && children.get(children.size() -1) == gc;
		if (!isOnTop) {
			remove(gc);
			add(gc);
		}
		
		if (getParent() != null) {
			getParent().bringToTop(this);
		}
	}
	/**
	 * Works like bringToTop, but the ancestors keep their order.
	 */
	public void bringToTopWithinItself(GridCellView gc) {
		boolean isOnTop = !children.isEmpty() && children.get(children.size() -1) == gc;
		if (!isOnTop) {
			remove(gc);
			add(gc);
		}
	}
	
	public void ensureCompRendersAbove(GridCellView gc, GridCellView whichBelow) {
		// The index is taken before gc is removed; for [A, B, C] with gc C and whichBelow A, below
		// is 0 and the result is [A, C, B].
		int below = children.indexOf(whichBelow);
		if (below >= 0) {
			children.remove(gc);
			if (below + 1 < children.size()) {
				children.add(below + 1, gc);
			} else {
				children.add(gc);
			}
		}
	}
	
	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		
		// propagate enable/disable down the hierarchy
		updateCopyIfNeeded();
		// Only children that are ComponentBase receive the new state.
		for (GridCellView child : copy) {
			if (child instanceof ComponentBase) {
				((ComponentBase) child).setEnabled(value);
			}
		}
	}
	
	/**
	 * Iterates the snapshot, so removing entries from children inside the loop is allowed.
	 */
	public void clearChildren() {
		needToCopy = true;
		for (GridCellView child : getChildrenCopy()) {
			children.remove(child);
			getPosition().remove(child.getPosition());
			child.setParent(null);
		}
	}
	
	/**
	 * Sizes the panel to hold its children, measured from its bottom-left corner.
	 */
	public void pack() {
		// Starting at zero gives an empty panel a size of 0 by 0; a panel at x 100 with a child at
		// x 120 and width 50 gets w 70.
		float w = 0, h = 0;
		Position p = getPosition();
		for (GridCellView child : children) {
			Position c = child.getPosition();
			w = Math.max(w, c.getX() + c.getWidth() - p.getX());
			h = Math.max(h, c.getY() + c.getHeight() - p.getY());
		}
		setSize(w, h);
	}
	
	/**
	 * Returns the shared snapshot itself, not a new list.
	 */
	public List<GridCellView> getChildrenCopy() {
		updateCopyIfNeeded();
		return copy;
	}
	
	/**
	 * Changing this live list directly bypasses the Position and parent bookkeeping that add and
	 * remove do.
	 */
	public List<GridCellView> getChildrenNonCopy() {
		return children;
	}
	
	/**
	 * Runs one input pass with a single synthetic event, then advances.
	 */
	public void fakeAdvance(float amount) {
		EventList events = new EventList();
		events.add(InputEvents.createDefaultEvent());
		// Input runs before advance, so whatever the event handling changes is already in place
		// for the advance.
		processInput(events);
		advance(amount);
	}
}
