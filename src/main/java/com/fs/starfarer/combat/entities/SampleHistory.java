/*
 * Keeps a rolling list of weighted values, dropping the oldest once more than capacity are held
 * (20 unless given), and summarises the newest ones. computeStats takes samples from newest back
 * until their summed weight exceeds the window. It then reports min, max, sum, a weight-divided
 * mean and a line fitted to value against cumulative weight.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.List;

public class SampleHistory {
	private int capacity = 10;

	private List<Sample> samples = new ArrayList<Sample>();
	
	public SampleHistory() {
		this(20);
	}
	public SampleHistory(int capacity) {
		this.capacity = capacity;
	}
	
	public int size() {
		return samples.size();
	}
	
	public boolean isFull() {
		return samples.size() == capacity;
	}
	
	public void clear() {
		samples.clear();
	}
	
	public void addSample(float value, float weight) {
		Sample sample = new Sample();
		sample.value = value;
		sample.weight = weight;
		samples.add(sample);
		
		while (samples.size() > capacity) {
			samples.remove(0);
		}
	}
	
	public SampleStats computeStats(float windowSize) {
		return computeStats(0, windowSize);
	}
	public SampleStats computeStats(float start, float windowSize) {
		SampleStats stats = new SampleStats();
		
		List<Sample> used = new ArrayList<Sample>();
		float totalWeight = 0;
		
		// The sample that pushes the total past the window is still used: with weights of 1 and a
		// window of 2.5, three samples are taken.
		for (int i = samples.size() - 1; i >= 0; i--) {
			Sample s = samples.get(i);
			used.add(s);
			
			totalWeight += s.weight;
			if (totalWeight > windowSize) break;
		}		
		
		// With no samples, these sentinels and a zero mean are returned unchanged.
		stats.max = -Float.MAX_VALUE / 4f;
		stats.min = Float.MAX_VALUE / 4f;
		stats.mean = 0;
		stats.sum = 0;
		List<Float> x = new ArrayList<Float>();
		List<Float> y = new ArrayList<Float>();
		
		
		float currX = start;
		// Walking used backwards restores oldest-first order, so x grows by each weight: weights
		// 1, 2, 1 give start, start+1, start+3.
		for (int i = used.size() - 1; i >= 0; i--) {
			Sample s = used.get(i);
			if (s.value > stats.max) stats.max = s.value;
			if (s.value < stats.min) stats.min = s.value;
			stats.mean += s.value;
			stats.sum += s.value;
			
			x.add(currX);
			y.add(s.value);
			currX += s.weight;
		}
		
		// The plain sum is divided by total weight, so this is the ordinary mean only when every
		// weight is 1.
		if (totalWeight > 0) {
			stats.mean /= totalWeight;
		}
		
		float [] coeffs = Utils.fitLine(x, y);
		stats.intercept = coeffs[0];
		stats.slope = coeffs[1];
		
		
		return stats;
	}

	public static void main(String[] args) {
	}
	
	public static final class Sample {
		public float value;
		public float weight;
	}
	
	
	public static class SampleStats {
		public float max;
		public float min;
		public float intercept;
		public float slope;
		public float mean;
		public float sum;
	}
}
