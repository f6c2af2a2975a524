/*
 * Rations battle orders with a count that BattleGroup spends one at a time. Each completed fade-in
 * of the fader adds one order, up to MAX_ORDERS, and then restarts the fade.
 */
package com.fs.starfarer.combat;

import com.fs.graphics.util.Fader;

public class OrderThrottle {

	public static final int MAX_ORDERS = 10;
	private int orderCount = 0;
	
	private Fader fader;
	public OrderThrottle(int orderCount) {
		this.orderCount = orderCount;
		this.fader = new Fader(0f, MAX_ORDERS);
		fader.fadeIn();
	}
	public void advance(float amount) {
		fader.advance(amount);
		if (fader.getBrightness() == 1f && orderCount < MAX_ORDERS) {
			fader.forceOut();
			fader.fadeIn();
			orderCount++;
		}
	}
	public int getOrderCount() {
		return orderCount;
	}
	public float getBrightness() {
		return fader.getBrightness();
	}
	/**
	 * Clamped at zero, so spending with no orders left keeps the count at 0.
	 */
	public void consumeOrder() {
		orderCount--;
		if (orderCount <= 0) orderCount = 0;
	}
	public boolean hasOrders() {
		if (orderCount > 0) return true;
		else return false;
	}
	
}
