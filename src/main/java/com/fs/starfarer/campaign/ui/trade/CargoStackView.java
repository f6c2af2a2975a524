/*
 * Creates a view from one CargoItemStack. The renderable comes from CargoTransferHandler, and the
 * name label is filled only when there is no renderable. Each render reads the stack's size again,
 * so changes to the stack show up without rebuilding the view.
 */
package com.fs.starfarer.campaign.ui.trade;

import com.fs.starfarer.UIColors;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.campaign.util.CollectionItemView;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Position;
import com.fs.starfarer.ui.TextLabel;

/**
 * One stack in a hold's grid: its item drawn through its TradeRenderable, or else its name, and
 * the quantity.
 */
public class CargoStackView extends ChildContainerPanel implements CollectionItemView {

	public static final String FONT = "graphics/fonts/orbitron12condensed.fnt";

	private CargoItemStack stack;
	private TradeRenderable icon;
	private TextLabel name, quantity;

	public CargoStackView(CargoItemStack stack) {
		this.stack = stack;
		icon = CargoTransferHandler.getRenderable(stack);
		// The fallback text is the data's string form; it is replaced by the commodity spec's name
		// when a spec is registered for the id.
		String text = String.valueOf(stack.getData());
		if (stack.getCommodityId() != null && SpecStore.hasSpec(CommoditySpec.class, stack.getCommodityId())) {
			text = SpecStore.getSpec(CommoditySpec.class, stack.getCommodityId()).getName();
		}
		name = new TextLabel(icon == null ? text : "", FONT, UIColors.TEXT, true, Alignment.MID);
		quantity = new TextLabel("", FONT, UIColors.TEXT, false, Alignment.RMID);
		add(name).setSize(10, 10).inBL(0, 0);
		add(quantity).setSize(10, 18).inBL(0, 2);
	}

	public Object getItem() {
		return stack;
	}

	@Override
	public void sizeChanged(float width, float height) {
		// name stays null until the constructor has made the labels, so a size change before then
		// is ignored.
		if (name == null) return;
		name.setSize(width, height);
		quantity.setSize(width - 4f, 18);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		// The size is cut to an integer, so 2.7 shows as 2.
		quantity.setText("" + (int) stack.getSize());
		if (icon != null) {
			Position p = getPosition();
			icon.render(p.getX(), p.getY(), p.getWidth(), p.getHeight(), alphaMult, 0f);
		}
		super.renderImpl(alphaMult);
	}
}
