/*
 * Holds two public, mutable values and compares pairs by their contents, with a null equal only to
 * a null, so a pair can key a hash map.
 */
package com.fs.util.container;

/**
 * Two values. Equal to another pair holding equal values, so it can key a map.
 */
public class Pair<A, B> {
	public A one;
	public B two;
	
	public Pair() {
	}
	
	public Pair(A one, B two) {
		this.one = one;
		this.two = two;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Pair)) return false;
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return (one == null ? other.one == null : one.equals(other.one))
				&& (two == null ? other.two == null : two.equals(other.two));
	}

	@Override
	public int hashCode() {
		// With Integer values, whose hash is the value itself, (1, 2) hashes to 1 * 31 + 2 = 33.
		return (one == null ? 0 : one.hashCode()) * 31 + (two == null ? 0 : two.hashCode());
	}
}
