/*
 * Turns an image resource into a 32x32 cursor image in a direct int buffer. load reads the raw
 * bytes through readBytes and readStream, then Toolkit decodes them. toPixels copies the top-left
 * 32x32 ARGB pixels into an array, convertPixels flips the rows and sets alpha to all or nothing,
 * and toBuffer wraps the result. The width and height passed to convertPixels must match the 32x32
 * size grabbed in toPixels.
 */
package com.fs.starfarer.cursor;

import com.fs.starfarer.loading.LoadingUtils;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class CursorImageLoader {

	public static IntBuffer load(String file) throws IOException {
		return toBuffer(
			convertPixels(
				toPixels(
					loadImage(file)	
				), 32, 32
			)
		);
	}
	
	private static IntBuffer toBuffer(int[] pixels) {
		// Four bytes per int pixel, in native byte order; flip sets the position to 0 and the
		// limit to the pixel count, so readers see every pixel.
		IntBuffer buf = ByteBuffer.allocateDirect(4 * pixels.length).order(ByteOrder.nativeOrder()).asIntBuffer();
		buf.put(pixels).flip();
		return buf;
	}
	
	private static Image loadImage(String file) throws IOException {
		byte[] data = readBytes(file);
        Object nextHandle = null;
	
        // The Toolkit image may load lazily; grabPixels in toPixels waits for the decoded data.
        return Toolkit.getDefaultToolkit().createImage(data, 0, data.length);
	}
	
	private static byte[] readBytes(String file) throws IOException {
	 	byte[] contents = null;
	 	InputStream in = LoadingUtils.openResource(file);
	 	
	 	contents = readStream(in);
	 	 	
	 	return contents; 	
	}
	
	private static byte[] readStream(InputStream stream) throws IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	 	
	 	byte[] buffer = new byte[1024];
	 	int c = 0;
	 	// read returns -1 at end of stream, and only the c bytes read are copied, because the last
	 	// chunk is often shorter than 1024.
	 	while ((c = stream.read(buffer)) != -1) {
	 		bOut.write(buffer, 0, c);
	 	}
	 	
	 	return bOut.toByteArray();
	}
	
	private static int[] toPixels(Image image) {
		if (image == null) {
        	throw new RuntimeException("problem loading image (most likely cursor)");
        }
        
        int[] pixels = null;
        int texWidth = 32;
        int texHeight = 32;
        
        if (image == null) System.out.println("ow");
        pixels = new int[texWidth*texHeight];
        // Offset 0 and scansize 32 lay the pixels out row by row, so pixel (x, y) sits at y*32+x;
        // a larger image is cropped to its top-left corner.
        PixelGrabber pg = new PixelGrabber(image, 0, 0, texWidth, texHeight, pixels, 0, texWidth);

        try {
            // grabPixels blocks until the pixels arrive; an interruption or error here makes
            // toPixels return null.
            pg.grabPixels();
        } catch (Exception e) {
            System.out.println("Pixel Grabbing interrupted!");
            return null;
        }
        
        return pixels;
	}
	
	// flips the image vertically, clearing mostly transparent pixels and making the rest opaque
	private static int[] convertPixels(int[] pixels, int w, int h) {
		int[] imageBuffer = null;
		
		if (pixels != null) {
			imageBuffer = new int[w*h];
			
			for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int pixel = pixels[y*w+x];
                    
                    // Alpha is the top byte, so 0x96FFFFFF gives 150.
                    int alpha = (pixel & 0xFF000000) >>> 24;
                    // Alpha 149 becomes fully transparent 0, while 150 keeps its colour with alpha
                    // forced to 0xFF.
                    if (alpha < 150) {
                    	// Source row y lands in row h-y-1, so with h = 32 row 0 goes to row 31.
                    	imageBuffer[(h-y-1)*w+x] = 0;
                    } else {
                    	imageBuffer[(h-y-1)*w+x] = pixel | 0xFF000000;
                    }
                }
            }
		}
		
		return imageBuffer;
	}
}
