/*
 * An interface with no methods, so it serves only as a type name.
 */
package com.fs.starfarer.api.campaign.rules;

public interface RuleAPI {
}
