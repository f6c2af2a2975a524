package com.fs.starfarer.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

/**
 * Bitmap font class.
 */
public class BitmapFont
{
    /**
     * Left alignment type.
     */
    public static final int ALIGN_LEFT = 0;

    /**
     * Right alignment type.
     */
    public static final int ALIGN_RIGHT = 1;

    /**
     * Center alignment type.
     */
    public static final int ALIGN_CENTER = 2;

    /**
     * ASCII glyphs.
     */
    private Glyph[] asciiGlyphs = new Glyph[256];

    /**
     * Extended glyphs.
     */
    private Map extendedGlyphs = new HashMap();

    /**
     * Antialiasing on.
     */
    private boolean antialias;

    /**
     * Font height.
     */
    private int defaultHeight = 0;

    /**
     * Line height.
     */
    private int lineHeight = 0;

    /**
     * OpenGL texture id.
     */
    private int textureId;

    /**
     * Width of texture.
     */
    private int textureWidth = 512;

    /**
     * Height of texture.
     */
    private int textureHeight = 512;

    /**
     * AWT font.
     */
    private Font font;

    /**
     * Last FontMetrics obtained in renderGlyph; each call replaces it.
     */
    private FontMetrics metrics;
    /**
     * Pixels subtracted from a glyph's padded width when advancing left-aligned or centered text.
     * renderGlyph pads each glyph by 8, so the default of 9 makes the advance one pixel less than
     * the font's char width.
     */
    private int letterSpacing = 9;
    /**
     * The same for right-aligned text, which advances right to left. setTightSpacing replaces both
     * defaults, and nothing restores the 9/8 values.
     */
    private int trailingSpacing = 8;

    /**
     * @param font       Font AWT
     * @param antialias  Antialising on?
     * @param extendedCharset Extended chacters
     */
    public BitmapFont(Font font, boolean antialias, char[] extendedCharset)
    {
        this.font = font;
        // Fallback glyph height for when the font metrics report a height of zero or less.
        defaultHeight = font.getSize() + 3;
        this.antialias = antialias;
        // buildGlyphs leaves lineHeight at the tallest padded glyph. The next lines trim one pixel
        // and keep at least 1, which also covers a failed build that left it at 0.
        buildGlyphs(extendedCharset);
        lineHeight--;

        if (lineHeight <= 0)
        {
            lineHeight = 1;
        }
    }

    /**
     * @param font       Font AWT
     * @param antialias  Antialising on?
     */
    public BitmapFont(Font font, boolean antialias)
    {
        this(font, antialias, null);
    }
    
    /**
     * Tight spacing gives an advance of width - 2 (charWidth + 6). Otherwise the advance is the
     * full padded width (charWidth + 8).
     */
    public void setTightSpacing (boolean tight) {
    	if (tight) {
    		this.letterSpacing = 2;
    		this.trailingSpacing = 1;
    	} else {
    		this.letterSpacing = 0;
    		this.trailingSpacing = 0;
    	}
    }

    /**
     * Renders one character in white on its own ARGB image. The image is 8 px wider than the char
     * width and 3 px taller than the font height; the spacing fields take this padding back out.
     */
    private BufferedImage renderGlyph(char ch)
    {
    	// Type 2 is TYPE_INT_ARGB. This 1x1 image only supplies FontMetrics for the same font and
    	// hints.
    	BufferedImage bufferedimage = new BufferedImage(1, 1, 2);
        Graphics2D g = (Graphics2D)bufferedimage.getGraphics();
        if (antialias)
        {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        g.setFont(font);
        metrics = g.getFontMetrics();

        // calc size of string, with extra padding around the glyph
        int width = metrics.charWidth(ch) + 8;
        // Fallback width if the metrics return a very negative char width.
        if (width <= 0)
        {
            width = 7;
        }
        int height = metrics.getHeight() + 3;
        if (height <= 0)
        {
            height = defaultHeight;
        }

        BufferedImage bi = new BufferedImage(width, height, 2);
        Graphics2D gg = (Graphics2D)bi.getGraphics();
        if (antialias)
        {
            gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        gg.setFont(font);
        gg.setColor(Color.WHITE);

        // draw string on bufferedimage
        gg.drawString(String.valueOf(ch), 3, 1 + metrics.getAscent());

        return bi;
    }

    /**
     * Packs every glyph into one texture, row by row, then uploads it. On an exception it prints
     * the error, keeps whatever glyphs were already stored and leaves textureId at 0.
     */
    private void buildGlyphs(char[] extendedCharset)
    {
    	// Extended characters double the width to 1024. The height starts at 512 and doubles
    	// whenever the rows run past it.
    	if ( (extendedCharset != null) && (extendedCharset.length > 0) )
    	{
    		textureWidth *= 2;
    	}

        try
        {
            // create charmap
        	BufferedImage imgTemp = new BufferedImage(textureWidth, textureHeight, 2);
        	Graphics2D g = (Graphics2D)imgTemp.getGraphics();
            // Near-transparent black (alpha 1 of 255) under all glyphs.
            g.setColor(new Color(0, 0, 0, 1));
            g.fillRect(0, 0, textureWidth, textureHeight);

            // create the glyphs for the chars in the ASCII range and the extended chars
            int x = 0;
            int y = 0;
            int maxHeight = 0;
        	int extendedCount = (extendedCharset != null) ? extendedCharset.length : 0; 

            // Codes 0 to 255 come first, then the extended chars in the given order. All 256 low
            // codes get glyphs, control chars included, so drawing finds a glyph for '\n'.
            for (int ch = 0; ch < 256 + extendedCount; ch++)
            {
            		char realChar = (ch < 256) ? (char) ch : extendedCharset [ch - 256]; 
            		BufferedImage fontImage = renderGlyph(realChar);
            		Glyph glyph = new Glyph();

            		glyph.width = fontImage.getWidth();
            		glyph.height = fontImage.getHeight();
					// Shelf packing: a glyph that would reach the right edge starts a new row,
					// below the tallest glyph of the row just closed. The >= also wraps a glyph
					// that would end exactly at the edge.
					if (x + glyph.width >= textureWidth)
					{
						x = 0;
						y += maxHeight;
						maxHeight = 0;
					}
					while (y + glyph.height > textureHeight)
					{
						int oldHeight = textureHeight;
						textureHeight *= 2;
						BufferedImage grown = new BufferedImage(textureWidth, textureHeight, 2);
						Graphics2D gGrown = (Graphics2D)grown.getGraphics();
						gGrown.drawImage(imgTemp, 0, 0, null);
						gGrown.setColor(new Color(0, 0, 0, 1));
						gGrown.fillRect(0, oldHeight, textureWidth, textureHeight - oldHeight);
						g.dispose();
						imgTemp = grown;
						g = gGrown;
					}
					glyph.texX = x;
					glyph.texY = y;
				
					// lineHeight tracks the tallest glyph of the whole set; maxHeight tracks only
					// the current row.
					if (glyph.height > lineHeight)
					{
					    lineHeight = glyph.height;
					}
					if (glyph.height > maxHeight)
					{
					    maxHeight = glyph.height;
					}

            		g.drawImage(fontImage, x, y, null);
            		x += glyph.width;
            		if (ch < 256)
            		{
            		    asciiGlyphs[ch] = glyph;
            		}
            		else
            		{
            		    // Extended chars below 256 are stored here too but never read, since
            		    // lookups below 256 use asciiGlyphs. A duplicate replaces the earlier
            		    // entry, yet both take texture space.
            		    extendedGlyphs.put(new Character(realChar), glyph);
            		}
                	fontImage = null;
            }
            // upload into OpenGL texture
            textureId = uploadTexture(imgTemp);

        }
        catch (Exception e)
        {
            System.err.println("Failed to create font.");
            e.printStackTrace();
        }
    }

    /**
     * Define a quad of data to render and its location.
     * 
     * @param x1 x-coordinate of the first corner
     * @param y1 y-coordinate of the first corner
     * @param x2 x-coordinate of the opposite corner
     * @param y2 y-coordinate of the opposite corner
     * @param tx1 x-coordinate on texture of the first corner
     * @param ty1 y-coordinate on texture of the first corner
     * @param tx2 x-coordinate on texture of the opposite corner
     * @param ty2 y-coordinate on texture of the opposite corner
     */
    private void addQuad(float x1, float y1, float x2, float y2, float tx1, float ty1, float tx2, float ty2)
    {
        // Pixel coordinates become texture coordinates by dividing by the texture size, e.g. texX
        // 128 on a 512-wide texture gives s = 0.25. w, h, tw and th may be negative.
        // drawStringRange passes the right edge and the bottom texel row as the first corner, and
        // the signs cancel so vertex and texel corners still match.
        float w = x2 - x1;
        float h = y2 - y1;
        float tw = tx2 - tx1;
        float th = ty2 - ty1;
        float st = tx1 / textureWidth;
        float tt = ty1 / textureHeight;
        float flw = tw / textureWidth;
        float flh = th / textureHeight;

        // Vertices go in perimeter order (x1,y1), (x1,y1+h), (x1+w,y1+h), (x1+w,y1), as GL_QUADS
        // requires.
        GL11.glTexCoord2f(st, tt);
        GL11.glVertex2f(x1, y1);

        GL11.glTexCoord2f(st, tt + flh);
        GL11.glVertex2f(x1, y1 + h);

        GL11.glTexCoord2f(st + flw, tt + flh);
        GL11.glVertex2f(x1 + w, y1 + h);

        GL11.glTexCoord2f(st + flw, tt);
        GL11.glVertex2f(x1 + w, y1);
    }

    /**
     * Get the total width of a specific string, in pixels.
     * 
     * @param text String to calculate
     * @return int          Number of pixels
     */
    public int getStringWidth(String text)
    {
        // Sums the full padded widths with no letter or trailing spacing subtracted, so the result
        // differs from drawStringRange's advance by the spacing per character. Characters without
        // a glyph add 0; '\n' counts like any other glyph.
        int totalWidth = 0;
        Glyph g = null;
        int d = 0;

        for (int i = 0; i < text.length(); i++)
        {
        	char ch = text.charAt(i);
        	
        	    if (ch < 256)
        	    {
        	        g = asciiGlyphs[ch];
        	    }
        	    else
        	    {
        	        g = (Glyph)extendedGlyphs.get(new Character((char)ch));
        	    }

            if (g != null)
            {
                totalWidth += g.width;
            }
        }

        return totalWidth;
    }
    
    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Get the line height of this font.
     * 
     * @return int      Number of pixels
     */
    public int getLineHeight(String string)
    {
        // The string is ignored; every line has the same height.
        return lineHeight;
    }

    /**
     * Get the line height of this font.
     * 
     * @return int      Number of pixels
     */
    public int getHeight()
    {
        return lineHeight;
    }

    /**
     * Render this String with the current color of the graphics context
     * 
     * @param x x location to render the string at
     * @param y y location to render the string at
     * @param text The string to draw
     * @param scaleX Horizontal scale
     * @param scaleY Vertical scale
     */
    public void drawString(float x, float y, String text, float scaleX, float scaleY)
    {
        // endIndex is inclusive, hence length - 1. An empty string gives -1 and draws nothing.
        drawStringRange(x, y, text, 0, text.length() -1, scaleX, scaleY, ALIGN_LEFT);
    }

    /**
     * Render this String with the current color of the graphics context
     * 
     * @param x x location to render the string at
     * @param y y location to render the string at
     */
    public void drawAligned(float x, float y, String text, float scaleX, float scaleY, int alignment)
    {
        drawStringRange(x, y, text, 0, text.length() -1, scaleX, scaleY, alignment);
    }

    /**
     * Render this String with the current color of the graphics context
     * 
     * @param x x location to render the string at
     * @param y y location to render the string at
     * @param text The string to draw
     * @param startIndex Start index of the string to be drawn
     * @param endIndex End index of the string to be drawn
     */
    public void drawStringRange(float x, float y, String text, int startIndex, int endIndex, float scaleX, float scaleY, int alignment)
    {
        // Both indexes are inclusive. Each '\n' moves the next line down by lineHeight, toward
        // lower y. x is the left edge for ALIGN_LEFT, the right edge for ALIGN_RIGHT and the
        // center for ALIGN_CENTER; any other value draws left-aligned.
        Glyph g = null;
        int totalWidth = 0;
        int i = startIndex;
        float yoffset = 0;
        int d = 0;
        int spacing = 0;
        
        switch (alignment)
        {
            case ALIGN_RIGHT:
                d = -1;
                spacing = trailingSpacing;
                
                // find start pos
                for (; i < endIndex; i++)
                {
                    // Leaves i at endIndex and yoffset at the last line's position, since
                    // right-aligned text is drawn backward from its last character.
                    if (text.charAt(i) == '\n')
                    {   
                        yoffset -= lineHeight;
                    }
                }
                
                break;
            case ALIGN_CENTER:
                d = 1;
                spacing = letterSpacing;
                
                // find line width
                for (int k = startIndex; k <= endIndex; k++)
                {
                	char ch = text.charAt(k);
                    
                	    if (ch == '\n')
                	    {
                	        break;
                	    }
                	    if (ch < 256)
                	    {
                	        g = asciiGlyphs[ch];
                	    }
                	    else
                	    {
                	        g = (Glyph)extendedGlyphs.get(new Character((char)ch));
                	    }
                    
                    // Sums the advances of the first line only, then halves and negates the sum so
                    // drawing starts half a line width left of x. E.g. widths 20 and 24 with
                    // spacing 9 give 11 + 15 = 26, so the start is -13. The division truncates
                    // toward zero.
                    if (g != null)
                    {
                        totalWidth += (g.width - letterSpacing);
                    }
                }
                totalWidth /= -2;
                break;
            case ALIGN_LEFT:
            default:
                d = 1;
                spacing = letterSpacing;
                break;
        }
        // The bind must come before glBegin, because glBindTexture is not allowed between glBegin
        // and glEnd.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
        GL11.glBegin(GL11.GL_QUADS);
        
        // Runs forward for d = 1 and backward for d = -1, and stops once i leaves the inclusive
        // range.
        while (i >= startIndex && i <= endIndex)
        {
        	char ch = text.charAt(i);
        	
        	    if (ch < 256)
        	    {
        	        g = asciiGlyphs[ch];
        	    }
        	    else
        	    {
        	        g = (Glyph)extendedGlyphs.get(new Character((char)ch));
        	    }
           
            // A '\n' is handled only when it has a glyph, which holds after a successful build.
            if (g != null)
            {
                // Right-aligned text moves the pen left before placing the glyph, so the glyph
                // ends at the old pen position. Left and centered text place the glyph first and
                // advance after.
                if (d < 0)
                {
                    totalWidth += (g.width - spacing) * d;
                }

                // A newline resets the pen to the line start. Walking backward for right-aligned
                // text (d = -1), it moves up one line instead.
                if (ch == '\n')
                {
                    yoffset -= lineHeight * d;
                    totalWidth = 0;
                    
                    // find new line's width for centered text
                    if (alignment == ALIGN_CENTER)
                    {
                        // Same width measure as before the loop, applied to the line after this
                        // '\n'.
                        for (int k = i+1; k <= endIndex; k++)
                        {
                        	char ch1 = text.charAt(k);
                        
                        	    if (ch1 == '\n')
                        	    {
                        	        break;
                        	    }
                        	    if (ch1 < 256)
                        	    {
                        	        g = asciiGlyphs[ch1];
                        	    }
                        	    else
                        	    {
                        	        g = (Glyph)extendedGlyphs.get(new Character((char)ch1));
                        	    }
                            
                            if (g != null)
                            {
                                totalWidth += (g.width - letterSpacing);
                            }
                        }
                        totalWidth /= -2;
                    }
                }
                else
                {
                    // The first corner is the glyph's right edge and its bottom texel row; the
                    // opposite corner is its left edge and top row. AWT rows run top-down, so the
                    // glyph is upright when screen y grows upward.
                    addQuad((totalWidth + g.width) * scaleX + x, (0 + yoffset) * scaleY + y, 
                            totalWidth * scaleX + x, (g.height + yoffset) * scaleY + y, 
                            g.texX + g.width, g.texY + g.height, g.texX, g.texY);
                    if (d > 0)
                    {
                        totalWidth += (g.width - spacing) * d;
                    }
                }
            }
            i += d;
        }
        GL11.glEnd();
    }

    /**
     * Create an opengl texture based on a AWT image.
     * 
     * @param image Given AWT image to be converted
     * @return the OpenGL texture id
     */
    public static int uploadTexture(BufferedImage image)
    {
        // Uploads an RGBA8 texture with mipmaps, linear filtering and edge clamping, and returns
        // its id. Needs a current GL context. Any exception ends the process.
        try
        {
            // Dimensions above 32767 would wrap in these short casts; the font textures here are
            // at most 1024 wide.
            short w = (short)image.getWidth();
            short h = (short)image.getHeight();
            // Bits per pixel, e.g. 32 for TYPE_INT_ARGB, which gives 4 bytes per pixel in the
            // buffer size.
            byte bpp = (byte)image.getColorModel().getPixelSize();
            ByteBuffer buffer;

            // if image has a data buffer of type dataBufferInt we convert it to a byte buffer
            if (image.getData().getDataBuffer() instanceof DataBufferInt)
            {
                // getData returns a copy of the raster, so this reads a snapshot of the image.
                int[] imageIntData = ((DataBufferInt)image.getData().getDataBuffer()).getData();
                byte[] imageByteData = new byte[imageIntData.length * 4];
                // manually put the data
                for (int i=0; i<imageIntData.length; i++)
                {
                    byte[] pixelByte = intToBytes(imageIntData[i]);
                    int intIndex = i * 4;
                    // The packed ints are ARGB and intToBytes yields A,R,G,B; they are reordered
                    // here to R,G,B,A for GL_RGBA. E.g. 0x80FF0000 becomes FF 00 00 80.
                    imageByteData[intIndex] = pixelByte[1];
                    imageByteData[intIndex + 1] = pixelByte[2];
                    imageByteData[intIndex + 2] = pixelByte[3];
                    imageByteData[intIndex + 3] = pixelByte[0];
                }
                buffer = ByteBuffer
                .allocateDirect(w * h * (bpp/8))
                .order(ByteOrder.nativeOrder())
                .put(imageByteData);
            }
            else
            {
                // Any other image must have a DataBufferByte whose bytes already match GL_RGBA.
                // Otherwise the cast throws and the process exits.
                buffer = ByteBuffer
                .allocateDirect(w * h * (bpp/8))
                .order(ByteOrder.nativeOrder())
                .put
                (
                        ((DataBufferByte)image.getData().getDataBuffer()).getData()
                );
            }
            // put leaves the position at the end; flip rewinds it so GL reads from the first byte.
            buffer.flip();
            // internal and source formats
            int internalFormat = GL11.GL_RGBA8;
            int srcPixelFormat = GL11.GL_RGBA;

            IntBuffer idBuffer = BufferUtils.createIntBuffer(1);
            GL11.glGenTextures(idBuffer);

            GL11.glBindTexture(GL11.GL_TEXTURE_2D, idBuffer.get(0));
            // parametres du filtrage de la texture
            GL11.glTexParameteri( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
            GL11.glTexParameteri( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);

            GL11.glTexParameteri( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            // Minification is GL_LINEAR rather than a mipmap filter, so only level 0 of the
            // mipmaps built below is sampled. GL_MODULATE multiplies texels by the current color,
            // which is why glyphs are drawn white.
            GL11.glTexParameteri( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);

            
            // Le mode de la texture, ici MODULATE
            GL11.glTexEnvf(	GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
            
            // Creation de la texture
            GLU.gluBuild2DMipmaps(GL11.GL_TEXTURE_2D, internalFormat, w, h, srcPixelFormat, GL11.GL_UNSIGNED_BYTE, buffer);

            return idBuffer.get(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(-1);
            // Never reached, because System.exit does not return normally.
            return -1;
        }
    }

    /**
     * Test if a font is available.
     * 
     * @param fontname the fontname.
     * @return true if the font is available
     */
    public static boolean isFontAvailable(String fontname)
    {
        // Matches Font.getName case-insensitively; the scan order does not change the result.
        Font[] fonts = getAvailableFonts();
        for (int i = fonts.length - 1; i >= 0; i--)
        {
            if (fonts[i].getName().equalsIgnoreCase(fontname))
            {
                return true;
            }
        }
        return false;
    }

    public static Font[] getAvailableFonts()
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font[] fonts = ge.getAllFonts();
        return fonts;
    }

    /**
     * Big-endian: the most significant byte comes first.
     */
    public static byte[] intToBytes(int n)
    {
        return new byte[] 
                {(byte) (n>>>24), (byte) (n>>>16), (byte) (n>>>8), (byte) n};
    }
    
    /**
     * Needs a current GL context. The absolute put leaves the position at 0, so the buffer still
     * holds one id for glDeleteTextures.
     */
    public void release()
    {
        // Allocate space for one integer
        IntBuffer textures = BufferUtils.createIntBuffer(1);

        // Place the handle value into the buffer
        textures.put(0, this.textureId);

        // Tell opengl to release the texture
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        GL11.glDeleteTextures(textures);
    }

    /**
     * Pixel rectangle of one glyph in the texture. width and height include the padding added by
     * renderGlyph.
     */
    private class Glyph
    {
        /** Width in pixels. */
        public int width;
        /** Height in pixels. */
        public int height;
        /** X position on texturemap. */
        public int texX;
        /** Y position on texturemap. */
        public int texY;
    }
}
