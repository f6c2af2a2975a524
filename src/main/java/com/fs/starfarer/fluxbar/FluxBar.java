/*
 * Draws a flux meter as a textured quad whose length grows with a 0–1 progress value and whose
 * tint shifts from green through yellow to red as it fills. render stores the progress, picks the
 * colour and draws the filled part. When a ship has been set through setShip, render then redraws
 * the same quad additively while the ship is EMPed and draws a thin white marker at the ship's
 * min-to-max flux ratio. renderLabel only sets colour, text and position on the optional text
 * renderer.
 */
package com.fs.starfarer.fluxbar;

import com.fs.graphics.text.TextRenderer;
import com.fs.graphics.text.Texture;
import com.fs.graphics.text.Textures;
import com.fs.graphics.Sprite;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.combat.entities.Ship;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * Bar for use in flux indicators in-game. Simple indicator showing the
 * progress of a value (between 0 and 1) as well as a min flux line and an
 * EMP overlay.
 */
public class FluxBar {
    /**
     * Bar texture; its max U and V are scaled by progress so the image is cropped rather than
     * stretched as the bar shrinks.
     */
    private Sprite texture;
    private float length;
    private float thickness;
    /**
     * HORIZONTAL grows the bar along x; any other value grows it along y.
     */
    private BarLabel.Orientation orientation;

    /**
     * Created only when the constructor receives a non-null label; renderLabel needs it, so call
     * renderLabel only on bars built with a label.
     */
    private TextRenderer label;
    private float progress;
    private Color baseColor;
    /**
     * Recomputed on every render call; holds the tint of the most recent draw.
     */
    private Color currentColor = new Color(255, 255, 255, 255);

    private Ship ship;
    
    public FluxBar(String texturePath, String label, Color baseColor, float thickness, float length, BarLabel.Orientation orientation) {
        
        this.texture = new Sprite(TextureLoader.load(texturePath));
        
        this.length = length;
        this.thickness = thickness;
        this.orientation =  orientation;
        
        this.baseColor = baseColor;
        
        // Load font rendering if needed
        if (label != null) {
            Texture labelTexture = Textures.load(label);
            this.label = new TextRenderer(labelTexture);
        }
    }
    
    public void setShip(Ship ship){
        this.ship = ship;
    }
    
    /**
     * Updates the percentage label next to the bar from the given progress.
     */
    public void renderLabel(float progress, float x, float y, float alpha){
        // Rounds to a whole percent, then pads to width 4 with the space flag, so 0.256 becomes 26
        // and shows as "  26%", and 1.0 shows as " 100%".
        int percent = Math.round(progress * 100);
        String value = "% 4d";
        value = String.format(value, percent) + "%";
        
        // Keeps the base colour's RGB and scales the fade factor to a 0–255 alpha.
        label.setColor(ColorUtil.withAlpha(baseColor, (int)(255*alpha)));
        label.setText(value);
        label.setPosition(x, y);
    }
    
    /**
     * Renders the bar itself.
     * 
     * @param progress  The amount of progress to display, between 0 and 1
     */
    public void render(float progress, float x, float y, float alpha) {
        this.progress = progress;
        
        GL11.glEnable(GL11.GL_TEXTURE_2D);          
        texture.bind();  
        
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // The colour ramp takes the remaining capacity, so a full bar passes 0 and comes out red.
        currentColor = colorForLevel(1 - this.progress);
        
        // Byte casts wrap values above 127 to negatives, which glColor4ub reads back as the
        // intended unsigned 0–255.
        GL11.glColor4ub((byte)currentColor.getRed(), (byte)currentColor.getGreen(), (byte)currentColor.getBlue(), (byte) (currentColor.getAlpha()*alpha));              
     
        // Vertical defaults: fixed thickness across x, height proportional to progress, and the V
        // coordinate cut by the same fraction. Example: length 200 and progress 0.5 give a
        // 100-pixel bar showing the lower half of the texture.
        float maxx = x+thickness;
        float maxy = y+length*this.progress;
        
        float texx = texture.getMaxU();
        float texy = this.progress*texture.getMaxV();            
                
        // Horizontal swaps the axes, so the length and the U coordinate scale with progress
        // instead.
        if (orientation == BarLabel.Orientation.HORIZONTAL){
            maxx = x+length*this.progress;
            maxy = y+thickness;                  
            
            texx = this.progress*texture.getMaxU();
            texy = texture.getMaxV();          
        } 
        
        //draw.
        GL11.glBegin(GL11.GL_QUAD_STRIP);
            // Two bottom vertices then two top vertices form a single quad covering x..maxx by
            // y..maxy.
            GL11.glTexCoord2f(0,0);
            GL11.glVertex2f(x, y);
            GL11.glTexCoord2f(texx,0);
            GL11.glVertex2f(maxx, y);
            GL11.glTexCoord2f(0, texy);
            GL11.glVertex2f(x, maxy);
            GL11.glTexCoord2f(texx, texy);
            GL11.glVertex2f(maxx,maxy);
        GL11.glEnd();

        // No EMP overlay or flux marker is drawn until setShip has been called with a non-null
        // ship.
        if (this.ship != null){ //render other stuff like min flux and EMP indicators.            
            if (ship.isEMPed()){  
                // The decal level scales the overlay strength, so the flash fades along with it.
                float empLevel = ship.getEmpDecal().getLevel();
                
                // EMP overlay is drawn using an additive blend mode
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

                // Additive white over the bar already drawn brightens it; at EMP level 1 and alpha
                // 1 the overlay alpha is 255*0.25, about 63.
                currentColor = Color.white;                  
                GL11.glColor4ub((byte)currentColor.getRed(), (byte)currentColor.getGreen(), (byte)currentColor.getBlue(), 
                                (byte) (currentColor.getAlpha()*alpha*.25f*empLevel));    // ~25% opacity          

                //draw again.
                GL11.glBegin(GL11.GL_QUAD_STRIP);
                    GL11.glTexCoord2f(0,0);
                    GL11.glVertex2f(x, y);
                    GL11.glTexCoord2f(texx,0);
                    GL11.glVertex2f(maxx, y);
                    GL11.glTexCoord2f(0, texy);
                    GL11.glVertex2f(x, maxy);
                    GL11.glTexCoord2f(texx, texy);
                    GL11.glVertex2f(maxx,maxy);
                GL11.glEnd();
            }
            
            // Drawn last so the marker sits on top; it disables texturing, and render re-enables
            // it at its start so the next bar still draws textured.
            renderFluxLine(x, y, alpha);
        }
    }
    
    private void renderFluxLine(float x, float y, float alpha){
        // The line's end sits at the min/max flux fraction along the bar. For example,
        // 2000/10000 with length 200 puts a vertical bar's line from y+37 to y+40.
        float top = ship.getMinFlux() / ship.getMaxFlux();
        float maxx = x + thickness;
        float maxy = y + length * top;
        
        // The line is a flat colour, so texturing is turned off, and blending is reset from the
        // additive mode the EMP overlay may have left.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        Color lineColor = Color.white;     
        
        GL11.glColor4ub((byte)lineColor.getRed(), (byte)lineColor.getGreen(), (byte)lineColor.getBlue(), 
                        (byte) (lineColor.getAlpha()*alpha));         
        
        GL11.glBegin(GL11.GL_QUAD_STRIP);
        // Both branches draw a 3-pixel strip whose far edge lies at the min flux fraction; the
        // horizontal branch computes that position inline, while the vertical one uses maxx and
        // maxy.
        if (orientation == BarLabel.Orientation.HORIZONTAL) {
            // along x for a horizontal bar
            GL11.glVertex2f(x + length * top - 3, y);
            GL11.glVertex2f(x + length * top - 3, y + thickness);
            GL11.glVertex2f(x + length * top, y);
            GL11.glVertex2f(x + length * top, y + thickness);
        } else {
            GL11.glVertex2f(x, maxy - 3);
            GL11.glVertex2f(maxx, maxy - 3);
            GL11.glVertex2f(x, maxy);
            GL11.glVertex2f(maxx, maxy);                      
        }
        GL11.glEnd();        
    }
    
    /**
     * Level 1 gives pure green, 0.5 yellow and 0 red. For level 0.75 (progress 0.25), red is
     * 255*0.25*2 = 127 and green is 255; below 0.5 red stays at 255 while green falls toward 0.
     */
    private Color colorForLevel(float level){    
        if (level>=.5f){
              return new Color((int)(255*(1-level)*2f),255,0);
        } else {
              return new Color(255,(int)(255*level*2f),0);
         }
    }
}
