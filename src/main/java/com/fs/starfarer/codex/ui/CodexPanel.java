/*
 * Keeps the shown category and the chosen entry, and rebuilds every child from them whenever
 * either changes or a filter is toggled. Each button carries its meaning in its custom data: the
 * BACK or CLOSE marker, a filter, or the node to show. actionPerformed dispatches on that data.
 */
package com.fs.starfarer.codex.ui;

import com.fs.starfarer.UIColors;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.campaign.ui.marketinfo.LabeledButton;
import com.fs.starfarer.codex.CodexCategory;
import com.fs.starfarer.codex.CodexData;
import com.fs.starfarer.codex.CodexEntry;
import com.fs.starfarer.codex.CodexFilter;
import com.fs.starfarer.codex.CodexNode;
import com.fs.starfarer.ui.Button;
import com.fs.starfarer.ui.ButtonListener;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.DialogPanel;
import com.fs.starfarer.ui.ScrollPane;
import com.fs.starfarer.ui.TextLabel;

import java.awt.Color;

/**
 * Browses the codex tree: the current category's name with Back and Close buttons on top, a row
 * of its filters (click one to switch it on or off), the list of its subcategories and filtered
 * entries on the left, and the chosen entry's details on the right.
 */
public class CodexPanel extends ChildContainerPanel implements ButtonListener {

	public static final String FONT = "graphics/fonts/orbitron12condensed.fnt";
	public static final String TITLE_FONT = "graphics/fonts/orbitron20aabold.fnt";
	public static final float PAD = 10f, ROW = 22f, LIST_WIDTH = 320f;
	public static final Color OFF = new Color(90, 110, 120);

	private static final Object BACK = "back", CLOSE = "close";

	private DialogPanel dialog;
	private CodexCategory current;
	private CodexEntry selected;

	public CodexPanel(float width, float height) {
		super(width, height);
	}

	public void setDialog(DialogPanel dialog) {
		this.dialog = dialog;
	}

	/**
	 * Shows a category, or an entry inside its category.
	 */
	public void setCurrentItem(CodexNode node) {
		if (node instanceof CodexEntry) {
			selected = (CodexEntry) node;
			// Choosing an entry shows the category it belongs to, with that entry selected.
			current = node.getParent();
		} else {
			selected = null;
			current = (CodexCategory) node;
		}
		rebuild();
	}

	private Button button(String text, Color color, Object data) {
		Button button = LabeledButton.createButton(text, FONT, color, this);
		button.setCustomData(data);
		return button;
	}

	private void rebuild() {
		clearChildren();
		// With no category set, the panel is left empty.
		if (current == null) return;
		float width = getWidth(), height = getHeight();

		TextLabel title = new TextLabel(current.getName(), TITLE_FONT, UIColors.TEXT, false, Alignment.LMID);
		title.autoSize();
		add(title).inTL(PAD, PAD);
		Button close = button("Close", UIColors.TEXT, CLOSE);
		add(close).inTL(width - close.getWidth() - PAD, PAD);
		if (current.getParent() != null) {
			Button back = button("Back", UIColors.TEXT, BACK);
			// Back is drawn only below the root, and its right edge ends 20 px short of Close.
			add(back).inTL(width - close.getWidth() - back.getWidth() - PAD * 3f, PAD);
		}

		// The filter row starts below the title; top moves past that row only when there are
		// filters, by ROW plus PAD.
		float x = PAD, top = PAD * 2f + title.getHeight();
		for (CodexFilter filter : current.getFilters()) {
			// A disabled filter's button is dimmed to OFF.
			Button b = button(filter.getLabel(), filter.isEnabled() ? UIColors.TEXT : OFF, filter);
			add(b).inTL(x, top);
			x += b.getWidth() + PAD;
		}
		if (!current.getFilters().isEmpty()) top += ROW + PAD;

		ChildContainerPanel list = new ChildContainerPanel();
		float y = 0;
		// Subcategories come first, each marked with " >", followed by the entries left after
		// filtering.
		for (CodexCategory child : current.getFilteredChildren()) {
			list.add(button(child.getName() + " >", UIColors.TEXT, child)).inTL(0, y);
			y += ROW;
		}
		for (CodexEntry entry : current.getFilteredEntries()) {
			// An identity comparison marks the selected entry in white.
			list.add(button(entry.getName(), entry == selected ? Color.white : UIColors.TEXT, entry)).inTL(0, y);
			y += ROW;
		}
		list.setSize(LIST_WIDTH, y);
		// The list scrolls within the height left below top, minus a bottom pad.
		ScrollPane scroller = new ScrollPane(list, LIST_WIDTH, height - top - PAD);
		add(scroller).inTL(PAD, top);

		if (selected != null) {
			float detailWidth = width - LIST_WIDTH - PAD * 3f;
			float dy = top;
			// The detail lines are the name, the type label and the description; a missing type or
			// description is skipped.
			for (String line : new String[] {selected.getName(), selected.getType() == null ? null : CodexData.label(selected.getType()), selected.getDescription()}) {
				if (line == null) continue;
				// Whichever line is placed first, at dy equal to top, gets the title font; each
				// line is wrapped to the detail width.
				TextLabel label = new TextLabel(line, dy == top ? TITLE_FONT : FONT, UIColors.TEXT, true, Alignment.LMID);
				label.autoSizeToWidth(detailWidth);
				add(label).inTL(LIST_WIDTH + PAD * 2f, dy);
				dy += label.getHeight() + PAD;
			}
		}
	}

	public void actionPerformed(Object source, Object button) {
		Object data = ((Button) button).getCustomData();
		// BACK and CLOSE are matched by identity, so only these two objects trigger them.
		if (data == CLOSE) {
			// Without a dialog set, Close does nothing.
			if (dialog != null) dialog.dismiss(0);
		} else if (data == BACK) {
			setCurrentItem(current.getParent());
		} else if (data instanceof CodexFilter) {
			CodexFilter filter = (CodexFilter) data;
			// Toggling rebuilds at once, so the list and the button colour follow the new state.
			filter.setEnabled(!filter.isEnabled());
			rebuild();
		} else if (data instanceof CodexNode) {
			setCurrentItem((CodexNode) data);
		}
	}
}
