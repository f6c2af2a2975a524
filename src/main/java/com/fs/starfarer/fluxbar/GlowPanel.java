/*
 * Draws a textured rectangle with per-corner colour gradients as a panel background, with optional
 * left and right edge gradients, a second glow pass one pixel up, and an animated scanline band.
 * Shapes go through drawQuad, or drawFan for four-corner boxes; both bind the shared texture, pick
 * additive or normal blending from the additive flag and take sizes as fractions of the texture's
 * pixel size. The scanline is an inner class that reads the panel's width, height and texture.
 * advanceScanline must be called each frame to move it, and it is drawn from within each frame
 * pass.
 */
package com.fs.starfarer.fluxbar;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.Fader;
import com.fs.graphics.util.ScissorStack;

import java.awt.Color;

import static org.lwjgl.opengl.GL11.*;

/**
 * Draws a textured panel with optional gradient edges, an optional glow layer
 * and an optional moving scanline.
 */
public class GlowPanel {
    /**
     * Stretched across every quad; its pixel width and height turn requested pixel sizes into the
     * fractions drawQuad takes, so it must be set before any draw.
     */
    private Sprite texture;
    
    /**
     * Stays 0 after the texture-only constructor until setSize is called.
     */
    private float width, height;
    private float edgeWidth = 0f;
    
    /**
     * fillColor tints the outer side of the edge gradients and darkColor the fill and the inner
     * side of the edges; the glow pair plays the same roles in the glow pass with a lower alpha.
     */
    private Color fillColor = new Color(30, 114,132, 255);
    private Color darkColor = new Color(10,38, 44, 255);
    private Color glowColor = new Color(30, 114,132, 155);
    private Color glowDarkColor = new Color(10,38, 44, 155);
    
    private Scanline scanline;
    private boolean glowEnabled = false;
    /**
     * Package-visible; chooses between additive and normal alpha blending in drawQuad and drawFan.
     */
    boolean additive = true;
    
    /**
     * Hides only the frame quads; a scanline is still drawn when the panel is invisible.
     */
    private boolean visible = true;
    
    /**
     * 
     * @param texture The texture that gets stretched to fill the panel
     */
    public GlowPanel(Sprite texture, float width, float height){
        this.texture = texture;
        this.width = width;
        this.height = height;
    }
    
    public GlowPanel(Sprite texture){
        this.texture = texture;
    }
    
    public GlowPanel(String spritePath, float width, float height){
        this(new Sprite(spritePath), width, height);
    }
    
    public void setSize(float width, float height){
        this.width = width;
        this.height = height;
    }
    
    public void setVisible(boolean visible){
        this.visible = visible;
    }
    
    public void render(float x, float y, float alpha){
        // The scissor is pushed only when there is a scanline, clipping the band, which runs past
        // the panel by up to margin or bandSize.
        if (scanline != null) ScissorStack.push((int)x, (int)y, (int)width, (int)height);
        
        drawFrame(fillColor, darkColor, x, y, alpha, 0);
        
        if (glowEnabled){
            // The glow pass starts one pixel higher and is one pixel shorter, so its top edge
            // lines up with the base pass.
            drawFrame(glowColor, glowDarkColor, x, y+1, alpha, -1);
        }
        
        if (scanline != null) ScissorStack.pop();
    }
    
    /**
     * This frame consists of quads drawn at the edges of the panel when
     * edgeWidth is greater than 0, then a quad for the fill.
     */
    private void drawFrame(Color color, Color dark, float x, float y, float alpha, float heightAdjust){
        if (visible){
            if (edgeWidth > 0){
                // Edges
                drawQuad(color, dark, color, dark, alpha, x, y, 0,0, (edgeWidth/texture.getWidth()),((height+heightAdjust)/texture.getHeight()));
                drawQuad(dark, color, dark, color, alpha,x+width-edgeWidth, y, 0,0, (edgeWidth/texture.getWidth()),((height+heightAdjust)/texture.getHeight()));
            }

            // Fill
            drawQuad(dark, dark, dark, dark, alpha,x+edgeWidth, y, 0,0, ((width-edgeWidth*2)/texture.getWidth()),((height+heightAdjust)/texture.getHeight()));
        }
        
        // Runs on each frame pass, so with glow enabled the scanline is drawn twice per render.
        if (scanline != null) scanline.render(x,y,alpha);
    }
    
    public void drawBox(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float alpha){
        // The glow copy is shifted one pixel up at every corner.
        drawFan(darkColor, alpha, x1, y1, x2, y2, x3, y3, x4, y4);
        
        if (glowEnabled) drawFan(glowDarkColor, alpha, x1, y1+1, x2, y2+1, x3, y3+1, x4, y4+1);
    }
    
    public void advanceScanline(float amount){
        // Distance moved is amount times the scanline speed, so at speed 100 an amount of 0.5
        // moves the band 50 pixels; does nothing before setScanline.
        if (scanline != null) scanline.update(amount);
    }
    
    /**
     * Draws the fill as a gradient that fades to transparent, always
     * scissored to the panel bounds.
     */
    public void renderPanel(float x, float y, float alpha){
        // The two top corners use darkColor and the two bottom corners the same colour with alpha
        // 0, so the fill fades out toward the bottom.
        Color color = darkColor;
        Color colorAlpha = ColorUtil.withAlpha(color, 0);
        
        ScissorStack.push((int)x, (int)y, (int)width, (int)height);

        // Fill
        drawQuad(color, color, colorAlpha, colorAlpha, alpha,x+edgeWidth, y, 0,0, ((width-edgeWidth*2)/texture.getWidth()), (height/texture.getHeight()));
        
        if (glowEnabled){
            Color colorGlow = glowDarkColor;
            Color colorGlowAlpha = ColorUtil.withAlpha(colorGlow, 0);
            
            drawQuad(colorGlow, colorGlow, colorGlowAlpha, colorGlowAlpha, alpha, x+edgeWidth, y, 0,0, ((width-edgeWidth*2)/texture.getWidth()), (height/texture.getHeight()));            
        }
        
        ScissorStack.pop();
    }
    
    /**
     * Draws a gradient quad of the given size in pixels.
     */
    public void drawRect(Color nw, Color ne, Color sw, Color se, float alpha, float x, float y, float width, float height){
        // Dividing by the texture size lets drawQuad multiply back to pixels: a 64-pixel width on
        // a 128-pixel texture becomes 0.5, and its vertex lands at 0.5*128 = 64.
        drawQuad(nw, ne, sw, se, alpha, x, y, 0,0, width/texture.getWidth(), height/texture.getHeight());
    }
    
    /**
     * drawRect with the corners in the order top-left, top-right, bottom-right, bottom-left.
     */
    public void render(Color tl, Color tr, Color br, Color bl, float alpha, float x, float y, float width, float height){
        // Bottom-right and bottom-left are swapped into drawRect's south-west, south-east order.
        drawRect(tl, tr, bl, br, alpha, x, y, width, height);
    }
    
    public void drawGradientQuad(Color nw, Color ne, Color sw, Color se, float alpha, float x, float y, float width, float height){
        drawRect(nw, ne, sw, se, alpha, x, y, width, height);
    }
    
    /**
     * Draws with the origin translated to x, y, the sw corner at the origin and the nw corner at
     * larger y. Texture coordinates cover the same fraction of the image, scaled by the sprite's
     * max U and V.
     */
    private void drawQuad(Color nw, Color ne, Color sw, Color se, float alpha, float x, float y, float texX, float texY, float texWidth, float texHeight){
        texture.bind();
    
        float textureMaxX = texture.getMaxU();
        float textureMaxY = texture.getMaxV();
        
        float textureWidth = texture.getWidth();
        float textureHeight = texture.getHeight();
        
        // Pulls every texture coordinate 0.001 inward from the quad's texture bounds.
        float fudge = 0.001f;
              
        glPushMatrix();
        {
            // Move to the quad's position
            glTranslatef(x, y, 0);          

            // Set everything up
            glEnable(GL_TEXTURE_2D);
            glEnable(GL_BLEND);
            if (this.additive){
                glBlendFunc(GL_SRC_ALPHA, GL_ONE);
            } else {
                glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
            }

            glBegin(GL_QUADS);
            {
                glTexCoord2f(texX*textureMaxX + fudge, texY*textureMaxY + fudge);       
                // Each colour is set before its vertex, so the corners interpolate into a
                // gradient; alpha is the colour's own alpha times the fade factor.
                glColor4ub((byte)(sw.getRed()), (byte)sw.getGreen(), (byte)sw.getBlue(), (byte) (sw.getAlpha()*alpha));
                glVertex2f(texX*textureWidth, texY*textureHeight);

                glTexCoord2f(texX*textureMaxX + fudge, (texY+texHeight)*textureMaxY-fudge);
                glColor4ub((byte)(nw.getRed()), (byte)nw.getGreen(), (byte)nw.getBlue(), (byte) (nw.getAlpha()*alpha));
                glVertex2f(texX*textureWidth, (texY+texHeight)*textureHeight);

                glTexCoord2f((texX+texWidth)*textureMaxX-fudge, (texY+texHeight)*textureMaxY-fudge);        
                glColor4ub((byte)(ne.getRed()), (byte)ne.getGreen(), (byte)ne.getBlue(), (byte) (ne.getAlpha()*alpha));
                glVertex2f((texX+texWidth)*textureWidth, (texY+texHeight)*textureHeight);

                glTexCoord2f((texX+texWidth)*textureMaxX-fudge, texY*textureMaxY+fudge);        
                glColor4ub((byte)(se.getRed()), (byte)se.getGreen(), (byte)se.getBlue(), (byte) (se.getAlpha()*alpha));
                glVertex2f((texX+texWidth)*textureWidth, texY*textureHeight);
            }
            glEnd();
            
            // Blending is switched off again, but texturing is left enabled.
            glDisable(GL_BLEND);
        }
        glPopMatrix();      
    }
    
    /**
     * Draws a textured quad from its four corners as a triangle fan around
     * their centre.
     * 
     * Assumes this order:
     * 
     *         2 3
     *         1 4
     * 
     */
    private void drawFan(Color color, float alpha, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4){
        texture.bind();
        
        texture.getMaxU();
        texture.getMaxV();
        
        float textureWidth = texture.getWidth();
        float textureHeight = texture.getHeight();
        
        // Texture extent is the average of opposite edges, so a trapezoid gets an in-between
        // mapping. Corners (0,0),(0,64),(64,64),(64,0) on a 128-pixel texture give 0.5 by 0.5, and
        // the centre (32,32) samples (0.25,0.25).
        float width = (x4-x1+x3-x2)/textureWidth/2f;
        float height = (y2-y1+y3-y4)/textureHeight/2f;
        
        glPushMatrix();
        {
            glEnable(GL_TEXTURE_2D);
            
            glEnable(GL_BLEND);
            if (this.additive){
                //additive.
                glBlendFunc(GL_SRC_ALPHA, GL_ONE);
            } else {
                //normal blending.
                glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
            }
            
            // Colour
            glColor4ub((byte)(color.getRed()), (byte)color.getGreen(), (byte)color.getBlue(), (byte) (color.getAlpha()*alpha));

            // Assign texture coords so we make something coherent
            float fudge = 0.001f;
            glBegin(GL_TRIANGLE_FAN);
            {
                // The fan centre is the average of the four corners, and the ring is closed by
                // repeating corner 1.
                glTexCoord2f(width/2f, height/2f);
                glVertex2f((x1+x2+x3+x4)/4f, (y1+y2+y3+y4)/4f);
                
                glTexCoord2f(0+fudge, 0+fudge);
                glVertex2f(x1, y1);  
                
                glTexCoord2f(0+fudge, height-fudge);
                glVertex2f(x2, y2);
                 
                glTexCoord2f(width-fudge, height-fudge);
                glVertex2f(x3, y3);
                
                glTexCoord2f(width-fudge, 0+fudge);
                glVertex2f(x4, y4);
                
                glTexCoord2f(0+fudge, 0+fudge);
                glVertex2f(x1, y1);                
            }
            glEnd();
            
            glDisable(GL_BLEND);
        }
        glPopMatrix();   
    }

    /**
     * If set to true, the panel is drawn with additive blending.
     */
    public void setAdditive(boolean additive) {
        this.additive = additive;
    }
    
    /**
     * Alias of setAdditive.
     */
    public void setAdditiveBlend(boolean additive) {
        setAdditive(additive);
    }

    /**
     * If set to a number greater than 0, the panel gets gradient quads drawn
     * on its left and right edges.
     */
    public void setEdgeWidth(float edgeWidth) {
        this.edgeWidth = edgeWidth;
    }
    
    public void setColors(Color fill, Color edge){
        // fill becomes the outer colour of the edge gradients and edge becomes the fill colour, as
        // drawFrame uses them.
        this.fillColor = fill;
        this.darkColor = edge;
    }
    
    /**
     * Sets the glow colours and enables the glow layer.
     */
    public void setGlowColors(Color c1, Color c2){
        this.glowColor = c1;
        this.glowDarkColor = c2;
        // Only this setter enables the glow layer; nothing in this class clears glowEnabled.
        this.glowEnabled = true;
    }
    
    /**
     * Adds a moving scanline on the panel.
     */
    public void setScanline(float margin, float bandWidth, Color brightColor, Color dimColor, float speed){
        // Replaces any existing scanline; the new one starts at -margin.
        this.scanline = new Scanline(margin, bandWidth, brightColor, dimColor, speed);
    }
    
    /**
     * A horizontal bright section that moves over the panel. Whenever it 
     * gets past the end, it is repositioned to negative the margin, or to
     * the panel's width plus the margin when moving backwards.
     */
    private class Scanline {
        private float margin = 5f;
        private float bandSize = 20f;
        private Color brightColor = new Color(60, 228,255, 55);
        private Color dimColor = new Color(0,0,0, 55);
        private float position = 0;
        private float speed = 100;
        private Fader fader = new Fader(0, 0.2f, 3);
        
        public Scanline(float margin, float bandWidth, Color brightColor, Color dimColor, float speed){
            // Runs the no-argument constructor first so the fader is set to bounce before the
            // fields are overwritten.
            this();
            this.margin = margin;
            this.bandSize = bandWidth;
            this.brightColor = brightColor;
            this.dimColor = dimColor;
            this.speed = speed;
            // Starts just off the left edge so the band slides in.
            position = -this.margin;
        }
        
        public Scanline(){
            fader.setBounceDown(true);
            fader.setBounceUp(true);
            fader.fadeIn();
        }
        
        public void update(float amount){
            // Here width is the panel's width. Moving forward, the band wraps to -margin once past
            // width + bandSize; with width 200, bandSize 20 and margin 5, it wraps above 220 back
            // to -5. Moving backward, it wraps to width + margin once below -bandSize.
            position += amount*speed;

            if (position > width + bandSize) position = 0 - margin;
            else if (speed < 0 && position < 0 - bandSize) position = width + margin;
 
            // The fader advances by the same time step in either direction.
            fader.advance(amount);
        }
        
        public void render(float x, float y, float alpha){
            // The band widths behind and ahead of the position depend on the scan direction.
            float width = speed < 0 ? margin : bandSize;
            
            drawQuad(dimColor, brightColor, dimColor, brightColor, alpha, x+position-width, y, 0,0, width/texture.getWidth(), (height)/texture.getHeight());
            
            width = speed > 0 ? margin : bandSize;
            drawQuad(brightColor, dimColor, brightColor, dimColor, alpha,x+position, y, 0,0, width/texture.getWidth(), (height)/texture.getHeight());
        }
        
        public void setPosition(float p){
            // Position is in pixels from the panel's left edge; the next update still applies the
            // wrap rules.
            this.position = p;
        }
    }
}
