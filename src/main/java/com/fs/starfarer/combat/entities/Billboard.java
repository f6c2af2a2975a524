/*
 * Framed text panel entity drawn in the layer just below widgets. The constructor builds a text
 * renderer inset 10 units on each side, a bordered background frame and a translucent black
 * scanline underlay. render culls by size, snaps to the viewport's fractional offset and draws the
 * underlay and a softened frame, then sets the text's alpha and position. It takes no damage,
 * never expires and does nothing on advance.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.fluxbar.BackgroundFrame;
import com.fs.starfarer.fluxbar.GlowPanel;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class Billboard extends BaseEntity {

	private static final float PAD = 3f;
	
	private TextRenderer renderer;
	
	private final float width;
	private final float height;
	
	private BackgroundFrame bg;
	private GlowPanel underlay;
	
	public Billboard(float width, float height, String fontId, String text) {
		this.width = width;
		this.height = height;
		renderer = new TextRenderer(text, fontId);
		// The text area is inset 10 units on every side, e.g. a 200x80 billboard gets a 180x60
		// text area.
		renderer.setSize(width - 10 * 2, height - 10 * 2);
		renderer.setWrapped(false);
		renderer.setLineSpacing(4);
		
		renderer.setScale(0.125f);
		
		bg = new BackgroundFrame("ui_border3", width, height);
		
		underlay = new GlowPanel(StarfarerSettings.getSprite("ui", "scanline11"), width, height - 4);
		underlay.setColors(new Color(0, 0, 0, 125), new Color(0, 0, 0, 125));
		underlay.setGlowColors(new Color(0, 0, 0, 125), new Color(0, 0, 0, 125));
		underlay.setAdditive(false);
		underlay.setEdgeWidth(4);
	}
	
	public void setText(String text) {
		// The inset size is re-applied after each text change.
		renderer.setText(text);
		renderer.setSize(width - 10 * 2, height - 10 * 2);
	}
	
	public TextRenderer getRenderer() {
		return renderer;
	}

	@Override
	public void advance(float amount) {
	}

	@Override
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		Vector2f pos = getLocation();
		
		// The larger dimension is used as the culling margin.
		if (!viewport.isNearViewport(pos, Math.max(width, height))) return;
		
		float x = pos.x;
		float y = pos.y;
		
		// add the viewport's sub-pixel offset
		float xPix = viewport.getLLX() - (int) viewport.getLLX();
		float yPix = viewport.getLLY() - (int) viewport.getLLY();
		
		x += xPix;
		y += yPix;
		
		underlay.render(x - width/2, y - height/2 + 0f, 1f);
		
		// The frame is drawn once at full alpha, then four more times at 0.75 alpha, offset half a
		// unit left, right, up and down.
		bg.render(x - width/2, y - height/2, 1f);
		bg.render(x - width/2 + 0.5f, y - height/2, 0.75f);
		bg.render(x - width/2 - 0.5f, y - height/2, 0.75f);
		
		bg.render(x - width/2, y - height/2 + 0.5f, 0.75f);
		bg.render(x - width/2, y - height/2 - 0.5f, 0.75f);
		
		renderer.setAlpha(1f);
		// The text anchor is the top-left corner, inset 10 units.
		renderer.setPosition(x - width/2 + 10f, y + height/2 - 10f);
	}

	@Override
	public DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean bombardment, float selfdamageMod, Object source) {
		return null;
	}

	@Override
	public void cleanup() {
	}

	@Override
	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return EnumSet.of(CombatEngineLayers.JUST_BELOW_WIDGETS);
	}

	@Override
	public void init() {
	}

	@Override
	public boolean isExpired() {
		return false;
	}

	public CollidableEntity getSource() {
		return null;
	}
	
}
