/*
 * Lists the assignment, negation, comparison and increment operators a rule clause may carry.
 */
package com.fs.starfarer.campaign.rules;

/**
 * The operators a rule clause can hold; IS stands for a bare variable.
 */
public enum Operator {
	ASSIGNMENT,
	NOT,
	NOT_EQUAL,
	EQUAL,
	GT_EQUAL,
	LESS_THAN,
	LT_EQUAL,
	GREATER_THAN,
	INCR,
	DECR,
	IS,
}
