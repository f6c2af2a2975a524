/*
 * Standalone LWJGL check that opens a 1024×768 window and redraws a single white quad with
 * client-side color and vertex arrays until the window is closed or Escape is pressed. Each frame
 * sets a pixel-unit orthographic projection and draws. It then pops both matrix stacks so
 * transforms do not build up across frames.
 */
package com.fs.starfarer.prototype.vertexarray;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;

public class VertexArrayTest {

	public static void main(String[] args) throws LWJGLException {
		// If no matching mode can be set, this prints the exception and returns false; main
		// carries on either way.
		configureDisplayMode();
		Display.setTitle("Vertex Array Test");
		Display.setFullscreen(false);
		Display.setVSyncEnabled(false);
		Display.create(new PixelFormat(32, 0, 24, 8, 0));
		Mouse.setGrabbed(false);
		
		
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		GL11.glDisable(GL11.GL_LIGHTING);
		
		GL11.glMatrixMode(GL11.GL_PROJECTION); 
		GL11.glLoadIdentity();
		
		

		while (true) {
			
			
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
			GL11.glMatrixMode(GL11.GL_MODELVIEW); 
			GL11.glLoadIdentity();
			
			GL11.glMatrixMode(GL11.GL_PROJECTION); 
			GL11.glPushMatrix();
			GL11.glLoadIdentity();
			// Maps 0..1024 by 0..768 onto the window, so the coordinates in drawQuad are pixels
			// from the bottom-left.
			GL11.glOrtho(0.0, 1024, 
					  0.0, 768, 
					 -1.0, 1.0); 

			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glPushMatrix();
			 
			GL11.glLoadIdentity(); //zero out the transformation of the modelview
			// Shifts by a hundredth of a pixel.
			GL11.glTranslatef(0.01f, 0.01f, 0); //Translate slightly on the x,y axis

			drawQuad();
				
			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glPopMatrix();

			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glPopMatrix();
			
			if (Display.isCloseRequested() || Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)) break;
			Display.update();
			try {
				// With vsync off, this 3 ms sleep is the only pause between frames.
				Thread.sleep(3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
private static void drawQuad() {

	FloatBuffer vertices = BufferUtils.createFloatBuffer(8);
	FloatBuffer colors = BufferUtils.createFloatBuffer(4*4);
	
	float alpha = 1;
	
	float L = 200;
	float S = 10;
	float A = 200;

	// The corners are (10,10), (10,200), (200,200) and (200,10), giving a 190-pixel white square
	// that is opaque because alpha is 1.
	float[] vs = new float[] {
			S, S,
			S, A,
			L, A,
			L, S,
	};
	float[] cs = new float[] {
			1, 1, 1, alpha,
			1, 1, 1, alpha,
			1, 1, 1, alpha,
			1, 1, 1, alpha,
	};
	
	vertices.put(vs);
	colors.put(cs);
	
	int num = 4;
	
	vertices.flip();
	colors.flip();
	
	GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
	GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
	
	GL11.glColorPointer(4, 0, colors);
	GL11.glVertexPointer(2, 0, vertices);
	
	GL11.glDrawArrays(GL11.GL_QUADS, 0, num);
	
	// Disabling both arrays after the draw leaves no client array enabled for later drawing code.
	GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
	GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
}
	
	private static boolean configureDisplayMode() {
		try {
			DisplayMode[] modes = org.lwjgl.util.Display.getAvailableDisplayModes(1024, 768, -1, -1, -1, -1, 60, 60);
			String[] propsToMatch = new String[] {
					"width=1024", "height=768", "freq=60", "bpp=" + Display.getDisplayMode().getBitsPerPixel()
			};
			org.lwjgl.util.Display.setDisplayMode(modes, propsToMatch);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
