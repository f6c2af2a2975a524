/*
 * Draws one radar icon from a sprite, either once at a point or, after setRings, as one copy per
 * (x,y) offset pair. Each copy gets a second, masked pass through a SpotlightGrid, and renderPulse
 * can add a glow of enlarged additive copies. Every render pass sets the sprite's color, alpha and
 * size itself, because all passes share the same sprite. Width and height stay 0 until setSize is
 * called, so a blip needs setSize before it draws at a visible size.
 */
package com.fs.starfarer.ui.radar;

import com.fs.graphics.Sprite;
import com.fs.profiler.Profiler;
import com.fs.starfarer.RadarColors;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.renderers.SpotlightGrid;

import java.awt.Color;

public class RadarBlip {
   private Sprite sprite;
   private boolean multiRing = false;
   private int activeRingCount;
   private float ringSpacing;
   private float[] ringOffsets;
   private float aspectRatio;
   private float scale = 1.0F;
   private SpotlightGrid iconRenderer;
   private Color color;
   private Color glowColor;
   private float pulseScale;
   private float pulseSpacing;
   private float width;
   private float height;

   public RadarBlip(Sprite sprite) {
      this.color = RadarColors.DEFAULT_COLOR;
      this.glowColor = RadarColors.DEFAULT_COLOR;
      this.pulseScale = 1.1F;
      this.pulseSpacing = 0.1F;
      this.sprite = sprite.clone();
      this.iconRenderer = new SpotlightGrid();
      // The aspect ratio is taken once here and used by every later setSize.
      this.aspectRatio = sprite.getWidth() / sprite.getHeight();
   }

   public void render(float x, float y, float alphaMult) {
      this.renderIcons(x, y, alphaMult, null, null);
   }

   private void renderIcons(float x, float y, float alphaMult, Ship ship, FighterWing wing) {
      this.sprite.setColor(this.color);
      if (this.multiRing) {
         // Offsets are multiplied by the ring spacing and the current scale: an offset of 1.0 with
         // spacing 16.875 at scale 1 places a copy 16.875 units from (x,y).
         float offsetScale = this.ringSpacing * this.scale;
         int count = this.ringOffsets.length / 2;

         for(int i = 0; i < count; ++i) {
            // Icons past the active count are drawn dimmer.
            boolean active = i < this.activeRingCount;
            float brightness = 1.0F;
            if (active) {
               // Active copies are drawn at 0.4 of alphaMult, inactive ones at 0.2 and at half
               // brightness in the masked pass.
               this.sprite.setAlphaMult(0.4F * alphaMult);
            } else {
               this.sprite.setAlphaMult(0.2F * alphaMult);
               brightness = 0.5F;
            }

            this.sprite.renderAtCenter(x + this.ringOffsets[i * 2] * offsetScale, y + this.ringOffsets[i * 2 + 1] * offsetScale);
            Profiler.begin("ISR");
            this.iconRenderer.renderMasked(this.sprite, x + this.ringOffsets[i * 2] * offsetScale, y + this.ringOffsets[i * 2 + 1] * offsetScale, alphaMult * brightness, active);
            Profiler.end();
         }
      } else {
         this.sprite.setAlphaMult(0.4F * alphaMult);
         // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, which is ordinary alpha
         // blending.
         this.sprite.setBlendFunc(770, 771);
         this.sprite.renderAtCenter(x, y);
         Profiler.begin("ISR");
         this.iconRenderer.renderMasked(this.sprite, x, y, alphaMult, true);
         Profiler.end();
      }

   }

   public void renderPulse(float x, float y, float glow, float alphaMult) {
      this.sprite.setColor(this.glowColor);
      float offsetScale;
      int i;
      if (this.multiRing) {
         offsetScale = this.height / 2.0F * this.scale;
         if (glow > 0.0F) {
            for(i = 0; i < this.ringOffsets.length / 2; ++i) {
               this.renderGlowRings(x + this.ringOffsets[i * 2] * offsetScale, y + this.ringOffsets[i * 2 + 1] * offsetScale, glow, alphaMult);
            }
         }
      } else if (glow > 0.0F) {
         this.renderGlowRings(x, y, glow, alphaMult);
      }

   }

   private void renderGlowRings(float x, float y, float glow, float alphaMult) {
      // 770 and 1 are GL_SRC_ALPHA and GL_ONE, which makes every ring add light.
      this.sprite.setBlendFunc(770, 1);
      float spriteWidth = this.sprite.getWidth();
      float spriteHeight = this.sprite.getHeight();

      // Five additive copies, each larger and fainter than the last.
      for(float ring = 0.0F; ring < 5.0F; ++ring) {
         // Ring 0 gets 0.20 * glow at scale pulseScale, and each later ring loses 0.05; with the
         // default pulse the scales run 1.1 to 1.5, and ring 4 has alpha 0.
         float ringAlpha = (0.25F - 0.05F * (ring + 1.0F)) * glow;
         float ringScale = this.pulseScale + ring * this.pulseSpacing;
         this.sprite.setAlphaMult(ringAlpha * alphaMult);
         this.sprite.setSize(spriteWidth * ringScale, spriteHeight * ringScale);
         this.sprite.renderAtCenter(x, y);
      }

      // Restores the base size so the next icon pass is not left at the largest ring's size.
      this.sprite.setSize(spriteWidth, spriteHeight);
   }

   public void setSize(float width, float height) {
      // Fits the sprite inside the box while keeping its aspect ratio. With an aspect of 2 in a
      // 30x30 box, 60 > 30, so the size becomes 30x15; with an aspect of 0.5 it becomes 15x30.
      float scaledWidth = height * this.aspectRatio;
      if (scaledWidth > width) {
         height = width / this.aspectRatio;
      } else {
         width = scaledWidth;
      }

      this.width = width;
      this.height = height;
      // Reapplies the current scale so the sprite and the SpotlightGrid match the new base size.
      this.setScale(this.scale);
   }

   public void setScale(float scale) {
      this.scale = scale;
      this.sprite.setSize(this.width * scale, this.height * scale);
      this.iconRenderer.fitToSprite(this.sprite, scale);
   }

   /**
    * Once set, the blip stays in multi-copy mode. activeRingCount starts at 0, so every copy draws
    * dim until setActiveRingCount is called.
    */
   public void setRings(float[] ringOffsets, float ringSpacing) {
      this.ringOffsets = ringOffsets;
      this.ringSpacing = ringSpacing;
      this.multiRing = true;
   }

   public void setActiveRingCount(int activeRingCount) {
      this.activeRingCount = activeRingCount;
   }

   public void setPulse(float pulseScale, float pulseSpacing) {
      this.pulseScale = pulseScale;
      this.pulseSpacing = pulseSpacing;
   }

   public void setColor(Color color) {
      this.color = color;
   }

   public void setGlowColor(Color glowColor) {
      this.glowColor = glowColor;
   }

   public void setAngle(float angle) {
      this.sprite.setAngle(angle);
   }
}
