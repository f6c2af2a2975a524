/*
 * Describes a pair of collision classes plus a relation, with equality that ignores the order of
 * the two classes and lets ANY match any other relation, so a set of these can be probed with
 * either ordering. hashCode hashes the two classes in ordinal order and leaves the relation out,
 * so values equal through ANY share a bucket.
 */
package com.fs.starfarer.combat.collision;

import com.fs.starfarer.api.combat.CollisionClass;

import java.util.HashSet;
import java.util.Set;

public class CollisionType {
	public enum Relation {
		FRIENDLY, ENEMY, ANY
	};
	
	public CollisionClass one;
	public CollisionClass two;
	public Relation relation;
	
	
	public CollisionType() {
		
	}

	public CollisionType(CollisionClass one, CollisionClass two, Relation relation) {
		this.one = one;
		this.two = two;
		this.relation = relation;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		CollisionClass first = one, second = two;
		// order of hashing doesn't matter: ship/asteroid hashes the same as asteroid/ship
		if (first.ordinal() > second.ordinal()) {
			first = two;
			second = one;
		}
		result = prime * result + ((first == null) ? 0 : first.hashCode());
		result = prime * result + ((second == null) ? 0 : second.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		CollisionType other = (CollisionType) obj;
		// Symmetric match: (A, B) equals (B, A).
		if (!(one == other.one && two == other.two) && 
		    !(two == other.one && one == other.two)) {
			return false;
		}
		if (relation == null) {
			if (other.relation != null) {
				return false;
			}
		} else if (relation != Relation.ANY && other.relation != Relation.ANY) {
			if (relation != other.relation) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return "CollisionType [one=" + one + ", relation=" + relation + ", two=" + two + "]";
	}
	
	/**
	 * FIGHTER/ASTEROID FRIENDLY against ASTEROID/FIGHTER ENEMY: the hashes match after ordering,
	 * but the relations differ and neither is ANY, so both lines print false.
	 */
	public static void testEquality(String [] args) {
		Set<CollisionType> set = new HashSet<CollisionType>();
		CollisionType one = new CollisionType(CollisionClass.FIGHTER, CollisionClass.ASTEROID, Relation.FRIENDLY);
		set.add(one);
		CollisionType two = new CollisionType(CollisionClass.ASTEROID, CollisionClass.FIGHTER, Relation.ENEMY);
		System.out.println(set.contains(two));
		System.out.println(one.equals(two));
	}
}
