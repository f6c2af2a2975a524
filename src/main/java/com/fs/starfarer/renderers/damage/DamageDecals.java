/*
 * Builds a list of marks from the ship's armour grid and draws each one as a dark disc that fades
 * to clear at its rim. The discs are placed at the ship's location and turned with its facing.
 * sync rebuilds the list from a Random seeded with seed, so the same seed and the same armour
 * values always give the same marks. resetDecals clears the list and takes up a seed that the
 * static restore stored.
 */
package com.fs.starfarer.renderers.damage;

import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ArmorGrid;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.lwjgl.opengl.GL11;

/**
 * Scorch marks on a ship's hull, one on each armour cell worn below DAMAGED, at a random spot and
 * size within the cell. The pattern comes from a seed: restore gives the next ship whose decals
 * are reset the seed of a fleet member's module, so its marks come back where they were.
 */
public class DamageDecals {

	public static final float DAMAGED = 0.5f;
	public static final Color COLOR = new Color(20, 15, 10);

	/**
	 * This field is shared by every instance. The first resetDecals after restore uses it and sets
	 * it back to null, so each stored seed goes to exactly one ship.
	 */
	private static Long restoredSeed = null;

	private final Ship ship;
	private long seed = new Random().nextLong();
	/**
	 * Each entry is {x, y, diameter} in the sprite's frame.
	 */
	private List<float[]> decals = new ArrayList<float[]>();

	public DamageDecals(Ship ship) {
		this.ship = ship;
	}

	public static void restore(FleetMemberAPI member, int index) {
		// Mixes the member object's identity hash with the module index, so different indices of
		// the same member give different seeds.
		restoredSeed = (long) System.identityHashCode(member) * 31L + index;
	}

	/**
	 * Drops the marks; a seed restored since the last reset takes over.
	 */
	public void resetDecals() {
		decals.clear();
		if (restoredSeed != null) {
			seed = restoredSeed;
			restoredSeed = null;
		}
	}

	/**
	 * Marks the worn cells of the armour grid, in the sprite's frame.
	 */
	public void sync() {
		decals.clear();
		ArmorGrid grid = ship.getArmorGrid();
		Random random = new Random(seed);
		float size = grid.getGridSize();
		for (int x = 0; x < grid.getGridWidth(); x++) {
			for (int y = 0; y < grid.getGridHeight(); y++) {
				// All three values are drawn for every cell, before the worn check, so a cell's
				// spot and size depend only on the seed and the cell's place in the loop order,
				// not on which other cells are worn. s runs from 0.5 to 1.5 cells.
				float jx = random.nextFloat(), jy = random.nextFloat(), s = 0.5f + random.nextFloat();
				if (grid.getArmorFraction(x, y) >= DAMAGED) continue;
				// Cell x 3 with jx 0.5, getLeftOf 2 and cell size 10 gives a mark at x = 15.
				decals.add(new float[] {(x + jx - grid.getLeftOf()) * size, (y + jy - grid.getBelow()) * size, s * size});
			}
		}
	}

	public void render(float alphaMult) {
		if (decals.isEmpty()) return;
		GL11.glPushMatrix();
		GL11.glTranslatef(ship.getLocation().x, ship.getLocation().y, 0);
		// Turns the sprite frame into world orientation by facing minus 90 degrees, so a facing of
		// 90 needs no turn.
		GL11.glRotatef(ship.getFacing() - 90f, 0, 0, 1);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		for (float[] d : decals) {
			float r = d[2] / 2f;
			GL11.glBegin(GL11.GL_TRIANGLE_FAN);
			// The centre gets alpha 180 times alphaMult and the rim points get 0, so each mark
			// fades toward its edge. The ninth rim point repeats the first and closes the fan.
			GL11.glColor4ub((byte) COLOR.getRed(), (byte) COLOR.getGreen(), (byte) COLOR.getBlue(), (byte) (180 * alphaMult));
			GL11.glVertex2f(d[0], d[1]);
			GL11.glColor4ub((byte) COLOR.getRed(), (byte) COLOR.getGreen(), (byte) COLOR.getBlue(), (byte) 0);
			for (int i = 0; i <= 8; i++) {
				double a = Math.PI * 2 * i / 8;
				GL11.glVertex2f(d[0] + r * (float) Math.cos(a), d[1] + r * (float) Math.sin(a));
			}
			GL11.glEnd();
		}
		GL11.glPopMatrix();
	}
}
