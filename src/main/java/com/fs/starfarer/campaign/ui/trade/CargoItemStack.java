/*
 * Holds one stack's type, data, owning CargoData and quantity; the quantity is a float that only
 * add, subtract and setSize change. The commodity checks all go through getCommodityId, so a stack
 * counts as supplies, fuel, crew or marines only when its type is RESOURCES and its data is that
 * id.
 */
package com.fs.starfarer.campaign.ui.trade;

import com.fs.starfarer.api.campaign.CargoAPI.CargoItemType;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SpecialItemPlugin;
import com.fs.starfarer.campaign.fleet.CargoData;

/**
 * A quantity of one kind of item in a cargo hold: a commodity (RESOURCES, the data being its id),
 * a weapon or a fighter chip (the data being the spec id), or a special item, whose data is the
 * plugin that draws it.
 */
public class CargoItemStack implements CargoStackAPI {

	private CargoItemType type;
	private Object data;
	private CargoData cargo;
	private float size = 0f;

	public CargoItemStack(CargoItemType type, Object data, CargoData cargo) {
		this.type = type;
		this.data = data;
		this.cargo = cargo;
	}

	public CargoItemType getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	public CargoData getCargo() {
		return cargo;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public void add(float quantity) {
		// Unlike subtract, this does not clamp; the sign of quantity is taken as given.
		size += quantity;
	}

	/**
	 * Takes quantity away, down to 0 at most.
	 */
	public void subtract(float quantity) {
		// For example, 5 minus 8 leaves 0, and the stack then reads as null.
		size = Math.max(0f, size - quantity);
	}

	/**
	 * An empty stack, or one of nothing.
	 */
	public boolean isNull() {
		return size <= 0 || data == null;
	}

	/**
	 * The commodity id of a RESOURCES stack, else null.
	 */
	public String getCommodityId() {
		return type == CargoItemType.RESOURCES && data instanceof String ? (String) data : null;
	}

	public boolean isSupplyStack() {
		return "supplies".equals(getCommodityId());
	}

	public boolean isFuelStack() {
		return "fuel".equals(getCommodityId());
	}

	public boolean isCrewStack() {
		return "crew".equals(getCommodityId());
	}

	public boolean isMarineStack() {
		return "marines".equals(getCommodityId());
	}

	/**
	 * Cargo space one unit takes: none for fuel, crew and marines, which have holds of their own;
	 * one for anything else.
	 */
	public float getCargoSpacePerUnit() {
		// Any stack that is not a commodity, such as a weapon, also gets 1 here.
		if (isFuelStack() || isCrewStack() || isMarineStack()) return 0f;
		return 1f;
	}

	/**
	 * The plugin that draws a special item, or null for other stacks.
	 */
	public SpecialItemPlugin getPlugin() {
		// A special item is recognised by its data alone, whatever the stack's type.
		return data instanceof SpecialItemPlugin ? (SpecialItemPlugin) data : null;
	}
}
