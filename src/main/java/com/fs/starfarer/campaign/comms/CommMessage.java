/*
 * The constructor builds the icon button, lets the intel write its list info into an embedded
 * tooltip, and sizes the panel to fit both. advanceImpl counts elapsed time, shouldRemove tells
 * the owning list when LIFETIME is reached, and renderImpl scales alpha down over the final
 * second.
 */
package com.fs.starfarer.campaign.comms;

import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.campaign.ui.marketinfo.ValueIconWidget;
import com.fs.starfarer.ui.Button;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.components.ListItemBase;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.util.DoNotObfuscate;

/**
 * One entry of the campaign message feed: an icon button, the intel's icon where it has one
 * (clicking it performs the message's action), and the intel's info as the feed lists it. It
 * shows for LIFETIME seconds and fades out over the last one.
 */
public class CommMessage extends ChildContainerPanel implements CommMessageAPI, DoNotObfuscate {

	public static final float LIFETIME = 10f;
	public static final float WIDTH = 400f;
	public static final float HEIGHT = 30f;

	private IntelInfoPlugin intel;
	private Object custom;
	private MessageClickAction action;
	private Button iconButton;
	/**
	 * The width leaves room for the square icon and a 5-pixel gap.
	 */
	private StandardTooltipV2 info = new StandardTooltipV2(WIDTH - HEIGHT - 5f);
	private float elapsed = 0f;

	public CommMessage() {
		// With no intel, the message gets a blank icon and empty info.
		this(null, null, null, null);
	}

	public CommMessage(IntelInfoPlugin intel, Object custom, MessageClickAction action, CommMessageList list) {
		super(WIDTH, HEIGHT);
		this.intel = intel;
		this.custom = custom;
		this.action = action;
		// Falls back to a plain list item when there is no intel or the intel has no icon.
		ListItemBase icon = intel != null && intel.getIcon() != null ? new ValueIconWidget(intel.getIcon()) : new ListItemBase();
		icon.setSize(HEIGHT, HEIGHT);
		iconButton = new Button(icon, list);
		if (intel != null) intel.createIntelInfo(info, IntelInfoPlugin.ListInfoMode.MESSAGES);
		// Grows taller than HEIGHT when the info needs more lines, and is never shorter than
		// HEIGHT.
		setSize(WIDTH, Math.max(HEIGHT, info.getHeight()));
		add(iconButton).inBL(0, 0);
		add(info).inBL(HEIGHT + 5f, 0);
	}

	public IntelInfoPlugin getIntel() {
		return intel;
	}

	public Object getCustom() {
		return custom;
	}

	public MessageClickAction getAction() {
		return action;
	}

	public Button getIconButton() {
		return iconButton;
	}

	public boolean shouldRemove() {
		return elapsed >= LIFETIME;
	}

	@Override
	protected void advanceImpl(float amount) {
		super.advanceImpl(amount);
		elapsed += amount;
	}

	@Override
	protected void renderImpl(float alphaMult) {
		// Example: at 9.5 seconds elapsed the fade is 0.5; before 9 seconds it is capped at 1;
		// past 10 seconds the max below turns it into 0.
		float fade = Math.min(1f, LIFETIME - elapsed);
		super.renderImpl(alphaMult * Math.max(0f, fade));
	}
}
