package com.fs.starfarer.marker;

/**
 * Interface for markers that can be placed and recolored.
 */
public interface Marker {
    
    /** 
     * Get the size of the marker.
     *
     * @return The marker size.
     */
    public float getSize();
    
    /**
     * Get the radius of the marker.
     *
     * @return The marker radius.
     */
    public float getRadius();
    
    /**
     * Place the marker at the specified location.
     *
     * @param x The x-location of this marker.
     * @param y The y-location of this marker.
     * @param facing The direction that this marker is facing.
     */
    public void place(float x, float y, float facing);
    
    /**
     * Show this marker using its own color.
     */
    public void restoreColor();
        
    /**
     * Change the color of this marker to white.
     */
    public void resetColor();
}
