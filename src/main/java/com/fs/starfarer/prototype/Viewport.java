package com.fs.starfarer.prototype;

import org.lwjgl.util.vector.Vector2f;

public class Viewport {
	// where the viewport actually appears on the screen
	// in screen coordinates
	private Vector2f screenOrigin = new Vector2f();
	
	// this represents the width of the world
	// and the height of the world (all in world coordinates)
	private Vector2f worldSize = new Vector2f();
	
	// this is the location of the viewport in world space
	private Vector2f viewPos = new Vector2f();
	
	// this is the size of the screen the viewport is on,
	// hence how many pixels it takes up.
	private Vector2f screenSize = new Vector2f();
	
	// this is the ratio between world size
	// and screen size (ie worldSize / screenSize)
	private Vector2f scale = new Vector2f();
	
	public Viewport(float ox, float oy,
					float sx, float sy,
					float vx, float vy,
					float fx, float fy) {
		screenOrigin.x = ox;
		screenOrigin.y = oy;
		
		worldSize.x = sx;
		worldSize.y = sy;
		
		viewPos.x = vx;
		viewPos.y = vy;
		
		screenSize.x = fx;
		screenSize.y = fy;
		
		// worldSize / screenSize. The main example gives 100/200 = 0.5. A zero screen size gives
		// an infinite scale.
		scale.x = worldSize.x / screenSize.x;
		scale.y = worldSize.y / screenSize.y;
	}
	
	// method for converting world coordinates to
	// screen coordinates.
	// note the rather ugly inversion in the y direction,
	// we really need to do this so that the second coordinates
	// can be relative to the top corner.
	public float worldToScreenX(float xx) {
		xx = (xx - viewPos.x) * scale.x;
		return xx;
	}
	
	public float worldToScreenY(float yy) {	
		// Y is flipped against worldSize.y. In main, worldToScreenY(100) = 100 - 100*0.5 = 50, and
		// X also gives 50.
		yy = worldSize.y - (yy - viewPos.y) * scale.y;
		return yy;
	}
	
	public float screenToWorldX(int xx) {
		// Subtracts screenOrigin, which worldToScreenX does not add. In main, screenToWorldX(100)
		// = 100/0.5 = 200.
		return (xx - screenOrigin.x) * 1.0f / scale.x + viewPos.x;
	}
	
	public float screenToWorldY(int yy) {	
		// In main: 200 - 100/0.5 + 0 = 0.
		return screenSize.y - (yy - screenOrigin.y) * 1.0f / scale.y + viewPos.y;
	}	
	
	public float scaleLengthX(float length) {
		return length * scale.x;
	}
	
	public float scaleLengthY(float length) {
		return length * scale.y;
	}
	
	
	// this basically transforms a location
	// in the game so that it will appear centred
	// on the screen
	public void setViewCenter(float x, float y) {
		// Offsets by half of screenSize, not worldSize.
		viewPos.x = x - screenSize.x / 2;
		viewPos.y = y - screenSize.y / 2;
	}
	
	// checks if a circle is visible,
	// this assumes that the circle is centred
	// at (x,y)
	public boolean isCircleVisible(float x, float y,
								   float radius) {
		// Bounding-box test against viewPos..viewPos+screenSize, so a circle near a corner can
		// count as visible without reaching it.
		if (x + radius < viewPos.x) return false;
		if (x - radius > viewPos.x + screenSize.x) return false;
		if (y + radius < viewPos.y) return false;
		if (y - radius > viewPos.y + screenSize.y) return false;
		return true;
	}
	
	public static void main(String [] argv) {
		Viewport vp = new Viewport(0,0,100,100,0,0,200,200);
		System.out.println(vp.worldToScreenX(100));
		System.out.println(vp.worldToScreenY(100));
		System.out.println(vp.screenToWorldX(100));
		System.out.println(vp.screenToWorldY(100));
	}
}
