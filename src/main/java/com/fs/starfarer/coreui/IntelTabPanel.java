/*
 * Builds a two-part intel view: refresh rebuilds the list from the intel manager on every change
 * and, when an item is selected, rebuilds its detail panel on the right. Clicks from list rows,
 * the important button, description buttons and the prompt's two buttons all arrive at
 * actionPerformed, which tells them apart by identity or by parent. The selected item, the current
 * important button and the open prompt with its button id are state that actionPerformed and
 * dialogDismissed share, so showPrompt sets promptButtonId before the dialog can close. Each
 * selection is also written to the campaign's intel data.
 */
package com.fs.starfarer.coreui;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.comms.IntelTabData;
import com.fs.starfarer.campaign.comms.v2.IntelTooltip;
import com.fs.starfarer.campaign.ui.marketinfo.LabeledButton;
import com.fs.starfarer.ui.Button;
import com.fs.starfarer.ui.ButtonFactory;
import com.fs.starfarer.ui.ButtonListener;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Dialog;
import com.fs.starfarer.ui.DialogPanel;
import com.fs.starfarer.ui.ImageWidget;
import com.fs.starfarer.ui.ScrollPane;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.ui.components.ListItemBase;
import com.fs.starfarer.ui.impl.StandardTooltipV2;

import java.awt.Color;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The core UI's intel tab: the intel the player has in a list, each item beside its icon, a new one
 * marked New. A click on an item tells it so and shows it on the right: its info, its description
 * (the large one where it has one, else the small) with the description's buttons, and the button
 * that flags it important. A description's button that asks for confirmation shows the item's
 * prompt with its confirm and cancel texts first; the item hears of the press once confirmed, or
 * of the cancel, and redraws itself through updateUIForItem.
 */
public class IntelTabPanel extends ChildContainerPanel implements IntelUIAPI, ButtonListener, Dialog.DismissListener {

	public static final String FONT = "graphics/fonts/orbitron12condensed.fnt";
	public static final String BUTTON_FONT = "graphics/fonts/insignia21LTaa.fnt";
	/**
	 * LIST_WIDTH is the width of the scrolling list on the left; the detail panel starts PAD to
	 * its right and takes the rest of the panel's width.
	 */
	public static final float LIST_WIDTH = 400f, ICON_SIZE = 30f, LINE_HEIGHT = 20f, PAD = 10f;

	/**
	 * Fetched once when the panel is built; select writes each selection here as well as into
	 * selected.
	 */
	private IntelTabData data = CampaignEngine.getInstance().getUIData().getIntelData();
	private IntelInfoPlugin selected;
	private ChildContainerPanel list = new ChildContainerPanel();
	/**
	 * The selected item's detail panel; refresh removes it and builds a new one each time, and it
	 * stays null until something is selected.
	 */
	private ChildContainerPanel item;
	/**
	 * Kept so actionPerformed can tell these buttons apart by identity; important goes back to
	 * null on every refresh, and each showPrompt replaces confirm and cancel.
	 */
	private Button important, confirm, cancel;
	private DialogPanel prompt;
	/**
	 * The id of the description button whose confirmation is open; dialogDismissed hands it back
	 * to the item.
	 */
	private Object promptButtonId;

	/**
	 * Shows the given item, if any, as if the player had clicked it.
	 */
	public IntelTabPanel(float width, float height, IntelInfoPlugin shown) {
		super(width, height);
		// The list sits in a scroll pane of the full height; refresh sets the list's height to the
		// total of its rows, so a longer list scrolls.
		add(new ScrollPane(list, LIST_WIDTH, height)).inTL(0, 0);
		if (shown != null) {
			select(shown);
		} else {
			refresh();
		}
	}

	/**
	 * Stores the item here and in the campaign's intel data, reports the click to it, then
	 * rebuilds so both the list and the detail panel show the new state.
	 */
	private void select(IntelInfoPlugin intel) {
		selected = intel;
		data.setSelected(intel);
		intel.reportPlayerClickedOn();
		refresh();
	}

	/**
	 * Whichever item changed, the whole tab is rebuilt.
	 */
	public void updateUIForItem(IntelInfoPlugin plugin) {
		refresh();
	}

	/**
	 * Lists the intel again, and shows the selected item as it is now.
	 */
	private void refresh() {
		// Rows are rebuilt from scratch each time, so the New markers and the order follow the
		// intel manager's current list.
		list.clearChildren();
		float y = 0;
		for (IntelInfoPlugin intel : CampaignEngine.getInstance().getIntelManager().getIntel()) {
			ListItemBase row = new ListItemBase();
			IntelTooltip info = new IntelTooltip(intel, null, LIST_WIDTH - ICON_SIZE - 5f);
			// A row is at least tall enough for the icon with the New line under it (30 + 20 =
			// 50), or taller when the info text needs it.
			row.setSize(LIST_WIDTH, Math.max(ICON_SIZE + LINE_HEIGHT, info.getHeight()));
			if (intel.getIcon() != null) row.add(new ImageWidget(intel.getIcon())).setSize(ICON_SIZE, ICON_SIZE).inTL(0, 0);
			if (intel.isNew()) row.add(new TextLabel("New", FONT, Misc.getHighlightColor(), false, Alignment.MID)).setSize(ICON_SIZE, LINE_HEIGHT).inTL(0, ICON_SIZE);
			row.add(info).inTL(ICON_SIZE + 5f, 0);
			// The row's intel travels on the button as custom data, and actionPerformed reads it
			// back when that row is clicked.
			Button button = ButtonFactory.createButton(row, this);
			button.setCustomData(intel);
			list.add(button).inTL(0, y);
			// Rows are stacked 3 pixels apart; after the loop y is the list's height, e.g. two
			// 50-pixel rows give 106.
			y += button.getHeight() + 3f;
		}
		list.setSize(LIST_WIDTH, y);

		// The previous detail panel goes first, so only one is shown at a time.
		remove(item);
		if (selected == null) return;
		float width = getWidth() - LIST_WIDTH - PAD;
		item = new ChildContainerPanel(width, getHeight());
		add(item).inTL(LIST_WIDTH + PAD, 0);
		IntelTooltip info = new IntelTooltip(selected, null, width);
		item.add(info).inTL(0, 0);
		// The description starts PAD below the info and gets the height that is left, minus two
		// lines kept for the important button; e.g. a 600-high panel with 100-high info gives top
		// 110 and height 450.
		float top = info.getHeight() + PAD, height = getHeight() - top - LINE_HEIGHT * 2f;
		if (selected.hasLargeDescription()) {
			// A large description builds its own elements through DescriptionPanel, which routes
			// their buttons to this tab.
			DescriptionPanel panel = new DescriptionPanel(width, height);
			selected.createLargeDescription(panel, width, height);
			item.add(panel).inTL(0, top);
		} else {
			StandardTooltipV2 description = new StandardTooltipV2(width);
			// Buttons in the small description report to actionPerformed as well.
			description.setButtonListener(this);
			selected.createSmallDescription(description, width, height);
			item.add(description).inTL(0, top);
		}
		// Cleared so that a button from an earlier refresh is not matched in actionPerformed when
		// this item has no important button.
		important = null;
		if (selected.hasImportantButton()) {
			important = LabeledButton.createButton(selected.isImportant() ? "Important (click to unflag)" : "Flag as important",
					BUTTON_FONT, Color.white, this);
			item.add(important).inBL(0, 0);
		}
	}

	/**
	 * A click on an item selects it; the important button flips the flag; a description's button
	 * goes to the item, by way of its confirmation where it has one.
	 */
	public void actionPerformed(Object source, Object button) {
		// Read before the branches: for a list row it is the intel, for a description button the
		// id that is handed to the item.
		Object id = ((Button) button).getCustomData();
		// The prompt's buttons are checked first; confirm dismisses with option 0 and cancel with
		// 1, and dialogDismissed then calls the item.
		if (button == confirm || button == cancel) {
			prompt.dismiss(button == confirm ? 0 : 1);
		} else if (((Button) button).getParent() == list) {
			select((IntelInfoPlugin) id);
		} else if (button == important) {
			// Flips the flag, then rebuilds so the button's text changes with it.
			selected.setImportant(!selected.isImportant());
			refresh();
		} else if (selected.doesButtonHaveConfirmDialog(id)) {
			showPrompt(id);
		} else {
			selected.buttonPressConfirmed(id, this);
		}
	}

	private void showPrompt(Object buttonId) {
		StandardTooltipV2 text = new StandardTooltipV2(selected.getConfirmationPromptWidth(buttonId));
		selected.createConfirmationPrompt(buttonId, text);
		confirm = LabeledButton.createButton(selected.getConfirmText(buttonId), BUTTON_FONT, Color.white, this);
		cancel = LabeledButton.createButton(selected.getCancelText(buttonId), BUTTON_FONT, Color.white, this);
		prompt = new DialogPanel(this, this);
		// The dialog fits the prompt text plus one row of buttons with PAD above and below it,
		// plus the dialog's own padding on each side.
		prompt.setSize(text.getWidth() + DialogPanel.PAD * 2f, text.getHeight() + confirm.getHeight() + PAD * 2f + DialogPanel.PAD * 2f);
		prompt.getInnerPanel().add(text).inTL(0, 0);
		prompt.getInnerPanel().add(confirm).inBL(PAD, PAD);
		// Cancel sits to the right of confirm, with a gap of twice PAD between them.
		prompt.getInnerPanel().add(cancel).inBL(PAD * 3f + confirm.getWidth(), PAD);
		// Set before the dialog is shown, because dialogDismissed reads it when the dialog closes.
		promptButtonId = buttonId;
		prompt.show(0.5f, 0.5f);
	}

	/**
	 * The prompt closed: with its confirm button (0), or cancelled (its cancel button or Escape).
	 */
	public void dialogDismissed(Dialog dialog, int option) {
		// prompt is cleared, while promptButtonId stays until the next showPrompt.
		prompt = null;
		if (option == 0) {
			// Every option other than 0 counts as a cancel.
			selected.buttonPressConfirmed(promptButtonId, this);
		} else {
			selected.buttonPressCancelled(promptButtonId, this);
		}
	}

	/**
	 * Where a large description is made: its elements are text boxes whose buttons report to the
	 * tab, each in a pane that scrolls where the description asks for one.
	 */
	private class DescriptionPanel extends ChildContainerPanel implements CustomPanelAPI {

		/**
		 * Each element's requested height and scroller choice wait here until addUIElement wraps
		 * it; IdentityHashMap keys on the element object itself, not on equals.
		 */
		private final Map<TooltipMakerAPI, Float> heights = new IdentityHashMap<TooltipMakerAPI, Float>();
		private final Map<TooltipMakerAPI, Boolean> scrollers = new IdentityHashMap<TooltipMakerAPI, Boolean>();

		DescriptionPanel(float width, float height) {
			super(width, height);
		}

		/**
		 * The element is made at the given width; the height is used only when the element goes
		 * into a scroll pane.
		 */
		public TooltipMakerAPI createUIElement(float width, float height, boolean withScroller) {
			StandardTooltipV2 element = new StandardTooltipV2(width);
			element.setButtonListener(IntelTabPanel.this);
			heights.put(element, height);
			scrollers.put(element, withScroller);
			return element;
		}

		public PositionAPI addUIElement(TooltipMakerAPI element) {
			StandardTooltipV2 view = (StandardTooltipV2) element;
			// Only elements from createUIElement can be added here, because only they have entries
			// in the maps. With a scroller the element goes in a pane of its own width and the
			// requested height; without one it is added as it is.
			return add(scrollers.get(element) ? new ScrollPane(view, view.getWidth(), heights.get(element)) : view);
		}
	}
}
