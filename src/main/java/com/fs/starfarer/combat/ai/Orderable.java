/*
 * Interface for AIs that take battle orders: it reports engagement, whether orders can be obeyed,
 * the current orders, and notice of new battle-group orders.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.BattleOrder;
import com.fs.starfarer.combat.tasks.CombatOrders;

public interface Orderable extends AI {
	
	public boolean isEngaged();
	
	public boolean canObeyOrders();
	
	public CombatOrders getOrders();
	
	public void notifyNewOrderGivenToBattleGroup(BattleOrder order);
	
}
