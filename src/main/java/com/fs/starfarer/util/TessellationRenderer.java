/*
 * Feeds GLU tessellator output straight into immediate-mode OpenGL: begin and end wrap glBegin and
 * glEnd, and each vertex must be a DoubleArrayHolder of six doubles, x, y, z then red, green,
 * blue.
 */
package com.fs.starfarer.util;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLUtessellatorCallbackAdapter;

public class TessellationRenderer extends GLUtessellatorCallbackAdapter {

	@Override
	public void begin(int type) {
		GL11.glBegin(type);
	}
	@Override
	public void combine(double[] coords, Object[] data,
			float[] weight, Object[] outData) {
		// new vertices take the combined position and a white color
		for (int i = 0; i < outData.length; i++) {
			// Source vertices and weights are ignored, so new intersection vertices are drawn
			// white.
			double[] vertex = new double[6];
			
			vertex[0] = coords[0];
			vertex[1] = coords[1];
			vertex[2] = coords[2];
			vertex[3] = 1;
			vertex[4] = 1;
			vertex[5] = 1;
			
			outData[i] = new DoubleArrayHolder(vertex);
		}
	}
	@Override
	public void end() {
		GL11.glEnd();
	}
	@Override
	public void vertex(Object data) {
		DoubleArrayHolder vertexHolder = (DoubleArrayHolder) data;
		double[] vertex = vertexHolder.values;
		
		GL11.glColor3d(vertex[3], vertex[4], vertex[5]);
		GL11.glVertex3d(vertex[0], vertex[1], vertex[2]);
	}

}
