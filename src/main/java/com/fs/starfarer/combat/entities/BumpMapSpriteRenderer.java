package com.fs.starfarer.combat.entities;

import com.fs.graphics.Sprite;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector3f;

/*
 * Renders a sprite as a lit grid of quads whose vertices are displaced by a fixed height map,
 * simulating bump mapping with per-vertex normals.
 */

public class BumpMapSpriteRenderer {
	
	private static final int GRID_SIZE = 11;
	
	
	// Vector from grid point (x1, y1) to grid point (x2, y2), or null if either lies outside the height map.
	private static Vector3f edgeVector(float[][] heightMap, float x1, float y1,
			float x2, float y2) {
		// Coordinates are floats but are truncated to ints below. An empty map returns null here
		// before heightMap[0] is read. The map is assumed rectangular.
		if ((x1 < 0) || (x1 >= heightMap.length))
			return null;
		if ((y1 < 0) || (y1 >= heightMap[0].length))
			return null;
		if ((x2 < 0) || (x2 >= heightMap.length))
			return null;
		if ((y2 < 0) || (y2 >= heightMap[0].length))
			return null;
		
		// Grid steps are scaled by 50/11 (about 4.55) horizontally, while heights are used raw, so
		// this ratio sets how steep a height difference looks to the normal.
		float interp = 50f / 11f;

		float z1 = heightMap[(int)x1][(int)y1];
		float z2 = heightMap[(int)x2][(int)y2];

		Vector3f result = new Vector3f();
		Vector3f v1 = new Vector3f(x2*interp, y2*interp, z2);
		Vector3f v2 = new Vector3f(x1*interp, y1*interp, z1);

		Vector3f.sub(v1, v2, result);
		
		return result;
		
	}
	
	/**
	 * Averages the normals of the four faces meeting at (x, y). A face with an edge off the map
	 * counts as flat. Used by main on a 5x5 map at (3, 3).
	 */
	private static Vector3f surfaceNormal(float[][] heightMap, float x, float y) {
		Vector3f result = new Vector3f(0, 0, 1);
		
		// average the normals of the 4 faces around the vertex
		// nw
		Vector3f nwNorth = edgeVector(heightMap, x, y, x, y-1);
		Vector3f nwWest = edgeVector(heightMap, x, y, x-1, y);
		Vector3f nw = new Vector3f(0, 0, -1);
		
		if (nwNorth != null && nwWest != null) {
			nw = Vector3f.cross(nwNorth, nwWest, nw);
			nw.normalise();
		}
		
		// ne
		Vector3f neEast = edgeVector(heightMap, x, y, x+1, y);
		Vector3f neNorth = edgeVector(heightMap, x, y, x, y-1);
		Vector3f ne = new Vector3f(0, 0, -1);
		
		if (neEast != null && neNorth != null) {
			ne = Vector3f.cross(neEast, neNorth, ne);
			ne.normalise();
		}
		
		// sw
		Vector3f swWest = edgeVector(heightMap, x, y, x-1, y);
		Vector3f swSouth = edgeVector(heightMap, x, y, x, y+1);
		Vector3f sw = new Vector3f(0, 0, -1);
		
		if (swWest != null && swSouth != null) {
			sw = Vector3f.cross(swWest, swSouth, sw);
			sw.normalise();
		}
		
		// se
		Vector3f seSouth = edgeVector(heightMap, x, y, x, y+1);
		Vector3f seEast = edgeVector(heightMap, x, y, x+1, y);
		Vector3f se = new Vector3f(0, 0, -1);
		
		if (seSouth != null && seEast != null) {
			se = Vector3f.cross(seSouth, seEast, se);
			se.normalise();
		}
		
		result = Vector3f.add(nw, ne, result);
		result = Vector3f.add(result, sw, result);
		result = Vector3f.add(result, se, result);
		
		// A zero-length sum cannot be normalised, so a zero vector is returned instead.
		if (result.length() == 0) {
			return new Vector3f(0, 0, 0);
		}
		
		
		result.normalise();
		// On flat ground the computed face normals point to -z (nw gives (0, 0, -s*s) for step s),
		// so negating turns them toward +z.
		result.negate();
		return result;
	}
	

	/**
	 * Draws the sprite's texture on a 10x10 quad grid lit by GL_LIGHT0. On exit it disables
	 * blending and lighting and pops the matrix; other state set here stays as set.
	 */
	public static void renderBumpSprite(float x, float y, Sprite dummySprite) {

		// Indexed [x][y]. It must be at least 11x11, because the quads below read index xi + 1 and
		// yi + 1 up to 10.
		float[][] vertexHeightMap = new float[][]{
				{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
				{0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 7},
				{0, 0, 0, 0, 0, 0, 0, 0, 7, 9, 7},
				{0, 0, 0, 0, 0, 0, 0, 0, 7, 9, 7},
				{0, 7, 7, 0, 0, 0, 0, 7, 9, 9, 9},
				{5, 8, 8, 5, 5, 5, 5, 7, 9, 9, 9},
				{0, 7, 7, 0, 0, 0, 0, 7, 9, 9, 9},
				{0, 0, 0, 0, 0, 0, 0, 0, 7, 9, 7},
				{0, 0, 0, 0, 0, 0, 0, 0, 7, 9, 7},
				{0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 7},
				{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
				
		float totalx = x - dummySprite.getWidth() / 2f;
		float totaly = y - dummySprite.getHeight() / 2f;

		// ***************************************************************

		GL11.glEnable(GL11.GL_LIGHTING);
		
		GL11.glEnable(GL11.GL_COLOR_MATERIAL);
		GL11.glShadeModel(GL11.GL_SMOOTH);

		FloatBuffer ambient = BufferUtils.createFloatBuffer(4);
		ambient.put(new float[] {0.25f, 0.25f, 0.25f, 1f}).flip();
		GL11.glLight(GL11.GL_LIGHT0, GL11.GL_AMBIENT, ambient);
		
		FloatBuffer diffuse = BufferUtils.createFloatBuffer(4);
		diffuse.put(new float[] {1, 1, 1, 1}).flip();
		GL11.glLight(GL11.GL_LIGHT0, GL11.GL_DIFFUSE, diffuse);
		
		FloatBuffer specular = BufferUtils.createFloatBuffer(4);
		specular.put(new float[] {1, 1, 1, 1}).flip();
		GL11.glLight(GL11.GL_LIGHT0, GL11.GL_SPECULAR, specular);
		
		FloatBuffer position = BufferUtils.createFloatBuffer(4);
		// w = 0 makes this a directional light along (100, 100, 0), not a point light.
		position.put(new float[] {100, 100, 0, 0}).flip();
		GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, position);

		GL11.glEnable(GL11.GL_LIGHT0);
		FloatBuffer spec = BufferUtils.createFloatBuffer(4);
		spec.put(new float[] {1, 1, 1, 1}).flip();
		GL11.glMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_SPECULAR, spec);
		
		// 128 is the top of the fixed-function shininess range.
		GL11.glMateriali(GL11.GL_FRONT_AND_BACK, GL11.GL_SHININESS, 128);

		
		// ***************************************************************
		
		// actual rendering of 10x10 quads over the 11x11 height map - so some basic z-movement can be simulated
		
		// ***************************************************************
		
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glPushMatrix();
		dummySprite.getTexture().bind();		

		GL11.glColor3ub((byte)255, (byte)255, (byte)255);
		GL11.glTranslatef(totalx + (float)dummySprite.getOffsetX(), totaly + (float)dummySprite.getOffsetY(), 0);
		
		// Only when both offsets differ from -1 is the grid tilted -45 degrees about x before the
		// facing rotation.
		boolean angled = (dummySprite.getOffsetX() != -1) && (dummySprite.getOffsetY() != -1);
		if (angled) {
			GL11.glTranslatef(dummySprite.getWidth()/2f, dummySprite.getHeight()/2f, 0);
			GL11.glRotatef(-45f, 1, 0, 0);
			GL11.glRotatef(dummySprite.getAngle(), 0, 0, 1);
			GL11.glTranslatef(-dummySprite.getCenterX(), +dummySprite.getCenterY()- dummySprite.getHeight(), 0);
		} else {
			GL11.glTranslatef(dummySprite.getWidth()/2f, dummySprite.getHeight()/2f, 0);
			GL11.glRotatef(dummySprite.getAngle(), 0, 0, 1);
			GL11.glTranslatef(-dummySprite.getWidth()/2f, -dummySprite.getHeight()/2f, 0);
		}

		float tw = dummySprite.getTexture().getTextureWidth();
		float th = dummySprite.getTexture().getTextureHeight();
		
		float w = dummySprite.getWidth();
		float h = dummySprite.getHeight();
		

		GL11.glEnable(GL11.GL_TEXTURE_2D);
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		GL11.glBegin(GL11.GL_QUADS);
		
		// Vertex index xi + 1 reaches 10, the last of the 11 samples.
		float n = 10f; // quads per side, 11 height map samples per side
		
		for (float xi = 0;  xi < n; xi++) {
			for (float yi = 0;  yi < n; yi++) {
				// nw
				int x1 = (int)xi;
				int y1 = (int) yi;
				
				
				// actually calc'ing this in the renderer like this is pretty shit...
				Vector3f nw = surfaceNormal(vertexHeightMap, x1, y1);
				// Normals are recomputed per quad, so an interior vertex is evaluated up to four
				// times.
				GL11.glNormal3f(nw.x, nw.y , nw.z);
				
				// Texture coordinates span the full tw by th.
				GL11.glTexCoord2f(tw / n * xi, th / n * yi);
				// Height is the raw map value, not scaled by sprite size. Vertices go nw, sw, se,
				// ne; keep this order so each quad stays a simple loop.
				GL11.glVertex3f(w / n * xi, h / n * yi, vertexHeightMap[x1][y1]);
				
				// sw
				x1 = (int)xi;
				y1 = (int) yi + 1;
				
				
				// actually calc'ing this in the renderer like this is pretty shit...
				Vector3f sw = surfaceNormal(vertexHeightMap, x1, y1);
				GL11.glNormal3f(sw.x, sw.y , sw.z);
				
				GL11.glTexCoord2f(tw / n * xi, th / n * (yi + 1f));
				GL11.glVertex3f(w / n * xi, h / n * (yi + 1f), vertexHeightMap[x1][y1]);
				
				// se
				x1 = (int)xi + 1;
				y1 = (int) yi + 1;
				
				
				// actually calc'ing this in the renderer like this is pretty shit...
				Vector3f se = surfaceNormal(vertexHeightMap, x1, y1);
				GL11.glNormal3f(se.x, se.y , se.z);
				
				GL11.glTexCoord2f(tw / n * (xi + 1f), th / n * (yi + 1f));
				GL11.glVertex3f(w / n * (xi + 1f), h / n * (yi + 1f), vertexHeightMap[x1][y1]);
				
				// ne
				x1 = (int)xi + 1;
				y1 = (int) yi;
				
				// actually calc'ing this in the renderer like this is pretty shit...
				Vector3f ne = surfaceNormal(vertexHeightMap, x1, y1);
				GL11.glNormal3f(ne.x, ne.y , ne.z);
				
				GL11.glTexCoord2f(tw / n * (xi + 1f), th / n * yi);
				GL11.glVertex3f(w / n * (xi + 1f), h / n * yi, vertexHeightMap[x1][y1]);				
			}
		}

		GL11.glEnd();
		
		GL11.glDisable(GL11.GL_BLEND);
		
		GL11.glDisable(GL11.GL_LIGHTING);
		

		GL11.glPopMatrix();		
	}
	
	
	public static void main(String [] args) {
		float[][] heightMap = new float[][]{
				{0, 0, 0, 0, 9},
				{0, 0, 0, 5, 9},
				{9, 9, 9, 9, 9},
				{0, 0, 0, 5, 9},
				{0, 0, 0, 0, 9}};
		
		System.out.println(surfaceNormal(heightMap, 3, 3));
	}

}
