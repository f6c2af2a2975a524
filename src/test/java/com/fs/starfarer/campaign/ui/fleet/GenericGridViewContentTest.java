/*
 * Checks how GenericGridViewContent lays out and hit-tests its cells. The delegate supplies the
 * items and makes a Cell for each item it accepts. After one advance, each Cell is placed at the
 * grid slot given by its item's position in the list, and a mouse press reports the slot index
 * under the pointer to the click listener.
 */
package com.fs.starfarer.campaign.ui.fleet;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;
import com.fs.starfarer.campaign.util.CollectionItemView;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.ComponentBase;
import com.fs.starfarer.ui.ScrollPane;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

public class GenericGridViewContentTest {

	/**
	 * A minimal view that only remembers the item it was made for, so the test can tell which item
	 * a laid-out child shows.
	 */
	static class Cell extends ComponentBase implements CollectionItemView {
		final Object item;
		Cell(Object item) { this.item = item; }
		public Object getItem() { return item; }
	}

	@Test
	public void itemsFillRowsFromTheTopAndClicksGiveTheirIndex() {
		final List<Object> items = new ArrayList<Object>(Arrays.asList((Object) "a", "b", "c", "d", "e", "f"));
		GenericGridViewContent.ItemDelegate<Cell> delegate = new GenericGridViewContent.ItemDelegate<Cell>() {
			public List getItems() { return items; }
			public Cell createItemView(Object item) { return new Cell(item); }
			// "c" gets no view, so six items produce five children.
			public boolean shouldCreateItemFor(Object item) { return !"c".equals(item); }
		};
		// The grid is 4 columns by 3 rows of 96-pixel cells, 384 by 288 in all.
		ChildContainerPanel holder = new ChildContainerPanel(4 * 96, 3 * 96);
		ScrollPane scroller = new ScrollPane(holder, 4 * 96, 3 * 96);
		GenericGridViewContent<Cell> grid = new GenericGridViewContent<Cell>(scroller, delegate);
		grid.setRows(3);
		grid.setCols(4);
		holder.add(grid).setSize(4 * 96, 3 * 96).inBL(0, 0);
		// Cells are placed during advance, so positions can only be checked after this call.
		grid.advance(0.1f);

		// item 5 ("f") is in row 1, col 1: its bottom-left corner is one cell right and up
		assertEquals(5, grid.getChildrenNonCopy().size());
		Cell f = (Cell) grid.getChildrenNonCopy().get(4);
		assertEquals("f", f.getItem());
		// The placement follows the item's list index, not its child index. Index 5 in 4 columns
		// gives column 5 % 4 = 1, so x is 96. It also gives row 5 / 4 = 1 counted from the top of
		// 3 rows, so with y measured up from the bottom its lower edge is at (3 - 1 - 1) × 96 =
		// 96.
		assertEquals(96f, f.getPosition().getX(), 0.01f);
		assertEquals(96f, f.getPosition().getY(), 0.01f);

		final List<Integer> clicked = new ArrayList<Integer>();
		grid.setListener(new GenericGridViewContent.CellClickListener<Cell>() {
			public void gridCellClicked(InputEventImpl event, GenericGridViewContent.ItemDelegate<Cell> d, int index) {
				clicked.add(index);
			}
		});
		EventList events = new EventList();
		events.add(new InputEventImpl(InputEventClass.MOUSE_EVENT, InputEventType.MOUSE_DOWN, 10, 10, 0, '\0'));
		events.add(new InputEventImpl(InputEventClass.MOUSE_EVENT, InputEventType.MOUSE_DOWN, 500, 10, 0, '\0'));
		grid.processInput(events);
		// (10,10) lies in the bottom row, which is row 2 from the top, at column 0, giving 2 × 4 +
		// 0 = 8; the slot index is reported even though only six items exist. (500,10) lies beyond
		// the 384-pixel width and reports nothing.
		assertEquals(Arrays.asList(8), clicked);
	}
}
