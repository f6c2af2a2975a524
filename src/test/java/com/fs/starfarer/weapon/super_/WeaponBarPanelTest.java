/*
 * Checks that WeaponBarPanel, given a ship, adds one WeaponBar per weapon and stacks them down
 * from its top edge at a fixed step, with the first bar at level 1.
 */
package com.fs.starfarer.weapon.super_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.ui.Position;

public class WeaponBarPanelTest {

	@Test
	public void oneBarPerWeaponStackedDownFromTheTop() throws Exception {
		TestShips.newBattle();
		Ship ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 90);
		int weapons = 0;
		// Weapon groups 0 to 4 are counted, and null groups are skipped.
		for (int i = 0; i < 5; i++) {
			if (ship.getWeaponGroup(i) != null) weapons += ship.getWeaponGroup(i).getWeapons().size();
		}
		assertTrue(weapons > 1);

		WeaponBarPanel panel = new WeaponBarPanel();
		panel.setSize(220, 100);
		panel.getPosition().setLocation(20, 60);
		panel.setShip(ship);
		assertEquals(weapons, panel.getChildrenNonCopy().size());
		Position first = panel.getChildrenNonCopy().get(0).getPosition();
		assertEquals(22f, first.getX(), 0.01f);
		// The panel sits at (20, 60) and is 100 tall, so its top is at 160. The first bar is at x
		// 22 and at y 160 - 2 - 13 = 145, and each following bar is 15 lower.
		assertEquals(160f - 2f - 13f, first.getY(), 0.01f);
		Position prev = first;
		for (GridCellView bar : panel.getChildrenNonCopy().subList(1, weapons)) {
			assertEquals(prev.getY() - 2f - 13f, bar.getPosition().getY(), 0.01f);
			prev = bar.getPosition();
		}
		WeaponBar bar = (WeaponBar) panel.getChildrenNonCopy().get(0);
		assertEquals(1f, bar.getLevel(), 0.001f);
	}
}
