/*
 * Hosts one tab at a time under a title, the tab sized to the panel less a 20-unit margin at each
 * side and the top band, so a 1000x700 panel gives a 960x630 tab at (20, 50). The fleet tab is
 * built once and reused, with tabOpened and tabClosed around each time it is shown or left, while
 * every other tab is built anew on each showTab. setPlugin must come before the refit or character
 * tab is shown and before dismiss, since those read or notify the data source.
 */
package com.fs.starfarer.ui.newui;

import com.fs.starfarer.HudColors;
import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CharacterStats;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.ui.marketinfo.MarketInfoPanel;
import com.fs.starfarer.coreui.CoreUIDataSource;
import com.fs.starfarer.coreui.FleetTabPanel;
import com.fs.starfarer.coreui.IntelTabPanel;
import com.fs.starfarer.loading.SkillSpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Dialog;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.ui.Position;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.awt.Color;

import org.lwjgl.input.Keyboard;

/**
 * The core UI: the tabbed screen of fleet, refit, cargo, map and intel. It shows the tab asked
 * for, with what the caller handed it, and takes all input while open; Escape closes it. The fleet
 * tab shows the data source's fleet, and a click on a ship there makes it the ship for refit; the
 * intel tab the intel the player has, showing the item handed to it (else the one last selected);
 * the others show plainly what they were handed: the refit tab a fleet member (else the ship for
 * refit, else the fleet's first), the character tab the player's skills, the outposts tab a market.
 */
public class CoreUIPanel extends ChildContainerPanel implements Dialog {

	public static final String FONT = "graphics/fonts/orbitron12condensed.fnt";
	public static final float TOP = 50f, LINE_HEIGHT = 20f;

	private Dialog.DismissListener listener;
	private TextLabel title = new TextLabel("", "graphics/fonts/victor14.fnt", HudColors.textColor, false, Alignment.MID);
	private CoreUIDataSource plugin;
	private FleetTabPanel fleetTab;
	private GridCellView tab;

	public CoreUIPanel(float width, float height, Dialog.DismissListener listener) {
		super(width, height);
		this.listener = listener;
		add(title).setSize(width, 20f).inTL(0, 20f);
		fleetTab = new FleetTabPanel(width - 40f, height - TOP - 20f);
	}

	public void setPlugin(CoreUIDataSource plugin) {
		this.plugin = plugin;
		fleetTab.setPlugin(plugin);
	}

	public void showTab(CoreUITabId id, Object param) {
		title.setText(id.name());
		// The fleet tab is told it closes before it is taken off, even when FLEET is shown again,
		// so showing it twice gives a close and then an open.
		if (tab == fleetTab) fleetTab.tabClosed();
		remove(tab);
		if (id == CoreUITabId.FLEET) {
			fleetTab.tabOpened();
			tab = fleetTab;
		} else if (id == CoreUITabId.INTEL) {
			tab = new IntelTabPanel(getWidth() - 40f, getHeight() - TOP - 20f, param instanceof IntelInfoPlugin ? (IntelInfoPlugin) param
					: CampaignEngine.getInstance().getUIData().getIntelData().getSelected());
		} else if (id == CoreUITabId.OUTPOSTS && param instanceof MarketAPI) {
			tab = new MarketInfoPanel((MarketAPI) param, getWidth() - 40f, getHeight() - TOP - 20f);
		} else {
			tab = createPlainTab(id, param);
		}
		add(tab).inTL(20f, TOP);
	}

	/**
	 * A column of lines: the member, the skills or whatever else was handed over.
	 */
	private ChildContainerPanel createPlainTab(CoreUITabId id, Object param) {
		ChildContainerPanel panel = new ChildContainerPanel(getWidth() - 40f, getHeight() - TOP - 20f);
		float y = 0;
		// Refit uses the handed member, else the last ship picked on the fleet tab if it is still
		// in the fleet, else the first fleet member. With no member handed and an empty fleet this
		// branch is skipped, so the panel shows the param as text, or nothing for null.
		if (id == CoreUITabId.REFIT && (param instanceof FleetMember || !plugin.getFleetMembers().isEmpty())) {
			FleetMember last = CampaignEngine.getInstance().getUIData().getLastSelectedForRefit();
			FleetMember member = param instanceof FleetMember ? (FleetMember) param
					: plugin.getFleetMembers().contains(last) ? last : plugin.getFleetMembers().get(0);
			// A missing ship name drops the name and its comma, so the line starts with the hull
			// name; each fitted slot then gets an indented line naming its weapon.
			y = addLine(panel, y, (member.getShipName() == null ? "" : member.getShipName() + ", ") + member.getHullSpec().getHullName()
					+ " class, " + member.getVariant().getDisplayName(), Color.white);
			for (String slot : member.getVariant().getAllFittedSlots()) {
				y = addLine(panel, y, "    " + slot + ": " + member.getVariant().getWeaponSpec(slot).getDisplayName(), HudColors.textColor);
			}
		} else if (id == CoreUITabId.CHARACTER) {
			CharacterStats stats = plugin.getPlayerStats();
			y = addLine(panel, y, CampaignEngine.getInstance().getCharacterData().getName(), Color.white);
			// Every skill the spec store knows is listed, in the order getAllIds returns, with its
			// level cut to a whole number: 2.7 shows as 2.
			for (String skill : SpecStore.getAllIds(SkillSpec.class)) {
				y = addLine(panel, y, "    " + SpecStore.getSpec(SkillSpec.class, skill).getName() + ": " + (int) stats.getSkillLevel(skill), HudColors.textColor);
			}
		} else if (param != null) {
			y = addLine(panel, y, String.valueOf(param), Color.white);
		}
		return panel;
	}

	/**
	 * Places one full-width label at y and returns the y for the next line, so lines fall at 0,
	 * 20, 40 and so on.
	 */
	private static float addLine(ChildContainerPanel panel, float y, String text, Color color) {
		TextLabel label = new TextLabel(text, FONT, color, false, Alignment.LMID);
		panel.add(label).setSize(panel.getWidth(), LINE_HEIGHT).inTL(0, y);
		return y + LINE_HEIGHT;
	}

	@Override
	protected void processInputImpl(EventList events) {
		// Children, the tab among them, see the events first; only what they leave unconsumed is
		// handled here.
		super.processInputImpl(events);
		for (InputEventImpl event : events) {
			if (event.isConsumed()) continue;
			// Escape closes the panel with option -1; the loop then goes on and still consumes the
			// remaining events.
			if (event.isKeyDownEvent() && event.getEventValue() == Keyboard.KEY_ESCAPE) dismiss(-1);
			// A left click on a ship in the fleet tab records it as the ship for refit, which the
			// refit tab uses when no member is handed to it.
			if (tab == fleetTab && event.isLMBDownEvent() && fleetTab.getMousedOverFleetMember() != null) {
				CampaignEngine.getInstance().getUIData().setLastSelectedForRefit(fleetTab.getMousedOverFleetMember());
			}
			// Every event left over is consumed, so nothing beneath the open panel receives input.
			event.consume();
		}
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Position p = getPosition();
		// A black quad over the whole panel at 90% of the alpha is drawn before the children, so
		// the tab draws on top of it.
		RectDraw.drawQuad(p.getX(), p.getY(), p.getX(), p.getY() + p.getHeight(), p.getX() + p.getWidth(), p.getY() + p.getHeight(),
				p.getX() + p.getWidth(), p.getY(), Color.black, alphaMult * 0.9f, false);
		super.renderImpl(alphaMult);
	}

	public void dismiss(int option) {
		// Does nothing while the panel has no parent, such as when it was never added.
		if (getParent() == null) return;
		// The order is: close the fleet tab if it is open, detach, notify the data source, then
		// tell the listener the option.
		if (tab == fleetTab) fleetTab.tabClosed();
		getParent().remove(this);
		plugin.notifyCoreUIDismissed();
		listener.dialogDismissed(this, option);
	}
}
