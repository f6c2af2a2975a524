package com.fs.starfarer.combat.entities.terrain;

import com.fs.starfarer.renderers.damage.DamageState;
import com.fs.starfarer.settings.StarfarerSettings;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * Model for a single nebula cloud
 * 
 */
public class Cloud {
	/**
	 * Only FLUX_CAUSED clouds can report as dissipated.
	 */
	public static enum CloudLifetime {
		PERMANENT,
		FLUX_CAUSED
	}
	
	/**
	 * Equality and hash use x and y only, so cells with equal coordinates match as map keys.
	 */
	public static class GridCell {
	       int x;
	       int y;
	       public GridCell(int x, int y) {
	           this.x = x;
	           this.y = y;
	       }
	       public int hashCode() {
	           final int prime = 31;
	           int result = 1;
	           result = prime * result + x;
	           result = prime * result + y;
	           return result;
	       }
	       public boolean equals(Object obj) {
	           if (this == obj) return true;
	           if (obj == null) return false;
	           if (getClass() != obj.getClass()) return false;
	           GridCell other = (GridCell) obj;
	           if (x != other.x) return false;
	           if (y != other.y) return false;
	           return true;
	       }
	   }

	private static final int GRID_SPAN = 2;
	
	/** Divisor applied to density added through addDensity */
	public static float DENSITY_SCALE = 500f;
	
	private static final float FLOW_RATE = 0.02f;
	public static final float TRANSFER_RATE = 0.25f;
	
	/** Used to map tx coords to texture region in the nebula texture */
	private static final float TEXTURE_SCALE = 0.25f;
	/**
	 * Grid cell coords of textures to display the various sublayers of the cloud 
	 */
	private GridCell texCoordA, texCoordB;

	/**
	 * Position of this cloud in the combat world
	 */
	private Vector2f position = new Vector2f();
	
	/**
	 * Density of this cloud, capped at 1
	 */
	private float density = 0f;
	
	private float intensity = 1f;
	
	/**
	 * Type of cloud - specifics about how it behaves
	 */
	private CloudLifetime type;
	
	/**
	 * Damage emitted by the cloud
	 */
	private DamageState damageState;
	
	private CombatNebula cloudGrid;
	
	private int gridX, gridY;
	
	private Cloud sparsestNeighbor = null;
	
	private float angle = 0;
	
	/**
	 * Creates a cloud
	 * @param gridX
	 * @param gridY
	 * @param x
	 * @param y
	 * @param intensity
	 * @param type
	 * @param cloudGrid
	 */
	public Cloud(int gridX, int gridY, float x, float y, float intensity, 
			CloudLifetime type, CombatNebula cloudGrid) {
		this(x, y);
		this.type = type;
		this.intensity = intensity;
		this.cloudGrid = cloudGrid;
		
		this.gridX = gridX;
		this.gridY = gridY;
		// Random phase in [0, 4π) so neighbouring clouds do not pulse in step.
		angle = (float) Math.random() * (float) Math.PI * 4f;
		
		
		// cloudGrid and the grid coordinates must be set before this; the sparsest neighbour is
		// picked once here and never refreshed.
		linkNeighbors();
	}

	public void addIntensity(float intensity) {
		this.intensity += intensity;
		// Capped at 1 but not floored, so negative amounts can take it to zero or below, which
		// isDissipated checks.
		if (this.intensity > 1f) {
			this.intensity = 1f;
		}
	}
	
	/**
	 * 
	 * @param x
	 * @param y
	 */
	public Cloud(float x, float y) {
		// Each sublayer takes one cell of a 4x4 grid in the nebula texture, e.g. cell (2,3) starts
		// at u 0.5, v 0.75.
		int gridSize = 4;
		int gridX = (int) (Math.random() * gridSize);
		int gridY = (int) (Math.random() * gridSize);
		texCoordA = new GridCell(gridX, gridY);
		gridX = (int) (Math.random() * gridSize);
		gridY = (int) (Math.random() * gridSize);
		texCoordB = new GridCell(gridX, gridY);
		position.set(x, y);
		damageState = new DamageState();
	}
	
	private void linkNeighbors() {
		List<Cloud> neighbors = new LinkedList();
		// The 3x3 scan includes this cloud's own cell if the grid already holds a cloud there.
		for (int x = gridX - 1; x <= gridX + 1; x++) {
			for (int y = gridY - 1; y <= gridY + 1; y++) {
				Cloud cloud = cloudGrid.getCloud(x, y);
				if (cloud != null) {
					neighbors.add(cloud);
				}
			}
		}
		// Ascending by density, so index 0 holds the sparsest neighbour.
		Collections.sort(neighbors, new Comparator<Cloud>() {
			public int compare(Cloud o1, Cloud o2) {
				return o1.density > o2.density ? 1 : -1;
			}
		});
		
		if (neighbors.size() > 0) {
			sparsestNeighbor = neighbors.get(0);
		} else {
			sparsestNeighbor = null;
		}
	}
	
	public Cloud getSparsestNeighbor() {
		return sparsestNeighbor;
	}
	
	/**
	 * @return the position
	 */
	public Vector2f getPosition() {
		return position;
	}

	public void addAngle(float a) {
		angle += a;
	}
	
	/**
	 * Moves density from this cloud to the target.
	 * The amount moved is TRANSFER_RATE of the given density, at most this cloud's density.
	 * @param target
	 * @param preTransferDensity
	 */
	public void transferDensity(Cloud target, float preTransferDensity) {
		// E.g. a given density of 0.4 pushes 0.1, limited to what this cloud holds; anything
		// lifting the target above 1 is dropped.
		float pushedDensity = TRANSFER_RATE * preTransferDensity;
		if (pushedDensity > density) {
			pushedDensity = density;
		}
		density -= pushedDensity;
		target.density += pushedDensity;
		if (target.density > 1f) {
			target.density = 1f;
		}
	}
	
	/**
	 * @return true once a flux-caused cloud has no intensity left
	 */
	public boolean isDissipated() {
		if (type == CloudLifetime.FLUX_CAUSED && intensity <= 0) {
			return true;
		} else {
			return false;
		}
	}
	

	
	/**
	 * Gets the damage from this cloud
	 * @return
	 */
	public float getDamage() {
		return damageState.getDamage();
	}
	
	public void render() {
		float rs = 875f;
		if (StarfarerSettings.getBoolean("smallClouds")) {
			rs = 312.5f;
		} else {
			// Size pulses between 700 and 875 (787.5 plus or minus 87.5) as the angle advances;
			// smallClouds uses a fixed 312.5.
			rs = rs * 0.9f + rs * 0.1f * (float) Math.sin(angle * 0.25f);
		}
		// The quad is centred on the cloud position.
		emitQuad(position.x - rs/2f, position.y - rs/2f, rs, rs,
				texCoordA.x * TEXTURE_SCALE, texCoordA.y * TEXTURE_SCALE, TEXTURE_SCALE, TEXTURE_SCALE);
	}
	
	public void renderScaled(float scale) {
		float rs = 875f * scale;
		// Position and size scale together, without the pulse used in render().
		emitQuad(position.x * scale - rs/2f, position.y * scale - rs/2f, rs, rs,
				texCoordA.x * TEXTURE_SCALE, texCoordA.y * TEXTURE_SCALE, TEXTURE_SCALE, TEXTURE_SCALE);
	}
	
	
	
	/**
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param tx
	 * @param ty
	 * @param dtx
	 * @param dty
	 */
	private void emitQuad(float x, float y, float width, float height, 
			float tx, float ty, float dtx, float dty) {
		// Issues only texture coordinates and vertices for the four corners, so it must run inside
		// glBegin/glEnd with the nebula texture bound.
		GL11.glTexCoord2f(tx, ty);
		GL11.glVertex2f(x,y);
		GL11.glTexCoord2f(tx, ty + dty);
		GL11.glVertex2f(x, y + height);
		GL11.glTexCoord2f(tx + dtx, ty + dty);
		GL11.glVertex2f(x + width, y + height);
		GL11.glTexCoord2f(tx + dtx, ty);
		GL11.glVertex2f(x + width, y);
	}
	
	
	
	public CloudLifetime getType() {
		return type;
	}

	public void setType(CloudLifetime type) {
		this.type = type;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		// Unlike addDensity, no cap is applied here.
		this.density = density;
	}

	public float getIntensity() {
		return intensity;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}
	
	/**
	 * Adds density scaled down by DENSITY_SCALE, capped at 1.
	 * @param amount
	 */
	public void addDensity(float amount) {
		// E.g. 250 at the default scale of 500 adds 0.5.
		amount = amount / DENSITY_SCALE;
		density += amount;
		if (density > 1f) {
			density = 1f;
		}
	}

}
