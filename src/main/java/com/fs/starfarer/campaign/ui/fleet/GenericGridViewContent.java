/*
 * Shows a scrollable grid with one item view per cell and draws the grid lines beneath the views.
 * Each advance syncs a CollectionView with the ItemDelegate's current item list. That
 * CollectionView is built with this panel as its delegate, and createItemView here places each
 * GridCellView by its list index, with the first item at the top left. The grid lines are recorded
 * once into a GL display list under token. Any change to rows, cols, size, children or line color
 * invalidates that list, so the next render rebuilds it. Left clicks inside the scroller are
 * turned back into an index and passed to the CellClickListener before the children handle input.
 */
package com.fs.starfarer.campaign.ui.fleet;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.GLListManager;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.UIColors;
import com.fs.starfarer.campaign.util.CollectionItemView;
import com.fs.starfarer.campaign.util.CollectionView;
import com.fs.starfarer.renderers.BeamRenderer;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.ui.Position;
import com.fs.starfarer.ui.ScrollPane;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.awt.Color;
import java.util.List;

import org.lwjgl.opengl.GL11;

public class GenericGridViewContent<T extends CollectionItemView> extends ChildContainerPanel implements CollectionView.CollectionViewDelegate<T>{

	public static interface ItemDelegate<T extends CollectionItemView>
	{
		public List getItems();
		public T createItemView(Object item);
		public boolean shouldCreateItemFor(Object item);
	}

	public static interface CellClickListener<T extends CollectionItemView>
	{
		public void gridCellClicked(InputEventImpl event, ItemDelegate<T> delegate, int index);
	}
	
	
	/**
	 * Cell size in pixels; change it through setCellSize so that the existing views are dropped
	 * and rebuilt at the new size.
	 */
	public float cellWidth=96, cellHeight=96;
	private int rows, cols;
	private ItemDelegate<T> delegate;
	private CellClickListener<T> listener;
	private Texture texture;
	private Texture texture2;
	private CollectionView<T> itemView;
	private ScrollPane scroller;
	/**
	 * Handle of the cached grid-line display list; it stays null until the first render records
	 * one.
	 */
	private GLListManager.GLListToken token = null;
	
	/**
	 * Last line color baked into the list; because it includes alphaMult, a fading panel
	 * re-records the list on every frame in which its alpha changes.
	 */
	private Color prevColor = null;
	
	public GenericGridViewContent(ScrollPane scroller, ItemDelegate<T> delegate)
	{
		this.delegate = delegate;
		this.scroller = scroller;
		// texture draws the thin one-pixel lines; texture2, the beam fringe, draws the 12-pixel
		// blurred pass.
		this.texture = TextureLoader.loadTexture( "graphics/hud/line4x4.png");
		this.texture2 = TextureLoader.loadTexture(BeamRenderer.BeamStyle.ROUGH.getFringePath());
		this.itemView = new CollectionView<T>(this);
	}
	
	
	public void setCellSize(float wid, float ht)
	{
		cellWidth = wid;
		cellHeight = ht;
		
		// reset empties the children and the item views, so the next advance creates them again at
		// the new size.
		reset();
	}


	@Override
	protected void advanceImpl(float amount) {
		super.advanceImpl(amount);
		
		if (delegate != null)
		{
			// This runs on every advance, so the view set is matched against the delegate's
			// current list each frame; with no delegate nothing is synced.
			itemView.sync(delegate.getItems());
			itemView.finishSync();
		}
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Position pos = getPosition();
		final float x = pos.getX(), y = pos.getY();
		final float wid = pos.getWidth(), ht = pos.getHeight();
		
		GL11.glPushMatrix();
		// Lines are recorded in panel-local coordinates, so the cached list stays valid when the
		// panel moves and only a size change forces a rebuild.
		GL11.glTranslatef(x, y, 0f);
		
		float x1, y1, x2, y2, thickness;
		
		thickness = 1f;
		Color color = ColorUtil.scaleAlpha(UIColors.GRID_LINE, alphaMult);
		
		// the cached display list has the color baked in, so rebuild it when the color changes
		if (!color.equals(prevColor))
		{
			prevColor = color;
			GLListManager.invalidateList(token);
		}
		
		// callList returns false when no valid list exists, and a fresh one is then recorded;
		// later frames just replay it.
		if (!GLListManager.callList(token)) {
			token = GLListManager.beginList();
			
			// Horizontal lines hang from the top, with line r at ht - r*cellHeight. For example,
			// rows=2, cellHeight=96 and ht=300 give lines at 300, 204 and 108, each
			// cols*cellWidth+1 wide.
			for (float r = 0; r <= rows; r++) {	
				x1 = 0; y1 = 0;
				x2 = cols * cellWidth + 1;
				float offset = r * cellHeight;
				y1 += ht - offset;
				
				boolean blur = false;
				
				ShapeRenderer.drawTexturedLine(texture,
						x1, y1, x2, y1, thickness, color, 1, 1, 1, blur);
			}
			for (float c = 0; c <= cols; c++) {
				x1 = 0; y1 = 0;
				y2 = ht;
				float offset = c * cellWidth;
				x1 += offset;
				x2 = x1;
				// Vertical lines run from the lowest horizontal line up to the top, ht -
				// rows*cellHeight to ht, which is 108 to 300 in the example above.
				y1 += ht - rows * cellHeight;
				
				boolean blur = false;

				ShapeRenderer.drawTexturedLine(texture,
						x1, y1, x2, y2, thickness, color, 1, 1, 1, blur);
			}
			
			// wider, blurred pass over the same lines
			for (float r = 0; r <= rows; r++) {	
				x1 = 0; y1 = 0;
				x2 = cols * cellWidth + 1;
				float offset = r * cellHeight;
				y1 += ht - offset;
				
				boolean blur = true;
				float mult = 0.5f;
				
				ShapeRenderer.drawTexturedLine(texture2,
						x1, y1, x2, y1, thickness * 12f, color, mult, mult, mult, blur);
			}
			for (float c = 0; c <= cols; c++) {
				x1 = 0; y1 = 0;
				y2 = ht;
				float offset = c * cellWidth;
				x1 += offset;
				x2 = x1;
				y1 += ht - rows * cellHeight;
				
				boolean blur = true;
				float mult = 0.5f;

				ShapeRenderer.drawTexturedLine(texture2,
						x1, y1, x2, y2, thickness * 12f, color, mult, mult, mult, blur);
			}
			
			GLListManager.endList();
		}
		
		
		GL11.glPopMatrix();
		
		// Children are drawn after the pop, in their own coordinates, and only when they overlap
		// the scroller's area.
		for (GridCellView gridCell : getChildrenCopy())
		{
			Position cellPos = gridCell.getPosition();
			if (cellPos.intersects(scroller.getPosition()))
			{
				gridCell.render(alphaMult);
			}
		}
		
	}

	public void processCellClicksOnly(EventList events)
	{
		for (InputEventImpl event : events)
		{
			if (event.isConsumed()) continue;
			if (!event.isLMBDownEvent()) continue;
			
			// A click inside the scroller is consumed even when it misses every cell, and keyboard
			// events are consumed along with it.
			if (listener != null &&
				scroller.getPosition().containsEvent(event))
			{
				int index = getIndexFor(event);
				if (index >= 0)
				{
					listener.gridCellClicked(event, delegate, index);
				}
				
				event.consume();
				events.consumeKeyboardEvents();
			}
		}
	}
	
	@Override
	protected void processInputImpl(EventList events) {
		// This runs before super, so cell clicks are claimed ahead of the children's own input
		// handling.
		processCellClicksOnly(events);
		
		super.processInputImpl(events);
	}


	public int getIndexFor(InputEventImpl event)
	{
		// Coordinates are taken relative to the scroller's content container, not to the scroller
		// itself.
		float x = event.getX() - scroller.getContentContainer().getPosition().getX();
		float y = event.getY() - scroller.getContentContainer().getPosition().getY();
		
		int col = (int) (x / cellWidth);
		int row = (int) (y / cellHeight);
		
		// Rows count up from the bottom here. For example, rows=3, cols=4 and 96-pixel cells map a
		// click at (200, 50) to col 2, row 0 and index (3-0-1)*4+2 = 10.
		if (col < 0 || col >= cols || row < 0 || row >= rows)
		{
			return -1;
		}
		
		// items are laid out from the top row down
		return (rows - row - 1) * cols + col;
	}
	
	public void reset()
	{
		// Through the override below, this also empties the CollectionView and invalidates the
		// line list.
		clearChildren();
	}
	
	@Override
	public void sizeChanged(float width, float height) {
		super.sizeChanged(width, height);
		GLListManager.invalidateList(token);
	}
	
	@Override
	public void clearChildren() {
		super.clearChildren();
		
		itemView.clear();
		
		GLListManager.invalidateList(token);
	}
	
	public int getRows() {
		return rows;
	}
	public void setRows(int rows) {
		// The list is invalidated only on a real change, so setting the same count every frame
		// keeps the cache.
		if (this.rows != rows) {
			GLListManager.invalidateList(token);
		}
		this.rows = rows;
	}
	public int getCols() {
		return cols;
	}
	public void setCols(int cols) {
		if (this.cols != cols) {
			GLListManager.invalidateList(token);
		}
		this.cols = cols;
	}
	
	public void setDelegate(ItemDelegate<T> delegate)
	{
		this.delegate = delegate;
		reset();
	}
	
	public void setListener(CellClickListener<T> listener)
	{
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	public T createItemView(Object item)
	{
		T itemView = (T) delegate.createItemView(item);
		
		if (itemView instanceof GridCellView)
		{
			// List position fixes the cell, col = index % cols and row = index / cols, so cols
			// must be nonzero. With cols=4, rows=3 and 96-pixel cells, index 5 lands at col 1, row
			// 1, with its bottom-left corner at (96, 96). indexOf returns the first equal item, so
			// equal items share a cell.
			int index = delegate.getItems().indexOf(item);
			
			int col = index % cols;
			int row = index / cols;
			
			float x = col * cellWidth;
			float y = (rows - row - 1) * cellHeight;
			
			add((GridCellView)itemView).setSize(cellWidth, cellHeight).inBL(x, y);
		}
		
		return itemView;
	}
	
	public void updateItemViewPositionsAndSizes()
	{
		// Re-places the existing views after a change to rows, cols or cell size without
		// recreating them; views whose item is no longer in the list are left where they are.
		for (CollectionItemView child : itemView.getViews())
		{
			if (child instanceof GridCellView)
			{
				int index = delegate.getItems().indexOf(child.getItem());
				
				if (index < 0) continue;
				
				int col = index % cols;
				int row = index / cols;
				
				float x = col * cellWidth;
				float y = (rows - row - 1) * cellHeight;
				
				((GridCellView)child).setSize(cellWidth, cellHeight).inBL(x, y);
			}
		}
	}
	
	public boolean shouldCreateViewFor(Object item)
	{
		// Whether an item gets a view at all is decided entirely by the ItemDelegate.
		return delegate.shouldCreateItemFor(item);
	}

}
