/*
 * Marker for a ship, drawn as a ModsDialog icon with border, label and status hidden, at half
 * alpha and a square size. One constructor builds it from a combat FleetUnit and the other from a
 * FleetMember. Both tint it with the owner's color and face it at 0 degrees when the owner matches
 * playerOwner, or 180 otherwise, so the two sides point at each other. The color methods switch
 * between that tint and white.
 */
package com.fs.starfarer.marker;

import com.fs.starfarer.ColorPalette;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.ui.widgets.ModsDialog;

import java.awt.Color;

public class ShipMarker implements Marker {
    
    private float size;
    private ModsDialog indicator;
    
    private Color color;
    
    
    /**
     * Uses the unit's member when present, otherwise its ship, but reads the owner from
     * unit.getShip(), so the ship must be non-null.
     */
    public ShipMarker(CombatFleetManager.FleetUnit unit, float size, int playerOwner) {
        this.size = size;
        if (unit.getMember() != null) {
            indicator = new ModsDialog(unit.getMember());
        } else {
            indicator = new ModsDialog(unit.getShip());
        }    
        indicator.setShowBorder(false);
        indicator.setShowLabel(false);
        indicator.setShowStatus(false);
        indicator.setAlphaMult(0.5f);
        indicator.setSize(size, size);
        
        this.color = Utils.getOwnerColor(unit.getShip().getOwner());
        // allied ships on the player's side get their own color
        if (unit.getShip().getOwner() == 0 && unit.isAlly()) {
            this.color = ColorPalette.allyColor;
        }
        indicator.setColor(color);
        // Facing compares against playerOwner, while the ally override above checks owner 0.
        if (unit.getShip().getOwner() == playerOwner) {
            indicator.setFacing(0);
        } else {
            indicator.setFacing(180);
        }
    }

    
    /**
     * This path has no ally override, so allied members get the plain owner color.
     */
    public ShipMarker(FleetMember member, float size, int playerOwner) {
        this.size = size;
        indicator = new com.fs.starfarer.ui.widgets.ModsDialog(member);
        indicator.setShowBorder(false);
        indicator.setShowLabel(false);
        indicator.setShowStatus(false);
        indicator.setAlphaMult(0.5f);
        indicator.setSize(size, size);
        
        this.color = Utils.getOwnerColor(member.getOwner());
        indicator.setColor(color);
        if (member.getOwner() == playerOwner) {
            indicator.setFacing(0);
        } else {
            indicator.setFacing(180);
        }
    }
    
    public float getRadius() {
        return size;
    }
    
    
    public float getSize() {
        return size;
    }


    public void place(float x, float y, float direction) {
        indicator.place(x, y, direction);
    }
    
    
    public void restoreColor() {
        indicator.setColor(color);
    }
    
    
    public void resetColor() {
        indicator.setColor(Color.white);
    }
}
