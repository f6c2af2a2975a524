package com.fs.starfarer.ui.newui;

import com.fs.starfarer.HudColors;
import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Dialog;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import org.lwjgl.input.Keyboard;

/**
 * The core UI: the tabbed screen of fleet, refit, cargo, map and intel. It shows the tab asked
 * for, with what the caller handed it, and takes all input while open; Escape closes it.
 */
public class CoreUIPanel extends ChildContainerPanel implements Dialog {

	private Dialog.DismissListener listener;
	private TextLabel title = new TextLabel("", "graphics/fonts/victor14.fnt", HudColors.textColor, false, Alignment.MID);

	public CoreUIPanel(float width, float height, Dialog.DismissListener listener) {
		super(width, height);
		this.listener = listener;
		add(title).setSize(width, 20f).inTL(0, 20f);
	}

	public void showTab(CoreUITabId id, Object param) {
		title.setText(param == null ? id.name() : id.name() + ": " + param);
	}

	@Override
	protected void processInputImpl(EventList events) {
		super.processInputImpl(events);
		for (InputEventImpl event : events) {
			if (event.isConsumed()) continue;
			if (event.isKeyDownEvent() && event.getEventValue() == Keyboard.KEY_ESCAPE) dismiss(-1);
			event.consume();
		}
	}

	public void dismiss(int option) {
		if (getParent() == null) return;
		getParent().remove(this);
		listener.dialogDismissed(this, option);
	}
}
