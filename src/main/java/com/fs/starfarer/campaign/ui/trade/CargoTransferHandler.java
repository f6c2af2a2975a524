/*
 * Keeps one transfer at a time in held, from and heldView. pickUp fills all three and dropInto
 * clears them, so isTransferring follows held and render follows heldView.
 */
package com.fs.starfarer.campaign.ui.trade;

import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.util.input.InputEventImpl;

/**
 * Moves cargo between holds in the cargo tab: a stack picked up leaves its hold (an infinite hold
 * keeps it) and goes whole into the hold it is dropped on; a cancelled transfer puts it back. The
 * stack in hand is drawn at the mouse.
 */
public class CargoTransferHandler {

	public static final float ICON_SIZE = 64f;

	private CargoItemStack held;
	private CargoData from;
	private CargoStackView heldView;

	/**
	 * How a stack's item is drawn: a special item by its plugin, a fighter wing as its wing; null
	 * for the rest, which are shown by name.
	 */
	public static TradeRenderable getRenderable(CargoItemStack stack) {
		if (stack.getPlugin() != null) return new CargoItemRenderer(stack);
		if (stack.getData() instanceof String && SpecStore.hasSpec(FighterWingSpec.class, (String) stack.getData())) {
			return new WingPreview((String) stack.getData(), true);
		}
		return null;
	}

	public boolean isTransferring() {
		return held != null;
	}

	public void pickUp(CargoItemStack stack) {
		// A second pick-up while something is held is ignored, and so is an empty stack.
		if (held != null || stack.isNull()) return;
		from = stack.getCargo();
		// The held copy has no owning cargo and carries the full size, because the whole quantity
		// is removed from the source below.
		held = new CargoItemStack(stack.getType(), stack.getData(), null);
		held.setSize(stack.getSize());
		heldView = new CargoStackView(held);
		heldView.setSize(ICON_SIZE, ICON_SIZE);
		from.removeItems(stack.getType(), stack.getData(), stack.getSize());
	}

	public void dropInto(CargoData to) {
		if (held == null) return;
		to.addItems(held.getType(), held.getData(), held.getSize());
		held = null;
		from = null;
		heldView = null;
	}

	public void cancel() {
		// With no transfer in progress this does nothing, because dropInto checks held first.
		dropInto(from);
	}

	public void render(float alphaMult) {
		if (heldView == null) return;
		// The view is centred on the mouse: with the mouse at (300, 200), its corner goes to (268,
		// 168).
		heldView.getPosition().setLocation(InputEventImpl.getMouseX() - ICON_SIZE / 2f, InputEventImpl.getMouseY() - ICON_SIZE / 2f);
		heldView.render(alphaMult);
	}
}
