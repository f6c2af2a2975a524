/*
 * Panel that shows one WeaponBar for each weapon in the ship's weapon groups 0 to 4, stacked top
 * to bottom. setShip removes the previous bars and rebuilds the list, so calling it again replaces
 * the bars instead of adding to them.
 */
package com.fs.starfarer.weapon.super_;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.ui.Position;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.ui.ChildContainerPanel;

import java.util.ArrayList;
import java.util.List;

public class WeaponBarPanel extends ChildContainerPanel {
    
    private Ship ship;
    private List<WeaponBar> weaponBars = new ArrayList<WeaponBar>();
    
    private static final float SPACING = 2f;
    
    
    /**
     * Leaves ship null and adds no bars until setShip is called.
     */
    public WeaponBarPanel() {
        // do nothing
    }

    
    public WeaponBarPanel(Ship ship) {
        setShip(ship);
    }
    
    
    public Ship getShip() {
        return ship;
    }
    
    
    public void setShip(Ship ship) {
        this.ship = ship;
        
        // Bars take the panel's width at the moment setShip runs, so a later resize does not widen
        // them.
        Position pos = getPosition();
        
        remove(weaponBars.toArray(new GridCellView[weaponBars.size()]));
        weaponBars.clear();
        
        WeaponBar prev = null;
        for (int i = 0; i < 5; i++) {
            // Only group indexes 0 to 4 are read, and missing groups are skipped.
            WeaponGroup group = ship.getWeaponGroup(i);
            if (group == null) continue;
            for (Weapon m : group.getWeapons()) {
                WeaponBar bar = new WeaponBar(i, m);
                weaponBars.add(bar);
                
                add(bar);
                // The first bar sits SPACING in from the top-left, and each later bar is 13 tall
                // and SPACING below the previous one.
                if (prev == null) {
                    bar.setSize(pos.getWidth(), 13f).inTL(SPACING, SPACING);
                } else {
                    bar.setSize(pos.getWidth(), 13f).belowLeft(prev, SPACING);
                }
                prev = bar;
            }
        }
    }
}
