/*
 * Builds a fleet-member preview from a fighter wing spec once, in the constructor, and draws it
 * into a fixed skewed quad around the centre of each slot it is given. When the wing flag is
 * false, the member is a ship made from the spec's variant id. In that case a scanline overlay is
 * drawn over the same quad after the preview.
 */
package com.fs.starfarer.campaign.ui.trade;

import com.fs.starfarer.fluxbar.GlowPanel;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.CrewComposition;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.elements.ModsDialog;

import java.awt.Color;

public class WingPreview implements TradeRenderable {

	private String specId;
	private ModsDialog preview;
	private final boolean wing;

	public WingPreview(String specId, boolean wing) {
		this.specId = specId;
		this.wing = wing;

		// The wing spec is looked up whether or not wing is set. When wing is true, the member is
		// made from specId instead.
		FighterWingSpec spec = SpecStore.getSpec(FighterWingSpec.class, specId);
		FleetMember member = new FleetMember(0, spec.getVariantId(), FleetMemberType.SHIP);
		if (wing) {
			member = new FleetMember(0, specId, FleetMemberType.FIGHTER_WING);
		}
		member.getRepairTracker().setCR(1);

		CrewComposition crew = new CrewComposition();
		crew.addCrew(10000);
		member.setCrewComposition(crew);

		preview = new ModsDialog(member);

		preview.setRenderShields(false);
		preview.setRenderEngines(false);
		preview.setRenderWeapons(false);
		preview.setRenderFighters(false);
		preview.setRenderDamage(false);
		preview.setRenderModules(false);

		preview.getSchematic().setEnabled(true);


		preview.setIconMode(true);
		Color color = member.getVariant().getHullSpec().getHullStyle().getColor();
		preview.setStyleColor(color);
		preview.setRenderGlow(false);

	}

	public ModsDialog getPreview() {
		return preview;
	}

	public void render(float x, float y, float w, float h, float alphaMult, float glowAlpha) {
		// Every corner below is an offset from this centre. A slot at x=0 with w=100 gives cx=50,
		// so the top-left corner lands at x=33.
		float cx = x + w/2f;
		float cy = y + h/2f;
		float sz = 40f;

		float cornerSize = 10f;
		float inset = cornerSize - 3;

		// the preview quad uses fixed corner offsets from the slot's centre
		float tlx = cx - 17f;
		float tly = cy - 13f;
		float trx = cx + 26f;
		float try_ = cy - 4f;
		float brx = cx + 17f;
		float bry = cy + 25f;
		float blx = cx - 26f;
		float bly = cy + 16f;

		// Zoom is reset, then the scale fits the preview to a width of 28: a preview 56 wide gets
		// a scale of 0.5.
		preview.setZoom(1f);
		float wSize = 12 + 16f;
		float scale = wSize / preview.getWidth();
		preview.setScale(scale, scale);


		// Corners are passed in the order top-left, bottom-left, bottom-right, top-right, by their
		// names.
		preview.renderWithCorners(tlx, tly, blx, bly, brx, bry, trx, try_, alphaMult, null);
		if (glowAlpha > 0) {
			// The glow pass runs at half of glowAlpha and only when glowAlpha is above zero.
			preview.renderWithCorners(tlx, tly, blx, bly, brx, bry, trx, try_, glowAlpha * 0.5f, alphaMult);
		}

		// Wing previews end here; ship previews also get the scanline overlay.
		if (wing) return;

		GlowPanel glow = new GlowPanel(StarfarerSettings.getSprite("ui", "scanline11"), 10, 10);
		Color color = new Color(30, 114, 132, 255);
		Color color2 = new Color(10, 38, 44, 255);

		color = new Color(30, 114, 132, 75);
		color2 = new Color(10, 38, 44, 75);
		glow.setAdditive(true);


		color = new Color(30, 114, 132, 100);
		color2 = new Color(10, 38, 44, 100);
		glow.setAdditive(false);
		glow.setColors(color, color2);

		float padding = 0;
		padding = 32f;
		// The overlay uses the non-additive alpha-100 colors set above and covers the same quad as
		// the preview, faded by alphaMult.
		glow.drawBox(tlx, tly, blx, bly, brx, bry, trx, try_, alphaMult);
	}


}
