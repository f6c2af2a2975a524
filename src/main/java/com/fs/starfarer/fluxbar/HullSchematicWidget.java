/*
 * Draws a ship's armor schematic: a faint hull sprite, armor cells colored by armor fraction and
 * ownership, a glow dimmed by hull fraction, and grid lines. A stencil mask in the hull's shape
 * clips all of these. setShip seeds per-cell fill levels so the cells grow in from the center
 * outward. advance raises those levels and rebuilds everything when the ship hands back a
 * different armor grid object. updateLayout sets the scale and offset that render, the stencil and
 * the cell positions all use. setShip must be called first; render and updateLayout return early
 * while no ship is set.
 */
package com.fs.starfarer.fluxbar;

import com.fs.graphics.Sprite;
import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.Fader;
import com.fs.graphics.util.ColorUtil;
import com.fs.profiler.Profiler;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ArmorGrid;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class HullSchematicWidget {
	/**
	 * Set again on each render from the ship's owner, and used by colorFor to choose the palette.
	 */
	private enum Ownership {
		FRIEND,
		ENEMY,
		NEUTRAL
	}
	
	/**
	 * Fill level gained per unit of advance amount, so a cell goes from 0 to 1 in 0.2.
	 */
	private static final float FILL_RATE = 5f;
	
	private Ship ship;
	private ArmorGrid armorGrid;
	private Sprite hullSprite;
	/**
	 * Set by updateLayout. It multiplies the hull sprite size, the cell size and the stencil clear
	 * area.
	 */
	private float scale;
	/**
	 * Scaled sprite center minus half the scaled sprite size. When visual bounds exist, render
	 * translates by its negation.
	 */
	private Vector2f offset = new Vector2f();
	private Sprite glowSprite;
	private float width, height;
	private float glowSize;
	/**
	 * Holds one value per armor cell. It starts at or below 0 and rises to 1; at 0 or below the
	 * cell is not drawn.
	 */
	private float[][] fillLevels;
	private Texture armorPlateKey;
	private boolean circularGlow = false;
	private boolean hasVisualBounds = false;
	/**
	 * Restarted by setShip and by layout moves; its brightness scales the hull sprite's alpha.
	 */
	private Fader fader = new Fader(0f, 1f, 1f);
	private boolean fillComplete = false;
	private Ownership ownership;
	/**
	 * When set, colorFor uses this color scaled by armor instead of the ownership palette.
	 */
	private Color colorOverride = null;
	
	public HullSchematicWidget(float width, float height) {
		this.width = width;
		this.height = height;
		// Target size for the hull's longer side in the non-circular layout.
		glowSize = width * 0.85f;
		
		glowSprite = new Sprite(TextureLoader.getTexture("graphics/hud/spotlight.png"));
		glowSprite.setColor(new Color(255, 255, 0, (int)(255 * 0.75f)));
		glowSprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		armorPlateKey = StarfarerSettings.getTexture("ui", "armor_plate");
	}
	
	public Sprite getGlowSprite() {
		return glowSprite;
	}
	
	public Ship getShip() {
		return ship;
	}
	
	public float getWidth() {
		return width;
	}
	
	public float getHeight() {
		return height;
	}
	
	public void setCircularGlow(boolean circle) {
		circularGlow = circle;
	}
	
	/**
	 * Passing null only clears the ship, and the other fields keep their old values.
	 */
	public void setShip(Ship ship) {
		this.ship = ship;
		if (ship == null) return;
		
		hasVisualBounds = ship.getVisualBounds() != null;
		
		// forceOut followed by fadeIn restarts the fade from zero.
		fader.forceOut();
		fader.fadeIn();
		
		// prepare the fill-in animation
		armorGrid = ship.getArmorGrid();
		fillLevels = new float[armorGrid.getGridWidth()][armorGrid.getGridHeight()];
		
		float w = armorGrid.getGridWidth();
		float h = armorGrid.getGridHeight();
		// Example for a 10 by 6 grid: maxRadius is sqrt(25 + 9) ≈ 5.83 and delay is 60 × 0.03 =
		// 1.8. Corner cell (0,0) has r ≈ 5.15, f ≈ 0.88 and a start level of about -1.59. At
		// FILL_RATE 5 it waits about 0.32 before appearing and is full 0.2 later.
		float maxRadius = (float)Math.sqrt((w/2f * w/2f) + (h/2f * h/2f));
		float delay = (w * h) * 0.03f;
		
		for (int x = 0; x < armorGrid.getGridWidth(); x++) {
			for (int y = 0; y < armorGrid.getGridHeight(); y++) {
				float dx = Math.abs((float)x + 0.5f - w / 2f);
				float dy = Math.abs((float)y + 0.5f - h / 2f);
				
				float r = (float)Math.sqrt(dx * dx + dy * dy);
				
				float f = r / maxRadius;
				
				// cells further from the center start filling in later
				fillLevels[x][y] = -delay * f;
			}
		}
		fillComplete = false;
		
		// A new Sprite over the ship's texture, so the size and alpha set here stay on the
		// widget's own sprite object.
		Sprite s = ship.getSprite();
		hullSprite = new Sprite(s.getTexture());
		
		// updateLayout sets the size of hullSprite, so it runs after hullSprite is created.
		updateLayout();
	}
	
	public void updateLayout() {
		if (ship == null) return;
		
		
		// The old offset is kept so the fade is restarted only when the layout actually moves.
		Vector2f offsetOld = new Vector2f(offset);
		Sprite s = ship.getSprite();
		
		if (circularGlow) {
			float w = s.getWidth();
			float h = s.getHeight();
			hullSprite.setSize(w, h);
			
			// Circular mode keeps the sprite at its own size and makes the glow a square 1.5 times
			// the sprite width.
			scale = 1f;
			
			float centerX = s.getCenterX() * scale;
			float centerY = s.getCenterY() * scale;
			offset.x = centerX - w/2;
			offset.y = centerY - h/2;
			
			hullSprite.setCenter(centerX, centerY);
			
			
			glowSprite.setSize(w * 1.5f, w * 1.5f);
		} else {
			float w = s.getWidth();
			float h = s.getHeight();
			
			// Fits the longer side to glowSize, capped at 2. With width 200, glowSize is 170, so a
			// 100×60 sprite gets 1.7 and a 50×40 sprite gets 3.4, capped to 2.
			scale = glowSize / Math.max(w, h);
			if (scale > 2f) scale = 2f;
			
			float effectiveWidth = w * scale;
			float effectiveHeight = h * scale;
			
			hullSprite.setSize(effectiveWidth, effectiveHeight);
			
			
			float centerX = s.getCenterX() * scale;
			float centerY = s.getCenterY() * scale;
			offset.x = centerX - effectiveWidth/2;
			offset.y = centerY - effectiveHeight/2;
			
			hullSprite.setCenter(centerX, centerY);
			
			
			glowSprite.setSize(width, height);
		}
		
		// A move smaller than 0.01 does not restart the fade, so repeated calls with an unchanged
		// layout keep the current brightness.
		if (Utils.getDistance(offsetOld, offset) > 0.01f) {
			fader.forceOut();
			fader.fadeIn();
		}
	}
	
	public void advance(float amount) {
		fader.advance(amount);
		
		if (ship != null && !fillComplete) {
			float total = 0;
			for (int x = 0; x < armorGrid.getGridWidth(); x++) {
				for (int y = 0; y < armorGrid.getGridHeight(); y++) {
					fillLevels[x][y] += amount * FILL_RATE;
					if (fillLevels[x][y] > 1) fillLevels[x][y] = 1;
					total += fillLevels[x][y];
				}
			}
			
			// Each level is clamped to 1, so the total reaches the cell count only once every cell
			// is full.
			if (total >= armorGrid.getGridWidth() * armorGrid.getGridHeight()) {
				fillComplete = true;
			}
		}
		
		// Compares grid objects by identity. A different grid rebuilds the fill levels and layout
		// and restarts the animation.
		if (ship != null && armorGrid != ship.getArmorGrid()) {
			setShip(ship);
		}
	}
	
	public void render(float alphaMult) {
		if (ship == null) return;
		if (alphaMult <= 0) return;
		
		Profiler.begin("Hull schematic widget");
		
		GL11.glPushMatrix();
		
		// renderAtCenter draws at offset, so this translation puts the hull center at the origin,
		// where the glow is also drawn.
		if (ship.getVisualBounds() != null) {
			GL11.glTranslatef(-offset.x, -offset.y, 0);
		}
		beginStencil();
		
		hullSprite.setAlphaMult(alphaMult * 0.25f * fader.getBrightness());
		hullSprite.renderAtCenter(offset.x, offset.y);
		

		// Example: a grid size of 10 at scale 1.7 gives 17-unit cells. The origin sits getLeftOf
		// cells left of offset and getBelow cells below it.
		float cellSize = armorGrid.getGridSize() * scale;
		
		float originX = offset.x - armorGrid.getLeftOf() * cellSize;
		float originY = offset.y - armorGrid.getBelow() * cellSize;

		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		ownership = Ownership.FRIEND;
		// Owner 100 maps to NEUTRAL. Any other owner that differs from the engine's player id maps
		// to ENEMY.
		if (ship.getOwner() == 100) {
			ownership = Ownership.NEUTRAL;
		}
		else if (ship.getOwner() != CombatEngine.getInstance().getPlayerId()) {
			ownership = Ownership.ENEMY;
		}
		
		for (int x = 0; x < armorGrid.getGridWidth(); x++) {
			for (int y = 0; y < armorGrid.getGridHeight(); y++) {
				drawCell(x, y, 
						 originX + x * cellSize,
						 originY + y * cellSize,
						 cellSize,
						 cellSize, 
						 colorFor(
								armorGrid.getArmorFraction(x, y)
						 ), alphaMult);
			}
		}
		
		// Glow alpha follows remaining hull, so 300 of 1200 hitpoints gives 0.25.
		float glowMult = ship.getHitpoints() / ship.getMaxHitpoints();
		glowSprite.setAlphaMult(alphaMult * glowMult);
		glowSprite.renderAtCenter(0, 0);

		drawGrid(originX, originY, 
				 cellSize * armorGrid.getGridWidth(), 
				 cellSize * armorGrid.getGridHeight(), 
				cellSize,
				alphaMult * 0.5f);
		
		// Only the stencil test is turned off; the mask values are left in the buffer.
		endStencil();
		GL11.glPopMatrix();
		
		Profiler.end();
	}
	
	/**
	 * Armor is clamped to [0, 1] first. For a non-ally friend at armor 0.5, the result is (62,
	 * 140, 25, 102), with alpha 255 × 0.4.
	 */
	private Color colorFor(float armor) {
		if (armor > 1f) armor = 1f;
		if (armor < 0f) armor = 0f;
		
		if (colorOverride != null) {
			return ColorUtil.scale(colorOverride, armor);
		}
		
		float alphaMult = 0.4f;
		if (ownership == Ownership.FRIEND) {
			if (ship.isAlly()) {
				return new Color((int)(25 + 230f * armor),
						 		 (int)(25 + 190f * armor),
						 		 25,
						 		 (int)(255 * alphaMult));
			}
			
			return new Color((int)(25 + 75f * armor),
							 (int)(25 + 230f * armor),
							 25, (int)(255 * alphaMult));
		} else if (ownership == Ownership.ENEMY) {
			// bright red
			return new Color((int)(25 + 230f * armor),
					 		 (int)(25 + 75f * armor),
					 		 25,
					 		 (int)(255 * alphaMult));
		}  else if (ownership == Ownership.NEUTRAL) {
			// blue
			return new Color((int)(25 + 45f * armor), (int)(25 + 175f * armor), (int)(25 + 230f * armor), (int)(255 * alphaMult));
		}
		
		// fallback: red with no armor, green with full armor
		if (armor >= 0.5f) {
			return new Color((int)(255 * (1f -armor) * 2f), (int)(255 * alphaMult), 0);
		}
		
		return new Color(255, (int)(255 * armor * 2f), 0);
	}
	
	public void setColorOverride(Color color) {
		this.colorOverride = color;
	}
	
	/**
	 * First, the code clears stencil to 0 over a square around the ship: GL_NEVER fails every
	 * fragment, so only the stencil value is replaced and no color is drawn. Next, the hull sprite
	 * is drawn. Fragments with zero alpha are discarded. The others fail EQUAL 1 against the
	 * cleared 0, so REPLACE writes 1 without drawing color. Because the stencil function stays
	 * EQUAL 1 with KEEP afterwards, later draws appear only inside the hull.
	 */
	private void beginStencil() {
		GL11.glEnable(GL11.GL_STENCIL_TEST);
		
		// Enable alpha testing so that we don't write to the stencil buffer
		// where alpha is zero
		GL11.glEnable(GL11.GL_ALPHA_TEST);
		
		// clear the stencil buffer to 0 over a big area around the ship, without drawing any color
		GL11.glStencilFunc(GL11.GL_NEVER, 0, 1);
		GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);
		
		
		// Half-side of the cleared square: collision radius 50 at scale 1.7 gives 340, so the
		// square is 680 wide.
		float w = ship.getCollisionRadius() * 4f * scale;
		
		RectDraw.draw(offset.x - w, offset.y - w, w * 2f, w * 2f, Color.white, 1f);
		
		// we only want to add to the stencil mask where we've actually drawn the hull
		GL11.glAlphaFunc(GL11.GL_NOTEQUAL, 0f);
		GL11.glStencilFunc(GL11.GL_EQUAL, 1, 1);
		GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);
		hullSprite.setAlphaMult(1f);
		// When scaled up, the mask is drawn from a sprite 2 units smaller in each axis. Its size
		// is then restored so later draws use the full size.
		if (scale > 1f) {
			float ww = hullSprite.getWidth();
			float hh = hullSprite.getHeight();
			hullSprite.setSize(ww - 2, hh - 2);
			
			hullSprite.renderAtCenter(offset.x, offset.y);
			
			hullSprite.setSize(ww, hh);
		} else {
			hullSprite.renderAtCenter(offset.x, offset.y);
		}
		
		// from here on in, only render where the hull was drawn, and keep the mask as is
		GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
    	
        // masking ship rendering to match visual bounds
        if (ship.getVisualBounds() != null) {
            GL11.glPushMatrix();
            
            // Puts clipToBounds in the schematic's frame: centered at offset, rotated by 90 minus
            // the ship's facing, and scaled by scale.
            GL11.glTranslatef(offset.x, offset.y, 0);
            GL11.glRotatef(-ship.getFacing() + 90f, 0, 0, 1);
            GL11.glScalef(scale, scale, 1);
            
            ship.clipToBounds(0, 0, false);
            
            GL11.glPopMatrix();
        }

	}
	
	private void endStencil() {
		GL11.glDisable(GL11.GL_STENCIL_TEST);
	}
	
	private void renderAlphaMask() {
		GL11.glColorMask(false, false, false, true);
		
		hullSprite.setAlphaMult(0.39215687f);
		hullSprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
		hullSprite.renderAtCenter(offset.x, offset.y);
		
		GL11.glColorMask(true, true, true, false);
		
	}
	
	private void doNothing() {
	}

	/**
	 * Draws gh + 1 horizontal and gw + 1 vertical lines, with brightness ((1 - dist/center) ×
	 * 0.75)². That gives 0.5625 on the center line and 0 at the edges. For gh = 6 and yy = 1, the
	 * value is (1/3 × 0.75)² = 0.0625.
	 */
	private void drawGrid(float x, float y, float w, float h, float cellSize, float alphaMult) {
		Color c = new Color(255, 210, 0);
		float gw = armorGrid.getGridWidth();
		float gh = armorGrid.getGridHeight();
		float centerH = gw / 2f;
		float centerV = gh / 2f;
		
		GL11.glPushMatrix();
		
		GL11.glTranslatef(x, y, 0);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		// lines fade out towards the edges of the grid
		for (float yy = 0; yy <= gh; yy += 1f) {
			float dist = Math.abs(yy - centerV);
			float mult = 1f - dist / centerV;
			mult *= 0.75f;
			mult *= mult;
			ShapeRenderer.drawEndpointLine(0, h / gh * yy, w, h / gh * yy, 1f, c, 0, 
										   mult * alphaMult, 0);
		}
		
		for (float xx = 0; xx <= gw; xx += 1f) {
			float dist = Math.abs(xx - centerH);
			float mult = 1f - dist / centerH;
			mult *= 0.75f;
			mult *= mult;
			ShapeRenderer.drawEndpointLine(w / gw * xx, 0, w / gw * xx, h, 1f, c, 0, 
										   mult * alphaMult, 0);
		}
		GL11.glPopMatrix();
	}
	
	/**
	 * A fill level of 0.5 draws the cell at half size, centered in its slot, at half alpha. With w
	 * = 17 the quad is 8.5 wide and shifted in by 4.25.
	 */
	private void drawCell(int x, int y, float minX, float minY, float w, float h, Color color, float alphaMult) {
		
		// cells grow and fade in as they fill
		float fillMult = fillLevels[x][y];
		if (fillMult < 0) fillMult = 0;
		alphaMult *= fillMult;
		
		float cw = w * fillMult;
		float ch = h * fillMult;
		minX = minX + (w - cw)/2f;
		minY = minY + (h - ch)/2f;
		
		GL11.glColor4ub((byte)color.getRed(), 
					    (byte)color.getGreen(), 
					    (byte)color.getBlue(), 
					    (byte)(color.getAlpha() * alphaMult));
		
		GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
		GL11.glTexCoord2f(0, 0); GL11.glVertex2f(minX, minY);
		GL11.glTexCoord2f(1, 0); GL11.glVertex2f(minX + cw,	minY);
		GL11.glTexCoord2f(0, 1); GL11.glVertex2f(minX, minY + ch);
		GL11.glTexCoord2f(1, 1); GL11.glVertex2f(minX + cw,	minY + ch);
		GL11.glEnd();
	}
}
