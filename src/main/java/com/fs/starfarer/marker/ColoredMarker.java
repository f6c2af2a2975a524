/*
 * Marker drawn as a centered TextRenderer tinted with the color it was built with. Radius reports
 * the renderer's height and size reports its width; restoreColor and resetColor switch the tint
 * between that stored color and white.
 */
package com.fs.starfarer.marker;

import com.fs.graphics.text.TextRenderer;

import java.awt.Color;

public class ColoredMarker implements Marker {
    
    private TextRenderer sprite;
    
    /**
     * Kept so restoreColor can undo resetColor's white tint.
     */
    private Color color;
    private Color highlightColor;
        
    
    public ColoredMarker(String imageFile, String strFont, Color color) {
        sprite = new TextRenderer(imageFile, strFont);
        sprite.setColor(color);
        sprite.setCentered(true);
        
        this.color = color;
    }

    
    public float getRadius() {
        return sprite.getHeight();
    }
    
    public float getSize() {
        return sprite.getWidth();
    }

    
    /**
     * Sets the angle before the location, so the marker is drawn facing the given direction.
     */
    public void place(float x, float y, float direction) {
        sprite.setAngle(direction);
        sprite.setLocation(x, y);
    }

    public void setHighlightColor(Color highlightColor) {
        this.highlightColor = highlightColor;
    }
    
    public void restoreColor() {
        sprite.setColor(color);
    }
    
    public void resetColor() {
        sprite.setColor(Color.white);
    }
}
