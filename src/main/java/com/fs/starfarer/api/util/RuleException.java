/*
 * Unchecked, so rule code can throw it without declaring it, with either a message or a cause.
 */
package com.fs.starfarer.api.util;

/**
 * A rule that cannot be parsed or run.
 */
public class RuleException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	public RuleException(String message) {
		super(message);
	}
	
	public RuleException(Throwable cause) {
		super(cause);
	}
}
