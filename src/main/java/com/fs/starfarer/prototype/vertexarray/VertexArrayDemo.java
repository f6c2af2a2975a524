/*
 * Demo of OpenGL client-side vertex arrays, run through the GlApplication callbacks onInit, render
 * and processInput. onInit binds six 2D vertices with per-vertex colors as two separate arrays and
 * sets a pixel-unit orthographic projection. render then draws from whatever arrays are bound, in
 * one of three ways chosen by drawMode. Between frames, the left mouse button rebinds the arrays
 * in the other layout and the right or middle button advances drawMode.
 */
package com.fs.starfarer.prototype.vertexarray;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public class VertexArrayDemo extends GlApplication {
    // Private members
    private int arrayMode;
    /**
     * drawMode picks how render uses the bound arrays: 1 draws all six as triangles, 2 draws one
     * triangle by element, and 3 draws an indexed polygon. arrayMode records the bound layout, 1
     * for separate arrays and 2 for interleaved.
     */
    private int drawMode;

    private static final int MODE_ONE   = 1;
    private static final int MODE_TWO   = 2;
    
    private static final int TOGGLE_ON  = 1;
    private static final int TOGGLE_OFF = 2;

    private static final int MODE_THREE = 3;


    /**
     * Application entry point.
     * @param args Command-line arguments.
     */
    public static void main(String[] args) {
        VertexArrayDemo app = new VertexArrayDemo();
        app.run();
    }


    /** Starts with separate vertex and color arrays, drawn as triangles. */
    public VertexArrayDemo() {
        arrayMode = MODE_ONE;
        drawMode = MODE_ONE;
    }


    /**
     * Application initialization.
     */
    @Override
    protected void onInit() {
        // Enable / Initialize OpenGL states
        GL11.glClearColor( 0.0f, 0.0f, 0.0f, 0.0f );
        GL11.glShadeModel( GL11.GL_SMOOTH );

        setupVertexAndColorArrays();

        // Fit the viewport and projection to the window size
        GL11.glViewport( 0, 0, width, height);

        GL11.glMatrixMode( GL11.GL_PROJECTION );
        GL11.glLoadIdentity();

        // Maps x in 0..width and y in 0..height onto the window, so vertex coordinates are pixels
        // from the bottom-left.
        GL11.glOrtho( 0, width, 0, height, -1, 1 );
    }
    
    
    
    /**
     * Set up the vertex and color arrays
     */
    private void setupVertexAndColorArrays() {
        int[] vertices = new int[] 
                            {
                                 25,  25,
                                100, 325,
                                175,  25,
                                175, 325,
                                250,  25,
                                325, 325
                            };

        float[] colors = new float[]
                            {
                              1.0f, 0.2f, 0.2f,   
                              0.2f, 0.2f, 1.0f, 
                              0.8f, 1.0f, 0.2f, 
                              0.75f, 0.75f, 0.75f,
                              0.35f, 0.35f, 0.35f,   
                              0.5f, 0.5f, 0.5f
                            };

        // Sizes match the data exactly: 6 vertices × 2 coordinates is 12 ints, and 6 × 3 color
        // components is 18 floats.
        IntBuffer vertexArray = BufferUtils.createIntBuffer(12);
        FloatBuffer colorArray = BufferUtils.createFloatBuffer(18);

        // flip sets the limit to the count written and the position back to 0, so GL reads from
        // the first element.
        vertexArray.put( vertices ).flip();
        colorArray.put( colors ).flip();

        GL11.glEnableClientState( GL11.GL_VERTEX_ARRAY );
        GL11.glEnableClientState( GL11.GL_COLOR_ARRAY );
        
        // Stride 0 means tightly packed: vertex i reads ints 2i and 2i+1, and its color reads
        // floats 3i to 3i+2.
        GL11.glVertexPointer( 2, 0, vertexArray );
        GL11.glColorPointer( 3, 0, colorArray );
    }
    
    
    
    /**
     * Set up a single interleaved vertex array.
     */
    private void setupInterleavedArrays() {
        float[] vertices = new float[] 
                                     {
                                        // r,   g,    b, x,   y, z
                                         1, 0.2f,    1,   100, 100, 0,
                                         1, 0.2f, 0.2f,   0, 200, 0,
                                         1,    1, 0.2f,   100, 300, 0,
                                  0.2f,    1, 0.2f,   200, 300, 0,
                                    0.2f,    1,    1,   300, 200, 0,
                                  0.2f, 0.2f,    1,   200, 100, 0
                                     };

        FloatBuffer vertexArray = BufferUtils.createFloatBuffer(36);

        vertexArray.put( vertices ).flip();

        // GL_C3F_V3F expects three color floats and then three position floats per vertex, which
        // matches the rows above. 6 × 6 gives the 36 floats. The call sets both pointers and
        // enables the color and vertex arrays.
        GL11.glInterleavedArrays( GL11.GL_C3F_V3F, 0, vertexArray );
    }
    
    

    /**
     * Render a single frame.
     */
    @Override
    protected void render() {
        GL11.glClear( GL11.GL_COLOR_BUFFER_BIT );

        // With the separate arrays, mode 1 gives the triangles (25,25),(100,325),(175,25) and
        // (175,325),(250,25),(325,325).
        if (drawMode == MODE_ONE) {
            // Draw our 6 vertices as triangles
            GL11.glDrawArrays( GL11.GL_TRIANGLES, 0, 6 );
        }
        else if (drawMode == MODE_TWO) {
            // Draw a triangle using the
            // glArrayElement method
            GL11.glBegin( GL11.GL_TRIANGLES );
                // Use 3 of the vertices
                GL11.glArrayElement( 2 );
                // Indices select from whichever layout is bound. With the separate arrays,
                // elements 2, 3 and 5 are (175,25), (175,325) and (325,325).
                GL11.glArrayElement( 3 );
                GL11.glArrayElement( 5 );
            GL11.glEnd();
        }
        else if (drawMode == MODE_THREE) {
            // Draw a polygon from 4 indexed vertices
            int[] indices = new int[4];
            // With the separate arrays, indices 0, 1, 3 and 4 outline (25,25), (100,325),
            // (175,325) and (250,25).
            indices[0] = 0; indices[1] = 1;
            indices[2] = 3; indices[3] = 4;
            // After flip, the buffer's four remaining ints set the element count that
            // glDrawElements uses.
            IntBuffer indexArray = BufferUtils.createIntBuffer(4); 
            indexArray.put( indices ).flip();
            GL11.glDrawElements( GL11.GL_POLYGON, indexArray );
        }

        GL11.glFlush();
    }

    
    /**
     * Handles mouse input: the left button toggles the array setup,
     *   the right or middle button cycles the draw mode.
     * 
     * @param delta - Unused.
     */
    @Override
    protected void processInput(long delta)
    {
        // Drains every mouse event queued since the last call; getEventButton refers to the event
        // currently being read.
        while (Mouse.next())
        {
            if (Mouse.getEventButton() == 0)
            {
                // Acts only if the button is held when the event is read, so a click's press
                // toggles once and its release does nothing.
                if (Mouse.isButtonDown(0))
                {
                    // Rebinding takes effect at once, and render needs no other change because all
                    // three draw paths read the current pointers.
                    if (arrayMode == MODE_ONE) {
                        arrayMode = MODE_TWO;
                        setupInterleavedArrays();
                    }
                    else if (arrayMode == MODE_TWO) {
                        arrayMode = MODE_ONE;
                        setupVertexAndColorArrays();
                    }        
                }
            }
            else if (Mouse.getEventButton() == 1 || 
                     Mouse.getEventButton() == 2)
            {
                if (Mouse.isButtonDown(2) || 
                    Mouse.isButtonDown(1))
                {
                    // Cycles 1 → 2 → 3 → 1, one step per press of either button.
                    if (drawMode == MODE_ONE) {
                        drawMode = MODE_TWO;
                    }
                    else if (drawMode == MODE_TWO) {
                        drawMode = MODE_THREE;
                    }
                    else if (drawMode == MODE_THREE) { 
                        drawMode = MODE_ONE;
                    }
                }
            }
        }
    }
}
