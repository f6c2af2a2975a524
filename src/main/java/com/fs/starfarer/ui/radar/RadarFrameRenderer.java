/*
 * Draws a dark border inside a rectangle from gradient quads drawn by one GlowPanel, set up from a
 * settings sprite with additive blending off. Each quad is drawn twice, the second time one unit
 * lower using shadow colors. toShadowColor tells colors apart by reference, not by value.
 */
package com.fs.starfarer.ui.radar;

import com.fs.starfarer.fluxbar.GlowPanel;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;

public class RadarFrameRenderer {
   private GlowPanel panel = new GlowPanel(StarfarerSettings.getSpriteName("ui", "scanline11"), 0.0F, 0.0F);
   private Color opaque = new Color(0, 0, 0, 255);
   private Color clear = new Color(0, 0, 0, 0);
   private Color shadow = new Color(0, 0, 0, 200);
   private Color clearAlt = new Color(0, 0, 0, 0);

   public RadarFrameRenderer() {
      this.panel.setAdditive(false);
   }

   // Draws a 20px gradient border around the rectangle: four corners and four edges.
   public void drawFrame(float x, float y, float width, float height, float alphaMult) {
      float border = 20.0F;
      // Corners pass three opaque colors and one clear one, and edges pass two of each; the clear
      // vertices make the border fade out. A rectangle narrower or shorter than 40 gives the edge
      // quads a negative extent.
      this.drawQuad(this.opaque, this.opaque, this.opaque, this.clear, alphaMult, x, y + height - border, border, border);
      this.drawQuad(this.opaque, this.opaque, this.clear, this.clear, alphaMult, x + border, y + height - border, width - border * 2.0F, border);
      this.drawQuad(this.opaque, this.opaque, this.clear, this.opaque, alphaMult, x + width - border, y + height - border, border, border);
      this.drawQuad(this.clear, this.opaque, this.clear, this.opaque, alphaMult, x + width - border, y + border, border, height - border * 2.0F);
      this.drawQuad(this.opaque, this.clear, this.opaque, this.opaque, alphaMult, x, y, border, border);
      this.drawQuad(this.clear, this.clear, this.opaque, this.opaque, alphaMult, x + border, y, width - border * 2.0F, border);
      this.drawQuad(this.clear, this.opaque, this.opaque, this.opaque, alphaMult, x + width - border, y, border, border);
      this.drawQuad(this.opaque, this.clear, this.opaque, this.clear, alphaMult, x, y + border, border, height - border * 2.0F);
   }

   // Draws the quad, then a shadow copy one pixel lower.
   private void drawQuad(Color color1, Color color2, Color color3, Color color4, float alphaMult, float x, float y, float width, float height) {
      this.panel.drawGradientQuad(color1, color2, color3, color4, alphaMult, x, y, width, height);
      // Every vertex color except the clear instance becomes the alpha-200 shadow, so the copy is
      // a slightly lighter dark band offset downward.
      color1 = this.toShadowColor(color1);
      color2 = this.toShadowColor(color2);
      color3 = this.toShadowColor(color3);
      color4 = this.toShadowColor(color4);
      this.panel.drawGradientQuad(color1, color2, color3, color4, alphaMult, x, y - 1.0F, width, height);
   }

   private Color toShadowColor(Color color) {
      // Uses reference comparison: only this.clear maps to clearAlt. Any other instance becomes
      // shadow, even one equal to transparent black, such as new Color(0,0,0,0).
      return color != this.clear ? this.shadow : this.clearAlt;
   }
}
