/*
 * Moves a camera position toward a target point once per update. setTargetVelocity stores the
 * target scaled by the current zoom (tripled first in precise mode), and update sets that zoom
 * from whether the combat UI shows a tutorial overlay, so a changed zoom only affects targets set
 * afterwards. update moves the position only while the accelerating flag is set. The flag clears
 * when the position is within one step of the target, and it is set again by startAccelerating or
 * by a mouse drag of at least 7 units read from the drag tracker.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.MouseDragTracker;

import org.lwjgl.util.vector.Vector2f;

public class CameraFollower {

    private static final float MAX_DISTANCE = 750f; // distance at which the full speed is reached
    private static final float BOOST_DISTANCE = 350f;
    private static final float MIN_SPEED = 25f;
	
	private Vector2f target = new Vector2f();
    private Vector2f position = new Vector2f();
    /**
     * When false, update returns before touching position, so the camera holds still until
     * something re-arms it.
     */
    private boolean accelerating = true;
    
    private MouseDragTracker velocityTracker = new MouseDragTracker();

    private boolean precise = false;
    private boolean forceBoost = false;
    
    public void setForceBoost(boolean forceBoost) {
		this.forceBoost = forceBoost;
	}

	public boolean isPrecise() {
		return precise;
	}

	public void setPrecise(boolean precise) {
		this.precise = precise;
	}

	public CameraFollower() {
        position.set(0, 0);
        target.set(0, 0);
    }
	private float zoom = 2f;

    /**
     * Sets the target the camera position moves towards, scaled by the zoom
     * (and tripled in precise mode).
     */
    public void setTargetVelocity(float x, float y) {
    	// Example: x = 10 in precise mode becomes 30, then 60 at zoom 2.
    	if (precise) {
    		x *= 3;
    		y *= 3;
    	}
    	
    	float targetX = x * zoom;
    	float targetY = y * zoom;
        target.set(targetX, targetY);
    }

    public Vector2f getTarget() {
		return target;
	}
    public Vector2f getPosition() {
		return position;
	}
    public float getZoom() {
		return zoom;
	}
    
    public void syncTargetToPosition() {
    	// Dividing by zoom cancels the zoom multiplication in setTargetVelocity, so outside
    	// precise mode the target becomes the current position.
    	setTargetVelocity(getX() / zoom, getY() / zoom);
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
    }

    public void startAccelerating() {
        accelerating = true;
    }
	
	public void update(float time) {
		// Zoom is 1 while a tutorial overlay is shown and 2 otherwise, and it is re-evaluated
		// every frame.
		if (CombatEngine.getInstance().getCombatUI().getTutorialOverlay() != null) {
			zoom = 1f;
		} else {
			zoom = 2f;
		}
	
		velocityTracker.update();
		
        Vector2f diff = Vector2f.sub(target, position, new Vector2f());
        float dist = diff.length();
        
        float dragDist = (float) Math.sqrt(velocityTracker.getDeltaX() * velocityTracker.getDeltaX() 
        							+
        							velocityTracker.getDeltaY() * velocityTracker.getDeltaY());
        
        float speed = dragDist / time;
        
        float boost = 0;

        float speedThreshold = (precise ? 7 : 7);
        if (dragDist >= speedThreshold) {
        		accelerating = true;
        } 
        
        if (dist > 300 || forceBoost) {
        	boost = BOOST_DISTANCE;
        }
        
        if (!accelerating) return;
        
        // Speed ramps linearly with distance up to 750 units. At distance 150 with no boost, mod =
        // 0.2 and speed = 0.2 * 325 + 25 = 90; at 375 the boost applies and speed = 0.5 * 675 + 25
        // = 362.5.
        float mod = dist / MAX_DISTANCE;
        if (mod > 1) mod = 1;
        
        speed = (mod * (BOOST_DISTANCE + boost - MIN_SPEED)) + MIN_SPEED;
        
        if (!precise && dist > 500) {
        	speed = speed * 1.25f;
        }
        
        // If this frame's step would reach the target, accelerating is cleared, so later updates
        // stop moving the camera until a drag or startAccelerating re-arms it.
        if (dist <= (speed * time)) {
        	speed = dist / time;
            
        	accelerating = false;
        }
        
        

        
        Utils.normalize(diff);
        diff.scale(speed);
        
        // Each axis of the position is replaced with what Utils.approach returns for the current
        // coordinate, the target coordinate, MIN_SPEED, 1 and the frame time.
        position.x = Utils.approach(position.x, target.x, MIN_SPEED, 1f, time);
        position.y = Utils.approach(position.y, target.y, MIN_SPEED, 1f, time);
	}

	public float getX() {
		return position.x;
	}

	public float getY() {
		return position.y;
	}
}
