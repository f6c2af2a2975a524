/*
 * Holds one kind of lost cargo. Its name feeds AccidentOutcome.describeItems and its description
 * feeds describeOutcome, while item type plus data decide whether AccidentOutcome.addItem merges
 * two stacks. Quantity is the only mutable field and grows in place when stacks merge.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.api.campaign.CargoAPI.CargoItemType;

public class CargoStack 
implements AccidentLoss {
	private String name;
	private String description;
	private int quantity;
	private CargoItemType itemType;
	private Object data;

	public CargoStack(String name, String description, int quantity, CargoItemType itemType, Object data) {
		super();
		this.name = name;
		this.description = description;
		this.quantity = quantity;
		this.itemType = itemType;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantity() {
		return quantity;
	}

	public CargoItemType getItemType() {
		return itemType;
	}

	public Object getData() {
		return data;
	}
}
