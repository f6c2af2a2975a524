/*
 * Draws a tinted static-noise texture over a rectangle and fades it in and out. Callers call
 * advance every frame to step both the noise source and the fader, then render to draw. render
 * does nothing when the enableUIStaticNoise setting is off or the computed alpha is not positive.
 * The drawn alpha is the fader brightness, raised and lowered by the noise level, times the
 * caller's alphaMult and the tint's own alpha.
 */
package com.fs.starfarer.fluxbar;

import com.fs.graphics.Texture;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.renderers.damage.NoiseSource;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;

import static org.lwjgl.opengl.GL11.*;

public class StaticNoiseOverlay {
   private Texture texture;
   private float width;
   private float height;
   private Color tint = new Color(255, 255, 255, 255);
   private NoiseSource noiseSource;
   private Fader fader;
   private Color background;

   public StaticNoiseOverlay(Texture texture, float width, float height) {
      this.background = Color.black;
      this.texture = texture;
      this.width = width;
      this.height = height;
      this.noiseSource = new NoiseSource();
      this.fader = new Fader(0.0F, 1.0F, 1.0F);
      this.fader.setBounceDown(true);
   }

   public Fader getFader() {
      return this.fader;
   }

   /**
    * The noise level moves the result between half and all of the fader brightness: with the fader
    * at 1.0, a level of 0 gives 0.5 and a level of 1 gives 1.0; with the fader at 0, the result is
    * always 0.
    */
   public float getNoiseBrightness() {
      return (0.5F + 0.5F * this.noiseSource.getLevel()) * this.fader.getBrightness();
   }

   public float getBrightness() {
      return this.fader.getBrightness();
   }

   /**
    * Sets only the fade-in duration and then starts the fade, so any fade-out duration set earlier
    * is kept.
    */
   public void fadeIn(float duration) {
      this.fader.setDurationIn(duration);
      this.fader.fadeIn();
   }

   public void fadeOut(float duration) {
      this.fader.setDurationOut(duration);
      this.fader.fadeOut();
   }

   /**
    * Sets both directions at once; a later fadeOut(float) call replaces the out duration again.
    */
   public void fadeInWithDuration(float durationIn, float durationOut) {
      this.fader.setDuration(durationIn, durationOut);
      this.fader.fadeIn();
   }

   /**
    * Exact float comparison, so this is true only once the fader has reached exactly 1.0, not
    * while it is still fading in.
    */
   public boolean isFullyBright() {
      if (this.fader.getBrightness() == 1.0F) {
         return true;
      }

      return false;
   }

   /**
    * The tint's alpha is multiplied by the per-frame alpha in drawQuad, so a tint alpha below 255
    * lowers the overlay's peak opacity.
    */
   public void setTint(Color tint) {
      this.tint = tint;
   }

   /**
    * Both parts use the same time step; if this is skipped, the noise level stops changing and
    * fades do not progress.
    */
   public void advance(float amount) {
      this.noiseSource.advance(amount);
      this.fader.advance(amount);
   }

   /**
    * Takes effect on the next render, both for the quad's extent and for how much of the texture
    * it spans.
    */
   public void setSize(float width, float height) {
      this.width = width;
      this.height = height;
   }

   public void render(float x, float y, float alphaMult) {
      if (!StarfarerSettings.getBoolean("enableUIStaticNoise")) {
         return;
      } else {
         // With a noise brightness of 0.8 and an alphaMult of 0.5, the quad is drawn at alpha 0.4.
         float alpha = this.getNoiseBrightness() * alphaMult;
         if (alpha > 0.0F) {
            this.fader.getBrightness();
            // Random texture offset so the noise pattern changes every frame.
            this.drawQuad(this.texture, alpha, x, y, (float)Math.random(), (float)Math.random(), 1.0F * this.width / this.texture.getImageWidth(), 1.0F * this.height / this.texture.getImageHeight());
         }
      }
   }

   /**
    * Vertices run from (0,0) to (width,height) after translating to (x,y), and push/pop leaves the
    * caller's matrix unchanged. u and v pick the texture start, and uSpan and vSpan are the
    * overlay size over the image size.
    */
   private void drawQuad(Texture tex, float alpha, float x, float y, float u, float v, float uSpan, float vSpan) {
      tex.bind();
      float texWidth = tex.getTextureWidth();
      float texHeight = tex.getTextureHeight();
      glPushMatrix();
      glTranslatef(x, y, 0.0F);
      glEnable(GL_TEXTURE_2D);
      glEnable(GL_BLEND);
      glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
      // This second call replaces the first, so the quad is blended additively (source alpha, one)
      // and brightens whatever is under it.
      glBlendFunc(GL_SRC_ALPHA, GL_ONE);
      // The alpha byte is truncated: a tint alpha of 255 and an alpha of 0.5 give 127.
      glColor4ub((byte)this.tint.getRed(), (byte)this.tint.getGreen(), (byte)this.tint.getBlue(), (byte)((int)((float)this.tint.getAlpha() * alpha)));
      // Small inset keeps sampling away from the texture edges.
      float inset = 0.001F;
      glBegin(GL_QUADS);
      glTexCoord2f(u * texWidth + inset, v * texHeight + inset);
      glVertex2f(0.0F, 0.0F);
      glTexCoord2f(u * texWidth + inset, (v + vSpan) * texHeight - inset);
      glVertex2f(0.0F, this.height);
      glTexCoord2f((u + uSpan) * texWidth - inset, (v + vSpan) * texHeight - inset);
      glVertex2f(this.width, this.height);
      glTexCoord2f((u + uSpan) * texWidth - inset, v * texHeight + inset);
      glVertex2f(this.width, 0.0F);
      glEnd();
      glDisable(GL_BLEND);
      glPopMatrix();
   }
}
