/*
 * An interface with no methods.
 */
package com.fs.starfarer.api.campaign.comm;

public interface IntelManagerAPI {
}
