/*
 * Lays fleet members out in a grid inside a scroll pane. setMembers sizes the grid to the member
 * count and rebuilds it. The grid then calls back through getItems and createItemView to make one
 * FleetMemberView per member. getMousedOverMember searches those cells.
 */
package com.fs.starfarer.campaign.ui.fleet;

import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.ui.ScrollPane;

import java.util.List;

/**
 * The fleet tab's view of the fleet's members: a grid of them, a row at a time, in a pane that
 * the mouse wheel scrolls.
 */
public class FleetView extends ChildContainerPanel implements GenericGridViewContent.ItemDelegate<FleetMemberView> {

	public static final float CELL_SIZE = 200f;

	private List<FleetMember> members;
	private ChildContainerPanel holder = new ChildContainerPanel();
	private ScrollPane scroller;
	private GenericGridViewContent<FleetMemberView> grid;

	public FleetView(float width, float height) {
		super(width, height);
		scroller = new ScrollPane(holder, width, height);
		grid = new GenericGridViewContent<FleetMemberView>(scroller, this);
		grid.setCellSize(CELL_SIZE, CELL_SIZE);
		holder.add(grid);
		add(scroller).inBL(0, 0);
	}

	/**
	 * Shows these members, as many to a row as fit.
	 */
	public void setMembers(List<FleetMember> members) {
		this.members = members;
		// Columns are as many whole cells as the width holds, at least one; rows round up, so 7
		// members in a 650-wide view give 3 columns and (7 + 2) / 3 = 3 rows, and an empty list
		// still gets one row.
		int cols = Math.max(1, (int) (getWidth() / CELL_SIZE));
		int rows = Math.max(1, (members.size() + cols - 1) / cols);
		grid.setCols(cols);
		grid.setRows(rows);
		// Three columns by three rows make a holder and a grid 601 by 601.
		holder.setSize(cols * CELL_SIZE + 1, rows * CELL_SIZE + 1);
		grid.setSize(cols * CELL_SIZE + 1, rows * CELL_SIZE + 1).inBL(0, 0);
		// The view returns to the top and the cells are rebuilt for the new list.
		scroller.scrollTo(0);
		grid.reset();
	}

	public List getItems() {
		return members;
	}

	public FleetMemberView createItemView(Object item) {
		return new FleetMemberView((FleetMember) item);
	}

	public boolean shouldCreateItemFor(Object item) {
		return true;
	}

	/**
	 * The member whose cell is under the mouse, or null.
	 */
	public FleetMember getMousedOverMember() {
		for (GridCellView cell : grid.getChildrenCopy()) {
			// Only FleetMemberView cells are tested, with no padding around each cell; the first
			// cell under the mouse wins.
			if (cell instanceof FleetMemberView && cell.getPosition().containsMouse(0, 0, 0, 0)) {
				return (FleetMember) ((FleetMemberView) cell).getItem();
			}
		}
		return null;
	}
}
