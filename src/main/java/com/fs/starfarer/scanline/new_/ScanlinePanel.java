/*
 * Draws a scanline texture through a non-additive GlowPanel with a color for each corner, in the
 * order top-left, top-right, bottom-right, bottom-left. The left, right and top variants make a
 * single corner opaque black, and renderAround makes all four opaque. Each draw makes a second
 * pass one unit lower with lighter colors.
 */
package com.fs.starfarer.scanline.new_;

import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.fluxbar.GlowPanel;
import com.fs.starfarer.ui.Position;

import java.awt.Color;

public class ScanlinePanel {
    
    /**
     * clearColor and transparentColor hold equal values but are separate objects; mapColor relies
     * on that identity.
     */
    private Color opaqueColor = new Color(0, 0, 0, 255);
    private Color clearColor = new Color(0, 0, 0, 0);
    private Color semiColor = new Color(0, 0, 0, 200);
    private Color transparentColor = new Color(0, 0, 0, 0);
    
    private GlowPanel scanline;
    
    public ScanlinePanel() {
        scanline = new GlowPanel(StarfarerSettings.getSprite("ui", "scanline11"), 0, 0);
        scanline.setAdditiveBlend(false);
    }
    
    public void renderLeft(float x, float y, float width, float height, float underglow) {
        drawScanline(clearColor, clearColor, opaqueColor, clearColor, underglow, x, y, 
                width, height);
    }
    
    public void renderRight(float x, float y, float width, float height, float underglow) {
        drawScanline(opaqueColor, clearColor, clearColor, clearColor, underglow, x, y, 
                width, height);
    }
    
    public void renderTop(float x, float y, float width, float height, float underglow) {
        drawScanline(clearColor, opaqueColor, clearColor, clearColor, underglow, x, y, 
                width, height);
    }
    
    public void renderAround(Position p, float underglow) {
        float x = p.getX();
        float y = p.getY();
        float width = p.getWidth();
        float height = p.getHeight();
        
        drawScanline(opaqueColor, opaqueColor, opaqueColor, opaqueColor, underglow, x, y, 
                width, height);
    }
    
    private void drawScanline(Color tl, Color tr, Color br, Color bl, float underglow, float x, float y, float width, float height) {
        // First pass with the caller's corner colors.
        scanline.render(tl, tr, br, bl, underglow, x, y, width, height);
        
        tl = mapColor(tl);
        tr = mapColor(tr);
        br = mapColor(br);
        bl = mapColor(bl);
        
        // Second pass offset by -1 in y: clear corners stay clear and every other corner becomes
        // black at alpha 200.
        scanline.render(tl, tr, br, bl, underglow, x, y - 1, width, height);
    }
    
    private Color mapColor(Color original) {
        // Compares by reference, so only the clearColor instance maps to transparent; an equal
        // Color from elsewhere would map to semiColor.
        if (original == clearColor) {
            return transparentColor;
        }
        
        return semiColor;
    }
}
