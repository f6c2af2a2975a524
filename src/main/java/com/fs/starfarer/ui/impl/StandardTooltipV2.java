/*
 * Content is laid out in a single column. contentHeight is the running bottom of everything added
 * so far. addBelow places each new component at that depth under the top margin, then resizes the
 * box to contentHeight plus both margins, so the box always fits its content. The paragraph,
 * button and table builders all end in addBelow, and the paragraph font and bullet prefix stay in
 * force for every later paragraph. A table takes two steps: beginTable and addRow only record
 * headers, widths and rows, and addTable lays them out as a grid of labels.
 */
package com.fs.starfarer.ui.impl;

import com.fs.starfarer.UIColors;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.ui.Button;
import com.fs.starfarer.ui.ButtonFactory;
import com.fs.starfarer.ui.ButtonListener;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.ui.components.ListItemBase;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A box of a fixed width that stacks paragraphs, tables, buttons and custom components from the top
 * down, growing as they are added.
 */
public class StandardTooltipV2 extends ChildContainerPanel implements TooltipMakerAPI {

	public static final String FONT_DEFAULT = "graphics/fonts/orbitron12condensed.fnt";
	public static final String FONT_INSIGNIA_SMALL = "graphics/fonts/insignia15LTaa.fnt";
	public static final String FONT_INSIGNIA_LARGE = "graphics/fonts/insignia21LTaa.fnt";
	/**
	 * The inset on every side between the box edge and its content.
	 */
	public static final float MARGIN = 10f;

	/**
	 * The fixed box width; every paragraph wraps at this width less both margins.
	 */
	private float width;
	/**
	 * Total height of the added components and their pads, not counting the margins.
	 */
	private float contentHeight = 0f;
	private String paraFont = FONT_DEFAULT;
	/**
	 * Put in front of every paragraph's text while it is non-null.
	 */
	private String bulletPrefix = null;
	private Runnable beforeShowing;
	private ButtonListener buttonListener;

	/**
	 * The pending table, filled by beginTable and addRow and read by addTable; it stays until the
	 * next beginTable.
	 */
	private FactionAPI tableFaction;
	private float tableRowHeight;
	private List<String> tableHeaders = new ArrayList<String>();
	private List<Float> tableWidths = new ArrayList<Float>();
	private List<Object[]> tableRows = new ArrayList<Object[]>();

	public StandardTooltipV2(float width) {
		this.width = width;
		// An empty box is just its two margins, 20 pixels tall.
		setSize(width, MARGIN * 2f);
	}

	public void setBeforeShowing(Runnable beforeShowing) {
		this.beforeShowing = beforeShowing;
	}

	/**
	 * Told when a button added here fires; the button's custom data is the data it was added with.
	 */
	public void setButtonListener(ButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	/**
	 * Runs just before the tooltip appears.
	 */
	public void beforeShowing() {
		if (beforeShowing != null) beforeShowing.run();
	}

	/**
	 * Removes all content.
	 */
	public void clearContent() {
		clearChildren();
		contentHeight = 0f;
		setSize(width, MARGIN * 2f);
	}

	/**
	 * Places a component below the content, pad pixels down, and grows the box to hold it.
	 */
	protected void addBelow(GridCellView comp, float pad, float indent) {
		// Example: with contentHeight 40 and pad 3, a 15-high component goes 53 below the box's
		// top. contentHeight becomes 58 and the box 78 high.
		contentHeight += pad;
		add(comp).inTL(MARGIN + indent, MARGIN + contentHeight);
		// The height is read after placing, so a component must be sized before it is passed in.
		contentHeight += comp.getPosition().getHeight();
		setSize(width, contentHeight + MARGIN * 2f);
	}

	public LabelAPI addPara(String text, float pad) {
		return addPara(text, UIColors.TEXT, pad);
	}

	public LabelAPI addPara(String text, Color color, float pad) {
		TextLabel label = new TextLabel(bulletPrefix != null ? bulletPrefix + text : text, paraFont, color, true, Alignment.LMID);
		// Wraps at the inner width first to learn the height, then widens the label to the full
		// inner width so its left edge meets the margin.
		label.autoSizeToWidth(width - MARGIN * 2f);
		label.setSize(width - MARGIN * 2f, label.getHeight());
		addBelow(label, pad, 0);
		return label;
	}

	/**
	 * Each %s takes the next highlight, drawn in hl.
	 */
	public LabelAPI addPara(String format, float pad, Color color, Color hl, String ... highlights) {
		String text = format;
		for (String h : highlights) {
			// Each %s is replaced from left to right. Once no %s remains the loop stops, and any
			// %s beyond the highlights stays as written. Example: "Planets: %s" with "3" gives
			// "Planets: 3".
			int index = text.indexOf("%s");
			if (index < 0) break;
			text = text.substring(0, index) + h + text.substring(index + 2);
		}
		TextLabel label = (TextLabel) addPara(text, color, pad);
		label.setHighlightColor(hl);
		// Every highlight is registered, even one with no matching %s. The label colours each at
		// its last occurrence, so a value that also appears earlier in the text is coloured only
		// at the end.
		for (String h : highlights) {
			label.highlightLast(h);
		}
		return label;
	}

	public LabelAPI addPara(String format, float pad, Color hl, String ... highlights) {
		return addPara(format, pad, UIColors.TEXT, hl, highlights);
	}

	public ButtonAPI addButton(String text, Object data, Color base, Color dark, float width, float height, float pad) {
		ListItemBase content = new ListItemBase();
		content.setSize(width, height);
		// The text is centred over the whole button area and wraps within it.
		TextLabel label = new TextLabel(text, paraFont, base, true, Alignment.MID);
		label.setSize(width, height);
		content.add(label).inBL(0, 0);
		// The button gets the listener set at the time of this call; a listener set later never
		// reaches buttons already added.
		Button button = ButtonFactory.createButton(content, buttonListener);
		button.setCustomData(data);
		addBelow(button, pad, 0);
		return button;
	}

	public UIComponentAPI addCustom(UIComponentAPI comp, float pad) {
		// The cast throws ClassCastException for a component that is not a GridCellView.
		// ComponentBase implements both types.
		addBelow((GridCellView) comp, pad, 0);
		return comp;
	}

	public void setParaFontDefault() {
		paraFont = FONT_DEFAULT;
	}

	public void setParaSmallInsignia() {
		paraFont = FONT_INSIGNIA_SMALL;
	}

	public void setParaInsigniaLarge() {
		paraFont = FONT_INSIGNIA_LARGE;
	}

	public void setBulletedListMode(String prefix) {
		bulletPrefix = prefix;
	}

	/**
	 * Starts a table; columns alternate a header and its width.
	 */
	public void beginTable(FactionAPI faction, float rowHeight, Object ... columns) {
		tableFaction = faction;
		tableRowHeight = rowHeight;
		tableHeaders.clear();
		tableWidths.clear();
		tableRows.clear();
		// Items are read two at a time, and a trailing odd item is ignored. Example: ("Name", 100,
		// "Size", 50) gives two columns 150 wide in all. Items of the wrong types throw
		// ClassCastException.
		for (int i = 0; i + 1 < columns.length; i += 2) {
			tableHeaders.add((String) columns[i]);
			tableWidths.add(((Number) columns[i + 1]).floatValue());
		}
	}

	/**
	 * Adds a row; data alternates a colour and the cell's text.
	 */
	public void addRow(Object ... data) {
		// The array is stored as given; it is read only when addTable runs.
		tableRows.add(data);
	}

	/**
	 * Adds the table begun last: a header row in the faction's colour, then the rows, at most
	 * maxRows of them (0: all); with no rows, emptyText stands in their place.
	 */
	public void addTable(String emptyText, int maxRows, float pad) {
		Color headerColor = tableFaction != null ? tableFaction.getBaseUIColor() : UIColors.TEXT;
		// Example: seven rows with maxRows 5 show five; maxRows 0 shows all seven.
		int shown = maxRows > 0 ? Math.min(maxRows, tableRows.size()) : tableRows.size();
		float tableWidth = 0;
		for (float w : tableWidths) tableWidth += w;

		// One header row plus the shown rows, with at least one so the empty text has room.
		// Example: row height 20 with five rows gives 120, and with no rows gives 40.
		ChildContainerPanel table = new ChildContainerPanel(tableWidth, tableRowHeight * (1 + Math.max(1, shown)));
		for (int i = 0; i < tableHeaders.size(); i++) {
			addCell(table, 0, i, headerColor, tableHeaders.get(i));
		}
		if (shown == 0) {
			TextLabel label = new TextLabel(emptyText, paraFont, UIColors.TEXT, true, Alignment.MID);
			label.setSize(tableWidth, tableRowHeight);
			// The empty text spans every column in the first row under the header.
			table.add(label).inTL(0, tableRowHeight);
		}
		for (int r = 0; r < shown; r++) {
			Object[] row = tableRows.get(r);
			for (int i = 0; i + 1 < row.length; i += 2) {
				// The pair at i and i plus 1 fills column i / 2, and a null text shows as "null".
				// Pairs beyond the column count are dropped by addCell.
				addCell(table, r + 1, i / 2, (Color) row[i], String.valueOf(row[i + 1]));
			}
		}
		addBelow(table, pad, 0);
	}

	private void addCell(ChildContainerPanel table, int row, int col, Color color, String text) {
		// Cells past the last column are silently dropped.
		if (col >= tableWidths.size()) return;
		float x = 0;
		// A column's x is the sum of the widths before it. Example: widths 100 and 50 put column 1
		// at x 100.
		for (int i = 0; i < col; i++) x += tableWidths.get(i);
		TextLabel label = new TextLabel(text, paraFont, color, true, Alignment.MID);
		label.setSize(tableWidths.get(col), tableRowHeight);
		// Row 0 is the header, at the top of the table.
		table.add(label).inTL(x, row * tableRowHeight);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		float x = getPosition().getX(), y = getPosition().getY();
		// A black fill at 85 percent of the alpha, a one-pixel grid-line outline, then the
		// children on top.
		RectDraw.drawQuad(x, y, x, y + getHeight(), x + getWidth(), y + getHeight(), x + getWidth(), y,
				Color.black, alphaMult * 0.85f, false);
		RectDraw.drawOutline(x, y, getWidth(), getHeight(), 1f, UIColors.GRID_LINE, alphaMult);
		super.renderImpl(alphaMult);
	}
}
