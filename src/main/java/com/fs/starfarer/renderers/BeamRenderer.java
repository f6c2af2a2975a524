/*
 * Draws textured, scrolling energy beams between two points with immediate-mode OpenGL. BeamScroll
 * holds a fringe texture, a core texture and two texture offsets; scroll() advances the offsets
 * each frame, while drawBeam and drawBeamFan only read them. Each draw call turns on texturing and
 * blending, then draws the fringe pieces with the fringe texture and the core pieces over them
 * with the core texture. Colors fade to zero alpha at the beam ends. When a draw call finishes,
 * texturing is off, blending is still on, and the blend function is whichever one was set last.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class BeamRenderer {
	
	/**
	 * Per-beam state that is kept between frames. The textures are bound while drawing, and the
	 * two offsets shift the U texture coordinate so the pattern appears to flow along the beam.
	 */
	public static class BeamScroll {
		
		private Texture fringeTexture;
		private Texture coreTexture;
		
		/**
		 * Both offsets start at 1. After a scroll with positive speed they stay in the range 0 to
		 * 1.
		 */
		private float fringeOffset = 1f;
		private float coreOffset = 1f;

		public BeamScroll(BeamStyle style) {
			this.fringeTexture = TextureLoader.load(style.getFringePath());
			this.coreTexture = TextureLoader.load(style.getCorePath());
		}
		
		/**
		 * Only the fringe offset is randomized, to a value in [0,1). The core offset keeps its
		 * current value.
		 */
		public void randomizeOffset() {
			this.fringeOffset = (float)Math.random();
		}
		
		public BeamScroll(String fringeTexture, String coreTexture) {
			this.fringeTexture = TextureLoader.load(fringeTexture);
			this.coreTexture = TextureLoader.load(coreTexture);
		}

		public Texture getFringeTexture() {
			return fringeTexture;
		}

		public Texture getCoreTexture() {
			return coreTexture;
		}

		public float getFringeOffset() {
			return fringeOffset;
		}

		public float getCoreOffset() {
			return coreOffset;
		}

		public void setFringeTexture(Texture fringeTexture) {
			this.fringeTexture = fringeTexture;
		}

		public void setCoreTexture(Texture coreTexture) {
			this.coreTexture = coreTexture;
		}
		
		/**
		 * Moves both offsets by the same amount, because the core factor is 1.
		 */
		public void scroll(float speed, float length) {
			scrollScaled(speed, length, 1f);
		}
		
		public void scrollScaled(float speed, float length, float coreSpeedFactor) {
			// The shift is measured in texture repeats, where one repeat covers 128 units of
			// length. For example, speed 0.5 and length 64 subtract 0.25, so 0.1 becomes -0.15 and
			// the loop below wraps it to 0.85. A negative speed raises the offset with no upper
			// wrap.
			fringeOffset -= speed * (length / 128f);
			while (fringeOffset < 0f) {
				fringeOffset += 1f;
			}
			// The core scrolls at coreSpeedFactor times the fringe rate. For example, a factor of
			// 2 wraps the core twice as often.
			coreOffset -= speed * (length / 128f) * coreSpeedFactor;
			while (coreOffset < 0f) {
				coreOffset += 1f;
			}
		}
	}
	
	/**
	 * Same as the full overload, with outerFadeOut set to false, so the middle section is drawn at
	 * a uniform alpha.
	 */
	public static void drawBeam(BeamScroll beam, Color fringeColor, Color coreColor, boolean white, Vector2f from, Vector2f to, float width, float clength, float endAlpha) {
		drawBeam(beam, fringeColor, coreColor, white, from, to, width, clength, endAlpha, false);
	}
	
	/**
	 * Draws a straight beam of constant width. The start cap reaches capLength behind from, and
	 * the far fade reaches past to. With outerFadeOut, the start of the middle section is
	 * transparent and ramps up toward the far end.
	 */
	public static void drawBeam(BeamScroll beam, Color fringeColor, Color coreColor, boolean white, Vector2f from, Vector2f to, float width, float clength, float endAlpha, boolean outerFadeOut) {
		Texture fringe = beam.getFringeTexture();
		Texture core = beam.getCoreTexture();
		float fringeOffset = beam.getFringeOffset();
		float coreOffset = beam.getCoreOffset();

		// These fully transparent copies are the colors at the outer tips, so each end piece
		// blends from the beam color down to nothing.
		Color edgeCoreColor = ColorUtil.withAlpha(coreColor, 0);
		Color edgeFringeColor = ColorUtil.withAlpha(fringeColor, 0);

		int ea = (int) (255 * endAlpha);
		float coreAlphaMult = ((float) coreColor.getAlpha() / 255f);
		float fringeAlphaMult = ((float) fringeColor.getAlpha() / 255f);
		// endAlpha is squared, which makes dim values fade faster. For example, 0.5 gives ea 127,
		// then 127/255 squared times 255 is about 63. This is then scaled by each color's own
		// alpha: a core alpha of 200 gives 63 × 200/255, which is 49.
		ea = (int) (255 * Math.pow((float) ea / 255f, 2));

		Color scoreColor = ColorUtil.withAlpha(coreColor, (int) (ea * coreAlphaMult));
		Color sfringeColor = ColorUtil.withAlpha(fringeColor, (int) (ea * fringeAlphaMult));

		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		// The source color is added to the destination with GL_ONE, so overlapping beams brighten.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

		Vector2f unit = new Vector2f(to.x - from.x, to.y - from.y);
		// When from equals to there is no direction to normalise, so the method returns before any
		// geometry is drawn.
		if (unit.x == 0 && unit.y == 0)
			return;
		unit.normalise();

		// The perpendicular half-width vector, which is the unit direction rotated 90 degrees and
		// scaled by width/2.
		float px = -unit.y * width / 2f;
		float py = unit.x * width / 2f;

		float capLength = width / 3f;
		
		// One texture repeat spans 128 × clength units along the beam.
		float texLengthFringe = 128f * clength;
		float texLengthCore = 128f * clength;
		
		// Example: width 30 gives capLength 10. A distance of 300 then gives mainlength 280, and
		// with clength 1 the middle section repeats the texture 280/128, about 2.19 times. cRad is
		// 30/128 and fLen is 10/128.
		float mainlength = Vector2f.sub(to, from, new Vector2f()).length() - (2 * capLength);
		float ftex = mainlength / texLengthFringe;
		float ctex = mainlength / texLengthCore;
		float cRad = width / texLengthCore;
		float cLen = capLength * 2f / texLengthFringe;
		float fLen = capLength / texLengthCore;

		// Each pair of values is one vertex, passed to glVertex2f as (x1, x2) and (y1, y2). These
		// are the two start corners, moved capLength forward of from and offset by plus or minus
		// the perpendicular.
		float x1 = from.x - px + (unit.x * capLength);
		float y1 = from.x + px + (unit.x * capLength);
		float x2 = from.y - py + (unit.y * capLength);
		float y2 = from.y + py + (unit.y * capLength);

		// The two far corners, placed half a capLength short of to.
		float bx1 = to.x - px - (unit.x * capLength / 2f);
		float by1 = to.x + px - (unit.x * capLength / 2f);
		float bx2 = to.y - py - (unit.y * capLength / 2f);
		float by2 = to.y + py - (unit.y * capLength / 2f);

		fringe.bind();

		GL11.glBegin(GL11.GL_QUADS);
		
		// Far fringe end: a quad that runs from the far corners out to to + unit × (width −
		// capLength), fading to transparent. In this method the fringe texture coordinates use the
		// core offset.
		ColorUtil.setGlColor(sfringeColor);
		GL11.glTexCoord2f(coreOffset + ftex, 0f);
		GL11.glVertex2f(bx1, bx2);
		GL11.glTexCoord2f(coreOffset + ftex, 1f);
		GL11.glVertex2f(by1, by2);
		
		ColorUtil.setGlColor(edgeFringeColor);
		GL11.glTexCoord2f(coreOffset + ftex + cRad, 1f);
		GL11.glVertex2f(by1 + (unit.x * (width - capLength / 2f)), by2 + (unit.y * (width - capLength / 2f)));
		GL11.glTexCoord2f(coreOffset + ftex + cRad, 0f);
		GL11.glVertex2f(bx1 + (unit.x * (width - capLength / 2f)), bx2 + (unit.y * (width - capLength / 2f)));
		
		GL11.glEnd();

		// fringe mid
		if (outerFadeOut) {
			// The middle fringe section runs from the start corners to the far corners, and its U
			// coordinate spans ftex repeats.
			ColorUtil.setGlColor(edgeFringeColor);
		} else {
			ColorUtil.setGlColor(sfringeColor);
		}
		GL11.glBegin(GL11.GL_QUAD_STRIP);

		GL11.glTexCoord2f(coreOffset, 0f);
		GL11.glVertex2f(x1, x2);
		GL11.glTexCoord2f(coreOffset, 1f);
		GL11.glVertex2f(y1, y2);
		if (outerFadeOut) {
			ColorUtil.setGlColor(sfringeColor);
		}
		GL11.glTexCoord2f(coreOffset + ftex, 0f);
		GL11.glVertex2f(bx1, bx2);
		GL11.glTexCoord2f(coreOffset + ftex, 1f);
		GL11.glVertex2f(by1, by2);

		GL11.glEnd();

		// fringe cap
		if (outerFadeOut) {
			// With outerFadeOut, the start cap takes the transparent color, which matches the
			// faded start of the middle section.
			sfringeColor = edgeFringeColor;
		}
		// Two triangles, one on each side, join a start corner, the centerline point at the same
		// position, and a tip capLength behind from.
		GL11.glBegin(GL11.GL_TRIANGLES);
		ColorUtil.setGlColor(sfringeColor);
		GL11.glTexCoord2f(coreOffset, 0f);
		GL11.glVertex2f(x1, x2);
		GL11.glTexCoord2f(coreOffset, .5f);
		GL11.glVertex2f(from.x + (unit.x * capLength), from.y + (unit.y * capLength));
		ColorUtil.setGlColor(sfringeColor);
		GL11.glTexCoord2f(coreOffset - cLen, 0f);
		GL11.glVertex2f(from.x - (unit.x * capLength), from.y - (unit.y * capLength));
		ColorUtil.setGlColor(sfringeColor);
		GL11.glTexCoord2f(coreOffset, 1f);
		GL11.glVertex2f(y1, y2);
		GL11.glTexCoord2f(coreOffset, .5f);
		GL11.glVertex2f(from.x + (unit.x * capLength), from.y + (unit.y * capLength));
		ColorUtil.setGlColor(sfringeColor);
		GL11.glTexCoord2f(coreOffset - cLen, 1f);
		GL11.glVertex2f(from.x - (unit.x * capLength), from.y - (unit.y * capLength));

		GL11.glEnd();

		// core
		if (white) {
			// In white mode, the core uses ordinary alpha blending, so it covers the additive
			// fringe instead of adding to it.
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		core.bind();
		GL11.glBegin(GL11.GL_QUADS);

		// Far core end: a quad that runs capLength past the far corners, to to + unit ×
		// capLength/2, and fades out. The core texture coordinates use the fringe offset.
		ColorUtil.setGlColor(scoreColor);
		GL11.glTexCoord2f(fringeOffset + ctex, 0f);
		GL11.glVertex2f(bx1, bx2);
		GL11.glTexCoord2f(fringeOffset + ctex, 1f);
		GL11.glVertex2f(by1, by2);
		ColorUtil.setGlColor(edgeCoreColor);
		GL11.glTexCoord2f(fringeOffset + ctex + fLen, 1f);
		GL11.glVertex2f(by1 + (unit.x * capLength), by2 + (unit.y * capLength));
		GL11.glTexCoord2f(fringeOffset + ctex + fLen, 0f);
		GL11.glVertex2f(bx1 + (unit.x * capLength), bx2 + (unit.y * capLength));

		GL11.glEnd();

		// core mid
		if (outerFadeOut) {
			// The middle core section mirrors the middle fringe section, with the same fade rule.
			ColorUtil.setGlColor(edgeCoreColor);
		} else {
			ColorUtil.setGlColor(scoreColor);
		}
		GL11.glBegin(GL11.GL_QUAD_STRIP);

		GL11.glTexCoord2f(fringeOffset, 0f);
		GL11.glVertex2f(x1, x2);
		GL11.glTexCoord2f(fringeOffset, 1f);
		GL11.glVertex2f(y1, y2);
		if (outerFadeOut) {
			ColorUtil.setGlColor(scoreColor);
		}
		GL11.glTexCoord2f(fringeOffset + ctex, 0f);
		GL11.glVertex2f(bx1, bx2);
		GL11.glTexCoord2f(fringeOffset + ctex, 1f);
		GL11.glVertex2f(by1, by2);

		GL11.glEnd();

		// core cap
		if (outerFadeOut) {
			// Start core cap: a quad from the start corners back to from, fading to transparent at
			// from.
			scoreColor = edgeCoreColor;
		}
		GL11.glBegin(GL11.GL_QUADS);
		ColorUtil.setGlColor(scoreColor);
		GL11.glTexCoord2f(fringeOffset, 0f);
		GL11.glVertex2f(x1, x2);
		GL11.glTexCoord2f(fringeOffset, 1f);
		GL11.glVertex2f(y1, y2);
		ColorUtil.setGlColor(edgeCoreColor);
		GL11.glTexCoord2f(fringeOffset - fLen, 1f);
		GL11.glVertex2f(y1 - (unit.x * capLength), y2 - (unit.y * capLength));
		GL11.glTexCoord2f(fringeOffset - fLen, 0f);
		GL11.glVertex2f(x1 - (unit.x * capLength), x2 - (unit.y * capLength));
		GL11.glEnd();

		// Texturing is turned off here, but GL_BLEND and the blend function stay as they were set
		// above.
		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}

	/**
	 * Draws a beam that narrows to half its width at the far end. Unlike drawBeam, the end alpha
	 * is not scaled by the colors' own alpha, and only the fringe offset is read. That offset also
	 * shifts the core texture.
	 */
	public static void drawBeamFan(BeamScroll beam, Color fringeColor, Color coreColor, boolean white, Vector2f from, Vector2f to, float width, float clength, float endAlpha) {
		Texture fringe = beam.getFringeTexture();
		Texture core = beam.getCoreTexture();
		float fringeOffset = beam.getFringeOffset();

		Color edgeCoreColor = ColorUtil.withAlpha(coreColor, 0);
		Color edgeFringeColor = ColorUtil.withAlpha(fringeColor, 0);

		// Example: endAlpha 0.5 gives ea 63. This value is used directly as the alpha of both
		// colors.
		int ea = (int) (255 * endAlpha);
		ea = (int) (255 * Math.pow((float) ea / 255f, 2));

		Color scoreColor = ColorUtil.withAlpha(coreColor, ea);
		Color sfringeColor = ColorUtil.withAlpha(fringeColor, ea);

		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

		Vector2f unit = new Vector2f(to.x - from.x, to.y - from.y);
		if (unit.x == 0 && unit.y == 0)
			return;
		unit.normalise();

		float px = -unit.y * width / 2f;
		float py = unit.x * width / 2f;

		float capLength = width / 3f;
		
		// One repeat spans only 3 × clength units here, so the pattern repeats far more densely
		// than in drawBeam. For example, a mainlength of 280 with clength 1 gives about 93
		// repeats.
		float texLengthFringe = 3f * clength;
		float texLengthCore = 3f * clength;
		
		float mainlength = Vector2f.sub(to, from, new Vector2f()).length() - (2 * capLength);
		float ftex = mainlength / texLengthFringe;
		float ctex = mainlength / texLengthCore;
		float cRad = width / texLengthCore;
		float cLen = capLength * 2f / texLengthFringe;

		float x1 = from.x - px + (unit.x * capLength);
		float y1 = from.x + px + (unit.x * capLength);
		float x2 = from.y - py + (unit.y * capLength);
		float y2 = from.y + py + (unit.y * capLength);

		// the far end is half as wide as the near end
		float bx1 = to.x - px / 2f - (unit.x * capLength / 2f);
		// The far corner offsets use px/2 and py/2, so the far end is half as wide as the start.
		float by1 = to.x + px / 2f - (unit.x * capLength / 2f);
		float bx2 = to.y - py / 2f - (unit.y * capLength / 2f);
		float by2 = to.y + py / 2f - (unit.y * capLength / 2f);

		fringe.bind();

		ColorUtil.setGlColor(sfringeColor);
		// The fringe body is a fan around the average of the four corners. It closes by repeating
		// the first corner.
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);

		GL11.glTexCoord2f(fringeOffset + (ftex / 2f), .5f);
		GL11.glVertex2f((x1 + y1 + bx1 + by1) / 4, (x2 + y2 + bx2 + by2) / 4);
		GL11.glTexCoord2f(fringeOffset, 0f);
		GL11.glVertex2f(x1, x2);
		GL11.glTexCoord2f(fringeOffset, 1f);
		GL11.glVertex2f(y1, y2);
		GL11.glTexCoord2f(fringeOffset + ftex, 1f);
		GL11.glVertex2f(by1, by2);
		GL11.glTexCoord2f(fringeOffset + ftex, 0f);
		GL11.glVertex2f(bx1, bx2);
		GL11.glTexCoord2f(fringeOffset, 0f);
		GL11.glVertex2f(x1, x2);
		GL11.glEnd();
		
		// The far fringe tip is two triangles, each joining a far corner, the centerline point
		// half a capLength short of to, and an apex at to + unit × (width − capLength/2). The apex
		// is the only transparent vertex.
		GL11.glBegin(GL11.GL_TRIANGLES);
		GL11.glTexCoord2f(fringeOffset + ftex, 0f);
		GL11.glVertex2f(bx1, bx2);
		GL11.glTexCoord2f(fringeOffset + ftex, .5f);
		GL11.glVertex2f(to.x - (unit.x * capLength / 2f), to.y - (unit.y * capLength / 2f));
		ColorUtil.setGlColor(edgeFringeColor);
		GL11.glTexCoord2f(fringeOffset + ftex + cRad, 0f);
		GL11.glVertex2f(to.x + (unit.x * (width - capLength / 2f)), to.y + (unit.y * (width - capLength / 2f)));
		ColorUtil.setGlColor(sfringeColor);
		GL11.glTexCoord2f(fringeOffset + ftex, 1f);
		GL11.glVertex2f(by1, by2);
		GL11.glTexCoord2f(fringeOffset + ftex, .5f);
		GL11.glVertex2f(to.x - (unit.x * capLength / 2f), to.y - (unit.y * capLength / 2f));
		ColorUtil.setGlColor(edgeFringeColor);
		GL11.glTexCoord2f(fringeOffset + ftex + cRad, 1f);
		GL11.glVertex2f(to.x + (unit.x * (width - capLength / 2f)), to.y + (unit.y * (width - capLength / 2f)));
		GL11.glEnd();

		// fringe cap
		GL11.glBegin(GL11.GL_TRIANGLES);
		ColorUtil.setGlColor(sfringeColor);
		GL11.glTexCoord2f(fringeOffset, 0f);
		GL11.glVertex2f(x1, x2);
		GL11.glTexCoord2f(fringeOffset, .5f);
		GL11.glVertex2f(from.x + (unit.x * capLength), from.y + (unit.y * capLength));
		ColorUtil.setGlColor(sfringeColor);
		GL11.glTexCoord2f(fringeOffset - cLen, 0f);
		GL11.glVertex2f(from.x - (unit.x * capLength), from.y - (unit.y * capLength));
		ColorUtil.setGlColor(sfringeColor);
		GL11.glTexCoord2f(fringeOffset, 1f);
		GL11.glVertex2f(y1, y2);
		GL11.glTexCoord2f(fringeOffset, .5f);
		GL11.glVertex2f(from.x + (unit.x * capLength), from.y + (unit.y * capLength));
		ColorUtil.setGlColor(sfringeColor);
		GL11.glTexCoord2f(fringeOffset - cLen, 1f);
		GL11.glVertex2f(from.x - (unit.x * capLength), from.y - (unit.y * capLength));
		GL11.glEnd();

		// core
		if (white) {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		core.bind();
		ColorUtil.setGlColor(scoreColor);
		
		// The core body is the same fan as the fringe body, using ctex repeats.
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		GL11.glTexCoord2f(fringeOffset + (ctex / 2f), .5f);
		GL11.glVertex2f((x1 + y1 + bx1 + by1) / 4, (x2 + y2 + bx2 + by2) / 4);
		GL11.glTexCoord2f(fringeOffset, 0f);
		GL11.glVertex2f(x1, x2);
		GL11.glTexCoord2f(fringeOffset, 1f);
		GL11.glVertex2f(y1, y2);
		GL11.glTexCoord2f(fringeOffset + ctex, 1f);
		GL11.glVertex2f(by1, by2);
		GL11.glTexCoord2f(fringeOffset + ctex, 0f);
		GL11.glVertex2f(bx1, bx2);
		GL11.glTexCoord2f(fringeOffset, 0f);
		GL11.glVertex2f(x1, x2);
		GL11.glEnd();
		
		// The far core end uses fixed U coordinates from 0.01 to 0.99, so it shows one span of the
		// texture and does not scroll.
		GL11.glBegin(GL11.GL_QUADS);
		ColorUtil.setGlColor(scoreColor);
		GL11.glTexCoord2f(.01f, 0f);
		GL11.glVertex2f(bx1, bx2);
		GL11.glTexCoord2f(.01f, 1f);
		GL11.glVertex2f(by1, by2);
		ColorUtil.setGlColor(edgeCoreColor);
		GL11.glTexCoord2f(.99f, 1f);
		GL11.glVertex2f(by1 + (unit.x * capLength), by2 + (unit.y * capLength));
		GL11.glTexCoord2f(.99f, 0f);
		GL11.glVertex2f(bx1 + (unit.x * capLength), bx2 + (unit.y * capLength));
		GL11.glEnd();

		// core cap
		GL11.glBegin(GL11.GL_QUADS);
		// The start core cap has the same fixed coordinates. It runs from the start corners back
		// to from and fades out.
		ColorUtil.setGlColor(scoreColor);
		GL11.glTexCoord2f(.01f, 0f);
		GL11.glVertex2f(x1, x2);
		GL11.glTexCoord2f(.01f, 1f);
		GL11.glVertex2f(y1, y2);
		ColorUtil.setGlColor(edgeCoreColor);
		GL11.glTexCoord2f(.99f, 1f);
		GL11.glVertex2f(y1 - (unit.x * capLength), y2 - (unit.y * capLength));
		GL11.glTexCoord2f(.99f, 0f);
		GL11.glVertex2f(x1 - (unit.x * capLength), x2 - (unit.y * capLength));
		GL11.glEnd();

		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}
	
	/**
	 * Named pairs of fringe and core image paths. The BeamScroll(BeamStyle) constructor loads both
	 * images with TextureLoader.
	 */
	public static enum BeamStyle {
		SMOOTH("graphics/fx/beamfringeb.png", "graphics/fx/beamcoreb.png"),
		MEDIUM("graphics/fx/beamfringec.png", "graphics/fx/beamcorec.png"),
		ROUGH("graphics/fx/beamfringe.png", "graphics/fx/beamcore.png"),

		CHUNKY("graphics/fx/beam_chunky_fringe.png", "graphics/fx/beam_chunky_core.png"),
		ROUGH2("graphics/fx/beam_rough2_fringe.png", "graphics/fx/beam_rough2_core.png"),
		WEAVE("graphics/fx/beam_weave_fringe.png", "graphics/fx/beam_weave_core.png"),
		LASER("graphics/fx/beam_laser_fringe.png", "graphics/fx/beam_laser_core.png"),
		;

		private String fringePath, corePath;
		private BeamStyle(String fringePath, String corePath){
			this.fringePath = fringePath;
			this.corePath = corePath;
		}
		
		public String getFringePath(){
			return fringePath;
		}
		
		public String getCorePath(){
			return corePath;
		}
	}

}
