/*
 * Draws a battle objective on the map as a ring, an icon tinted by ownership and a label, each
 * multiplied by the selection brightness and the visibility fader. The constructor forces that
 * fader fully in, marks the marker selectable and gives it a ModsDialog for the objective, and
 * getDialog supplies the glow and label drawing. advance steps the ring with the objective's
 * current owner, and every render pass derives position and size from the caller's scaleFactor.
 */
package com.fs.starfarer.combat.fog;

import com.fs.graphics.Sprite;
import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.ColorPalette;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.RingRenderer;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class ObjectiveMarker extends MapMarker {
	private BattleObjective objective;
	private Sprite icon;
	private TextRenderer label;
	/**
	 * Radius the ring is built with; each glow render then overwrites the ring radius with
	 * scaledRadius.
	 */
	private float iconSize = 72f;
	private RingRenderer ring;
	
	private Color allyColor = ColorPalette.FRIENDLY;
	private Color enemyColor = ColorPalette.HOSTILE;
	private Color neutralColor = ColorPalette.NEUTRAL;
	
	public ObjectiveMarker(BattleObjective objective) {
		this.objective = objective;
		icon = new Sprite(objective.getIconName());
		label = new TextRenderer(objective.getDisplayName(), "graphics/fonts/victor14.fnt");
		label.setCentered(true);
		
		// Forced fully visible so the marker appears at full alpha from its first frame.
		getVisibilityFader().forceIn();
		this.setSelectable(true);
		setOwner(new ModsDialog(objective));
		
		ring = new RingRenderer(iconSize, 5.5f);
	}
	
	@Override
	public void advance(float deltaTime) {
		super.advance(deltaTime);
		ring.advance(deltaTime, objective.getOwner(), false);
	}

	public int getOwner() {
		return objective.getOwner();
	}

	/**
	 * At scaleFactor 0.075 the scale term is 1, giving 72 / 2 * 1.41 * 0.75 = 38.07.
	 */
	public float scaledRadius(float scaleFactor) {		
		return iconSize * (scaleFactor * 1000f / 75f) / 2f * 1.41f * 0.75f;
	}
	
	public Object getObjective() {
		return objective;
	}

	public Vector2f getLocation() {
		return objective.getLocation();
	}

	public void renderGlow(boolean on, float scaleFactor, float selectionBrightness) {
		float alphaMult = selectionBrightness;
		alphaMult *= getVisibilityFader().getBrightness();
		
		int playerId = CombatEngine.getInstance().getPlayerId();
		Color color = allyColor;
		if (objective.getOwner() == 100) {
			color = neutralColor;
		} else if (objective.getOwner() != playerId) {
			color = enemyColor;
		}
		
		// Equals 1 at scaleFactor 0.075, which is the size the ring thickness of 5.5 was set for.
		float scale = scaleFactor * 1000f / 75f;

		float x = objective.getLocation().x * scaleFactor;
		float y = objective.getLocation().y * scaleFactor;
		float moduleSize = scaledRadius(scaleFactor);

		getDialog().renderGlow(x, y, scale, alphaMult);
		ring.setThickness(5.5f * scale);
		ring.setRadius(moduleSize);
		ring.render(x, y, alphaMult);
	}
	
	public void renderIcon(boolean on, float scaleFactor, float selectionBrightness) {
		float alphaMult = selectionBrightness;
		alphaMult *= getVisibilityFader().getBrightness();
		
		int playerId = CombatEngine.getInstance().getPlayerId();
		Color color = allyColor;
		// Owner 100 gets the neutral color; any other owner that isn't the player gets the hostile
		// color, and the player's own objectives stay friendly.
		if (objective.getOwner() == 100) {
			color = neutralColor;
		} else if (objective.getOwner() != playerId) {
			color = enemyColor;
		}
		
		icon.setColor(color);
		float scale = scaleFactor * 1000f / 75f;
		float width = icon.getWidth();
		float height = icon.getHeight();
		float thisWidth = scale * width;
		float thisHeight = scale * height;
		icon.setSize(thisWidth, thisHeight);
		icon.setAlphaMult(alphaMult);
		icon.setAngle(0);
		
		float x = objective.getLocation().x * scaleFactor;
		float y = objective.getLocation().y * scaleFactor;
		
		icon.renderAtCenter(x, y);
		
	 	float brightness = getHighlightFader().getBrightness();
		// An enabled marker always gets full highlight; the highlight redraws icon and ring
		// additively at half the current alpha.
		if (isEnabled()) brightness = 1f;
		if (brightness > 0) {
			icon.setAdditiveBlend();
			icon.setAlphaMult(brightness * alphaMult * 0.5f);
			icon.renderAtCenter(x, y);
			icon.setNormalBlend();
			
			ring.setAdditiveBlend();
			ring.render(x, y, brightness * alphaMult * 0.5f);
			ring.setNormalBlend();
		}
		
		// restore the unscaled sprite size
		icon.setSize(width, height);
	}
	
	
	public void renderLabel(boolean on, float scaleFactor, float selectionBrightness) {
		float alphaMult = selectionBrightness;
		alphaMult *= getVisibilityFader().getBrightness();
		
		float moduleSize = scaledRadius(scaleFactor);
		// The label color comes from Utils.getColorForOwner, not from the palette fields used for
		// the icon.
		Color color = Utils.getColorForOwner(objective.getOwner(), false);
		label.setAlphaMult(alphaMult);
		label.setColor(color);

		float x = objective.getLocation().x * scaleFactor;
		float y = objective.getLocation().y * scaleFactor;
		// The dialog places the label relative to the scaled ring radius so it clears the ring at
		// every zoom.
		getDialog().renderLabel(x, y, moduleSize, alphaMult);
	}
	
}
