/*
 * Marker for a battle objective, drawn as a MainPanel sized size by size and tinted with the
 * owner's color. getRadius and getSize both return the same size, and the color methods switch
 * between the owner color and white.
 */
package com.fs.starfarer.marker;

import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

public class ObjectiveMarker implements Marker {
    
    private float size;
    private com.fs.starfarer.ui.widgets.MainPanel marker;
    
    /**
     * Owner color captured at construction; a later change of owner does not update it.
     */
    private Color color;
    
    
    public ObjectiveMarker(BattleObjective objective, float size) {
        this.size = size;
        this.marker = new com.fs.starfarer.ui.widgets.MainPanel(objective);
        this.marker.setSize(size, size);
        
        this.color = Utils.getOwnerColor(objective.getOwner());
        this.marker.setColor(color);
    }
    
    
    public float getRadius() {
        return size;
    }
    
    
    public float getSize() {
        return size;
    }


    public void place(float x, float y, float direction) {
        marker.place(x, y, direction);
    }
    
    
    public void restoreColor() {
        marker.setColor(color);
    }
    
    
    public void resetColor() {
        marker.setColor(Color.white);
    }
}
