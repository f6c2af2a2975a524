/*
 * Builds one grid column per hold when the tab opens and routes every grid click through one
 * shared CargoTransferHandler, which holds the picked-up stack between clicks and draws it over
 * the panel. setPlugin must be called before tabOpened, which reads the player's cargo from it.
 * After every pick-up, drop or cancel, all grids are reset so they show the holds' current stacks.
 */
package com.fs.starfarer.coreui;

import com.fs.starfarer.UIColors;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.Submarket;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.ui.fleet.GenericGridViewContent;
import com.fs.starfarer.campaign.ui.trade.CargoStackView;
import com.fs.starfarer.campaign.ui.trade.CargoTransferHandler;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.ScrollPane;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.util.input.InputEventImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The cargo tab at a market: the player's hold beside each of the market's submarkets' holds, each
 * a grid of its stacks. A click on a stack picks it up, a click on a hold drops it there; closing
 * the tab puts a stack still in hand back.
 */
public class TradePanel extends CoreUITabPanel implements GenericGridViewContent.CellClickListener<CargoStackView> {

	/**
	 * Each grid cell is CELL_SIZE pixels square; the column and row counts are how many whole
	 * cells fit.
	 */
	public static final float CELL_SIZE = 80f;
	public static final float TITLE_HEIGHT = 20f;

	/**
	 * One hold's column: its stacks for the grid.
	 */
	public static class Hold implements GenericGridViewContent.ItemDelegate<CargoStackView> {
		private CargoData cargo;
		/**
		 * Set by tabOpened and null before it, which resetGrids skips.
		 */
		private GenericGridViewContent<CargoStackView> grid;

		public Hold(CargoData cargo) {
			this.cargo = cargo;
		}

		public CargoData getCargo() {
			return cargo;
		}

		public List getItems() {
			// Every stack of the cargo becomes a grid item in the cargo's order, so a cell index
			// is also a stack index.
			return cargo.getStacks();
		}

		public CargoStackView createItemView(Object item) {
			return new CargoStackView((com.fs.starfarer.campaign.ui.trade.CargoItemStack) item);
		}

		public boolean shouldCreateItemFor(Object item) {
			// No stack is filtered out, which keeps cell indices in line with getStacks for
			// gridCellClicked.
			return true;
		}
	}

	private Market market;
	private CoreUIDataSource plugin;
	/**
	 * One handler is shared by all holds, so a stack picked up in one column can be dropped into
	 * another.
	 */
	private CargoTransferHandler transferHandler = new CargoTransferHandler();
	private List<Hold> holds = new ArrayList<Hold>();

	public TradePanel(float width, float height, Market market) {
		setSize(width, height);
		this.market = market;
	}

	/**
	 * Lays out the player's hold and the market's holds side by side.
	 */
	public void tabOpened() {
		// Everything is rebuilt each time the tab opens, so submarkets added or removed since the
		// last opening show up.
		clearChildren();
		holds.clear();
		List<String> names = new ArrayList<String>();
		// The player's hold is always the first column, and names is kept in step with holds by
		// index.
		holds.add(new Hold((CargoData) plugin.getCargo()));
		names.add("Your cargo");
		for (Submarket sub : market.getSubmarkets()) {
			holds.add(new Hold(sub.getCargo()));
			names.add(sub.getNameOneLine());
		}
		// The width is split evenly: a 1200-wide panel with the player and two submarkets gives
		// 400 per column, and (400 - 10) / 80 = 4.875, so 4 cells across.
		float colWidth = getWidth() / holds.size();
		int cols = Math.max(1, (int) ((colWidth - 10f) / CELL_SIZE));
		// Rows fill the height under the title, at least 1; e.g. 500 high gives (500 - 20) / 80 =
		// 6.
		int rows = Math.max(1, (int) ((getHeight() - TITLE_HEIGHT) / CELL_SIZE));
		for (int i = 0; i < holds.size(); i++) {
			Hold hold = holds.get(i);
			TextLabel title = new TextLabel(names.get(i), CargoStackView.FONT, UIColors.TEXT, false, Alignment.LMID);
			add(title).setSize(colWidth, TITLE_HEIGHT).inTL(i * colWidth, 0);
			ChildContainerPanel holder = new ChildContainerPanel(cols * CELL_SIZE + 1, rows * CELL_SIZE + 1);
			ScrollPane scroller = new ScrollPane(holder, cols * CELL_SIZE + 1, rows * CELL_SIZE + 1);
			hold.grid = new GenericGridViewContent<CargoStackView>(scroller, hold);
			hold.grid.setCellSize(CELL_SIZE, CELL_SIZE);
			hold.grid.setCols(cols);
			hold.grid.setRows(rows);
			hold.grid.setListener(this);
			holder.add(hold.grid).setSize(cols * CELL_SIZE + 1, rows * CELL_SIZE + 1).inBL(0, 0);
			// Each column's grid sits right under its title.
			add(scroller).inTL(i * colWidth, TITLE_HEIGHT);
		}
	}

	public void tabClosed() {
		// A stack still in hand when the tab closes is handed back through the handler.
		cancelTransaction();
	}

	public void setPlugin(CoreUIDataSource plugin) {
		this.plugin = plugin;
	}

	void cancelTransaction() {
		transferHandler.cancel();
		resetGrids();
	}

	public CargoTransferHandler getTransferHandler() {
		return transferHandler;
	}

	/**
	 * With a stack in hand, a click on a hold drops it there; otherwise a click on a stack picks it
	 * up.
	 */
	public void gridCellClicked(InputEventImpl event, GenericGridViewContent.ItemDelegate<CargoStackView> delegate, int index) {
		Hold hold = (Hold) delegate;
		// While something is in hand, any cell of a hold drops it there, empty or not.
		if (transferHandler.isTransferring()) {
			transferHandler.dropInto(hold.getCargo());
		} else if (index < hold.getCargo().getStacks().size()) {
			transferHandler.pickUp(hold.getCargo().getStacks().get(index));
		}
		// The grids are reset after every click, even one that changed nothing.
		resetGrids();
	}

	/**
	 * The grids make their views anew, so each stack shows in its place.
	 */
	private void resetGrids() {
		for (Hold hold : holds) {
			if (hold.grid != null) hold.grid.reset();
		}
	}

	@Override
	protected void renderImpl(float alphaMult) {
		super.renderImpl(alphaMult);
		// The handler draws after the grids, so the stack in hand appears on top of them.
		transferHandler.render(alphaMult);
	}
}
