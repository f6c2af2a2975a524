/*
 * Draws a cargo stack's special item by passing the draw call to the stack's plugin, which calls
 * back into this renderer for the pieces it needs: masked schematics, scanline overlays, tinted
 * ship or wing previews, weapon images and background quads. The schematic and scanline methods
 * build a new drawing helper on every call. The ship preview and the weapon renderer are built on
 * first use and kept in fields. So whatever is fixed at that first call (hull, tint, scale,
 * weapon) stays for the life of this renderer.
 */
package com.fs.starfarer.campaign.ui.trade;

import com.fs.graphics.Sprite;
import com.fs.starfarer.fluxbar.GlowPanel;
import com.fs.starfarer.api.campaign.SpecialItemPlugin;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.campaign.fleet.CrewComposition;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.NamedPosition;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.renderers.SpotlightGrid;
import com.fs.starfarer.renderers.WeaponTypeColors;
import com.fs.starfarer.settings.SpriteWrapper;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.ui.elements.ModsDialog;
import com.fs.starfarer.ui.elements.GameSettings;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class CargoItemRenderer implements TradeRenderable, SpecialItemPlugin.SpecialItemRendererAPI {

	private CargoItemStack stack;
	/**
	 * Taken from the stack once, at construction; render forwards every draw to it.
	 */
	private SpecialItemPlugin plugin;
	/**
	 * Null until the first renderShipWithCorners call, which builds it; later calls reuse it.
	 */
	private ModsDialog preview;
	/**
	 * Null until the first renderWeaponWithCorners call, which builds it; later calls reuse it.
	 */
	private GameSettings weaponRenderer = null;

	public CargoItemRenderer(CargoItemStack stack) {
		this.stack = stack;
		this.plugin = stack.getPlugin();
	}

	/**
	 * Passes this object as the callback, so the plugin can call the schematic, scanline and
	 * corner methods below while it draws.
	 */
	public void render(float x, float y, float w, float h, float alphaMult, float glowAlpha) {
		plugin.render(x, y, w, h, alphaMult, glowAlpha, this);
	}


	@Override
	public void renderSchematic(SpriteAPI sprite, float centerX, float centerY, float sizeInPixels) {
		SpotlightGrid spotlight = new SpotlightGrid();
		spotlight.setEnabled(true);
		// The sprite must be a SpriteWrapper; any other SpriteAPI throws ClassCastException.
		// The sprite is fitted to sizeInPixels; the fourth argument of renderMasked is an alpha.
		Sprite schematic = ((SpriteWrapper)sprite).getSprite();
		// The longer side sets the scale: a 200x100 sprite with sizeInPixels 50 gets scale 0.25
		// and becomes 50x25.
		float scale = sizeInPixels / Math.max(schematic.getWidth(), schematic.getHeight());
		schematic.setSize(schematic.getWidth() * scale, schematic.getHeight() * scale);
		spotlight.renderMasked(schematic, centerX, centerY, 1f, true);
	}

	@Override
	public void renderSchematicWithCorners(SpriteAPI sprite, Color gridAndBGColor,
										   float x, float y, float x2, float y2, float x3, float y3, float x4, float y4,
										   float alpha) {
		SpotlightGrid spotlight = new SpotlightGrid();
		spotlight.setEnabled(true);
		// A null color keeps the grid's own colors, and a null sprite is passed through unchanged,
		// so the grid is still drawn over the quad.
		if (gridAndBGColor != null) spotlight.setColors(gridAndBGColor, gridAndBGColor);
		if (sprite != null) {
			spotlight.renderMaskedCorners(((SpriteWrapper)sprite).getSprite(), x, y, x2, y2, x3, y3, x4, y4, alpha, true);
		} else {
			spotlight.renderMaskedCorners(null, x, y, x2, y2, x3, y3, x4, y4, alpha, true);
		}
	}

	@Override
	public void renderScanlines(SpriteAPI sprite, float centerX, float centerY, float alpha) {
		GlowPanel glow = new GlowPanel(StarfarerSettings.getSprite("ui", "scanline11"), 10, 10);

		Color color	= new Color(30, 114, 132, 100);
		Color color2 = new Color(10, 38, 44, 100);
		glow.setAdditive(false);

		glow.setColors(color, color2);

		// The panel is one pixel taller than the sprite and is shifted up by that pixel. For a
		// 64x32 sprite centred at (100,100), a 64x33 panel is drawn from (68,83).
		glow.setSize(sprite.getWidth(), sprite.getHeight() + 1);

		glow.render(centerX - sprite.getWidth()/2f,
					centerY - sprite.getHeight()/2f - 1,
					alpha);
	}

	@Override
	public void renderScanlinesWithCorners(float x, float y, float x2, float y2, float x3, float y3, float x4, float y4,
										   float alpha, boolean additive) {
		GlowPanel glow = new GlowPanel(StarfarerSettings.getSprite("ui", "scanline11"), 10, 10);
		Color color = new Color(30, 114, 132, 100);
		Color color2 = new Color(10, 38, 44, 100);
		// Unlike renderScanlines, which always turns additive blending off, here the caller
		// chooses the blending.
		glow.setAdditive(additive);
		glow.setColors(color, color2);
		glow.drawBox(x, y, x2, y2, x3, y3, x4, y4, alpha);

	}


	public void renderShipWithCorners(String hullId, Color tttBase,
               float x, float y, float x2, float y2, float x3, float y3, float x4, float y4,
			   float alphaMult, float glowAlpha, boolean withJitter) {
		// Everything in this block runs only on the first call. Later calls reuse the preview,
		// whatever hullId, tint or corners they pass.
		if (preview == null) {
			// Ids ending in _wing are looked up as fighter wing specs and use the wing's variant
			// id. Other ids are looked up as hull specs and use the base hull id plus _Hull.
			boolean wing = hullId.endsWith("_wing");
			String hull = null;
			if (wing) {
				FighterWingSpec spec = SpecStore.getSpec(FighterWingSpec.class, hullId);
				hull = spec.getVariantId();
			} else {
				HullSpec spec = SpecStore.getSpec(HullSpec.class, hullId);
				hull = spec.getBaseHullId() + "_Hull";
			}

			FleetMember member = new FleetMember(0, hull, FleetMemberType.SHIP);
			// For wings, the ship member built above is replaced by a FIGHTER_WING member made
			// from hullId itself.
			if (wing) {
				member = new FleetMember(0, hullId, FleetMemberType.FIGHTER_WING);
			}
			member.getRepairTracker().setCR(1);

			CrewComposition crew = new CrewComposition();
			crew.addCrew(10000);
			member.setCrewComposition(crew);

			preview = new ModsDialog(member);

			// Shields, engines, weapons, fighters, damage and modules are all turned off, and the
			// schematic is turned on just below.
			preview.setRenderShields(false);
			preview.setRenderEngines(false);
			preview.setRenderWeapons(false);
			preview.setRenderFighters(false);
			preview.setRenderDamage(false);
			preview.setRenderModules(false);

			preview.getSchematic().setEnabled(true);

			preview.setTint(tttBase);
			if (wing) {
				// Wings get half the tint strength that ships get.
				preview.setTintStrength(0.25f);
			} else {
				preview.setTintStrength(0.5f);
			}

			Color color = member.getVariant().getHullSpec().getHullStyle().getColor();
			preview.setStyleColor(color);
			preview.setRenderGlow(false);

			// Scale is the average of the two horizontal spans and the two vertical spans of the
			// quad. With corners (0,0), (0,50), (100,50) and (100,0), the scale is (100, 50).
			preview.setScale((x4 - x + x3 - x2)/2f, (y2 - y + y3 - y4)/2f);

			preview.setFacing(90f);
		}


		// Jitter is the only setting applied again on every call.
		preview.setNoJitter(!withJitter);

		// The base pass passes null as its last argument. A second glow pass, given alphaMult
		// instead, runs only when glowAlpha is above zero.
		preview.renderWithCorners(x, y, x2, y2, x3, y3, x4, y4, alphaMult, null);
		if (glowAlpha > 0) {
			preview.renderWithCorners(x, y, x2, y2, x3, y3, x4, y4, glowAlpha, alphaMult);
		}
	}


	public void renderBGWithCorners(Color c, float x, float y, float x2, float y2, float x3, float y3, float x4, float y4,
									float alphaMult, float alphaMult2, boolean additive) {
		RectDraw.drawQuad(x, y, x2, y2, x3, y3, x4, y4, c, alphaMult, additive);
		// The optional second pass is always additive, at the product of both alphas: 0.8 and 0.5
		// give 0.4.
		if (alphaMult2 > 0) {
			RectDraw.drawQuad(x, y, x2, y2, x3, y3, x4, y4, c, alphaMult * alphaMult2, true);
		}
	}

	public void renderWeaponWithCorners(String weaponId, float x, float y, float x2, float y2, float x3, float y3, float x4, float y4,
									float alphaMult, float glowAlpha, boolean withJitter) {
		// Built from the first weaponId only. Later calls draw that same weapon whatever id they
		// pass.
		if (weaponRenderer == null) {
			BaseWeaponSpec spec = SpecStore.getSpec(BaseWeaponSpec.class, weaponId);
			// The slot is a turret, with type and size taken from the spec.
			WeaponSlot slot = new WeaponSlot("blah", spec.getType(), spec.getSize(), WeaponSlot.MountType.TURRET,
											 new Vector2f(), new NamedPosition("blah", new Vector2f()), 0f, 90f);

			Color glow = Color.white;
			// The base color lies halfway between the weapon type's color and white.
			Color base = ColorUtil.interpolate(WeaponTypeColors.getColor(spec.getType()), Color.white, 0.5f);
			weaponRenderer = new GameSettings(spec, slot, base, true);
		}

		weaponRenderer.renderWithCorners(x, y, x2, y2, x3, y3, x4, y4, alphaMult, glowAlpha, withJitter);
	}

}
