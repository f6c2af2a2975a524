/*
 * Builds a square fractal height map by midpoint displacement, with -1 marking unset cells in all
 * three steps. generate seeds the corners of a new field, or takes a given one whose set cells
 * stay fixed. subdivide then splits the grid into quadrants recursively, and displace fills each
 * unset midpoint from two endpoints plus noise. Finally normalize rescales set cells to 0..1 and
 * fills any leftovers.
 */
package com.fs.starfarer.combat.entities.terrain;

public class MidpointDisplacement {
	
	public static float[][] generate(int N, float initVal, float H, float[][] field) {
		if (field == null) {
			field = new float[N][N];
			
			// mark all points as unset
			for (int x = 0; x < N; x++) {
				for (int y = 0; y < N; y++) {
					field[x][y] = -1;
				}
			}
			
			// init corner points
			field[0][0] = initVal;
			field[0][N-1] = initVal;
			field[N-1][0] = initVal;
			field[N-1][N-1] = initVal;
		}
		
		// do the recursive alg on unset points
		subdivide(field, 0, 0, N-1, N-1, 1, H);
		
		normalize(field, 0, 1);
		return field;
	}
	
	private float[][] copy(float[][] a) {
		float[][] b = new float[a.length][a[0].length];
		for (int x = 0; x < a.length; x++) {
			for (int y = 0; y < a[0].length; y++) {
				b[x][y] = a[x][y];
			}
		}
		return b;
	}
	
	private static void normalize(float[][] field, float minVal, float maxVal) {
		float max = 0;
		float min = 1;
		for (int x = 0; x < field.length; x++) {
			for (int y = 0; y < field[0].length; y++) {
				if (field[x][y] != -1) {
					if (field[x][y] > max) max = field[x][y];
					if (field[x][y] < min) min = field[x][y];
				}
			}
		}
		
		// A flat field, or one with no set cells, is returned unchanged, leaving -1 cells in
		// place.
		if (min >= max) return;
		
		float r = max - min;
		for (int x = 0; x < field.length; x++) {
			for (int y = 0; y < field[0].length; y++) {
				if (field[x][y] != -1) {
					// With min 0.2 and max 0.6, a value of 0.4 becomes 0.5.
					float nv = minVal + ((field[x][y] - min) / r) * (maxVal - minVal);
					field[x][y] = nv;
				} else {
					// Copying from x-1 takes a value already rescaled in this pass; the x+1
					// fallback is only used in the first row.
					if (x > 0) {
						field[x][y] = field[x-1][y];
					} else if (x < field.length-1) {
						field[x][y] = field[x+1][y];
					} else {
						field[x][y] = 0.5f;
					}
				}
			}
		}
	}
	
	private static void subdivide(float[][] field, int x0, int y0, int x1, int y1, int depth, float hurst) {
		// Recursion stops once a span has no interior cell, for example x0 = 0 and x1 = 1.
		if (x0 + 1 >= x1) return;
		if (y0 + 1 >= y1) return;
		
		int sx = (x0 + x1) / 2;
		int sy = (y0 + y1) / 2;
		
		// displace midpoints of the top and bottom edges
		displace(field, sx, y0, x0, y0, x1, y0, depth, hurst);
		displace(field, sx, y1, x0, y1, x1, y1, depth, hurst);

		// displace midpoints of the left and right edges
		displace(field, x0, sy, x0, y0, x0, y1, depth, hurst);
		displace(field, x1, sy, x1, y0, x1, y1, depth, hurst);
		

		// The centre averages a vertical and a horizontal estimate; it is reset to -1 in between
		// because displace skips set cells.
		if (field[sx][sy] == -1) {
			displace(field, sx, sy, sx, y0, sx, y1, depth, hurst);
			float v1 = field[sx][sy];
			field[sx][sy] = -1;
			displace(field, sx, sy, x0, sy, x1, sy, depth, hurst);
			float v2 = field[sx][sy];
			
			field[sx][sy] = (v1 + v2) / 2;
		}
		
		// run recursion on quadrants
		subdivide(field, x0, y0, sx, sy, depth + 1, hurst);
		subdivide(field, x0, sy, sx, y1, depth + 1, hurst);
		subdivide(field, sx, y0, x1, sy, depth + 1, hurst);
		subdivide(field, sx, sy, x1, y1, depth + 1, hurst);
	}
	
	private static void displace(float[][] field, int sx, int sy, int x0, int y0, int x1, int y1, int depth, float hurst) {
		// Set cells, including corners and edges shared between neighbouring quadrants, are never
		// overwritten, so adjacent quadrants agree.
		if (field[sx][sy] != -1) return;
		
		float neighborAverage = (field[x0][y0] + field[x1][y1]) / 2;
		// With hurst 0.5 at depth 3, the noise lies in [-0.0625, 0.0625).
		float displacement = (float) Math.pow(hurst, depth) * (float) (Math.random() - .5);
		field[sx][sy] = neighborAverage + displacement;
	}
}
