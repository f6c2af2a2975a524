/*
 * Draws a rectangle rotated about its center, with a separate color at each corner. In immediate
 * mode each draw sends the four vertices directly. Otherwise a display list of a unit quad is
 * compiled and scaled to the requested size. The dirty flag links the two paths: color setters set
 * it on a change and try to recompile, and drawQuad recompiles while it is still set.
 */
package com.fs.starfarer.prototype;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import com.fs.graphics.util.ColorUtil;
import org.apache.log4j.Logger;
import org.lwjgl.opengl.GL11;

public class GradientQuad {

	private Color color = new Color(0xff,0xff,0xff);;
    private float rotation = 0;
    
    private Color colorBL = new Color(0xff,0xff,0xff);
    private Color colorBR = new Color(0xff,0xff,0xff);
    private Color colorTL = new Color(0xff,0xff,0xff);
    private Color colorTR = new Color(0xff,0xff,0xff);
    
    
    /**
     * Shared by all instances; while it is true, compileDisplayList returns at once and no display
     * list is made.
     */
    public static boolean immediateMode = true;
    
    private static final Logger log = Logger.getLogger(GradientQuad.class); 
	
    /**
     * -1 until the first compile, then the name of the list holding the unit quad.
     */
    private int displayList = -1;
    private boolean dirty = true;
    
    public GradientQuad() {
    
        compileDisplayList();
    }

    /**
     * Center (50,50) with size 20×10 draws from (40,45).
     */
    public void drawCentered(float xCenter, float yCenter, float width, float height) {
        drawQuad(xCenter - width/2, yCenter - height/2, width, height);
    }
     
    public void drawQuad(float x, float y, float width, float height) {
    	GL11.glPushMatrix();
    	
		// Moving to the center before rotating and back afterward spins the quad about its center.
		// Rotating around -z turns positive angles clockwise when y points up.
		GL11.glTranslatef(x, y, 0);
		GL11.glTranslatef(width/2f, height/2f, 0);
		GL11.glRotatef(rotation, 0, 0, -1);
		GL11.glTranslatef(-width/2f, -height/2f, 0);
		
		if (!immediateMode) {
    		if (dirty) compileDisplayList();
			// The list holds a 1×1 quad, so scaling by width and height gives the requested size.
			GL11.glScalef(width, height, 1f);
    		GL11.glCallList(displayList);
    	} else {
    		GL11.glDisable(GL11.GL_TEXTURE_2D);
    		GL11.glBegin(GL11.GL_QUADS); 
    		ColorUtil.setColor(colorBL); 
    		GL11.glVertex2f(0, 0);
    		
    		ColorUtil.setColor(colorTL); 
    		GL11.glVertex2f(0, height);
    		
    		ColorUtil.setColor(colorTR); 
    		GL11.glVertex2f(width, height);
    		
    		ColorUtil.setColor(colorBR); 
    		GL11.glVertex2f(width, 0);
    		GL11.glEnd();
    	}
		
		GL11.glPopMatrix();
    }
    
    public void drawVertexArray(float x, float y, float width, float height) {
    	GL11.glPushMatrix();
    	
    	ColorUtil.setColor(color);
    	
		GL11.glTranslatef(x, y, 0);
		GL11.glTranslated(width/2f, height/2f, 0);
		GL11.glRotatef(rotation, 0, 0, -1);
		GL11.glTranslated(-width/2f, -height/2f, 0);
		
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		    	
    	// Four vertices of two floats at four bytes each, 32 bytes, in native byte order as OpenGL
    	// reads it.
    	FloatBuffer buf = ByteBuffer.allocateDirect(4*2*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    	buf.put(0f).put(0f);
    	buf.put(0f).put(height);
    	buf.put(width).put(height);
    	buf.put(width).put(0f);
    	buf.rewind();
    	
    	GL11.glVertexPointer(2, 0, buf);
    	// GL_LINES pairs the vertices, so this draws the segments (0,0)-(0,height) and
    	// (width,height)-(width,0).
    	GL11.glDrawArrays(GL11.GL_LINES, 0, 4);
    	GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
    	GL11.glEnable(GL11.GL_TEXTURE_2D);
    	
		GL11.glPopMatrix();
    }
    
    private void compileDisplayList() {
    	
    	if (immediateMode) return;
    	
    	if (dirty) {
	    	log.info("compiling quad");
	    	// The old list is freed before a new one is generated, so recompiling does not pile up
	    	// lists.
	    	GL11.glDeleteLists(displayList, 1);
	    	displayList = GL11.glGenLists(1); 
	    	GL11.glNewList(displayList, GL11.GL_COMPILE);
	
	    	GL11.glDisable(GL11.GL_TEXTURE_2D);
	    	
	    	GL11.glBegin(GL11.GL_QUADS); 
	    	
	    	ColorUtil.setColor(colorBL); 
	    	GL11.glVertex2f(0, 0);
	
	    	ColorUtil.setColor(colorTL); 
	    	GL11.glVertex2f(0, 1);
	    	
	    	ColorUtil.setColor(colorTR); 
	    	GL11.glVertex2f(1, 1);
	    	
	    	ColorUtil.setColor(colorBR); 
	    	GL11.glVertex2f(1, 0);
	    	
	    	GL11.glEnd();
	    	GL11.glEndList();
	    	
	    	dirty = false;
    	}
    }

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		// All four corners take the one color. A rebuild is flagged when the new color or any
		// corner differs from the previous color.
		if (!this.color.equals(color) ||
				!this.color.equals(colorTL) ||
				!this.color.equals(colorTR) ||
				!this.color.equals(colorBL) ||
				!this.color.equals(colorBR)) {
			dirty = true;
		}
		this.color = color;
		colorTL = this.color;
		colorTR = this.color;
		colorBL = this.color;
		colorBR = this.color;
		compileDisplayList();
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public Color getColorTL() {
		return colorTL;
	}

	public void setColorTL(Color colorTL) {
		// Only a real change marks the quad dirty, so setting the same corner color again skips
		// recompiling.
		if (!this.colorTL.equals(colorTL)) dirty = true;
		this.colorTL = colorTL;
		compileDisplayList();
	}

	public Color getColorTR() {
		return colorTR;
	}

	public void setColorTR(Color colorTR) {
		if (!this.colorTR.equals(colorTR)) dirty = true;
		this.colorTR = colorTR;
		compileDisplayList();
	}

	public Color getColorBL() {
		return colorBL;
	}

	public void setColorBL(Color colorBL) {
		if (!this.colorBL.equals(colorBL)) dirty = true;
		this.colorBL = colorBL;
		compileDisplayList();
	}

	public Color getColorBR() {
		return colorBR;
	}

	public void setColorBR(Color colorBR) {
		if (!this.colorBR.equals(colorBR)) dirty = true;
		this.colorBR = colorBR;
		compileDisplayList();
	}
}
