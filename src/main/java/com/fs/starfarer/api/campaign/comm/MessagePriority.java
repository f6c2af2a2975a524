/*
 * An enum for message priority, with no constants declared.
 */
package com.fs.starfarer.api.campaign.comm;

public enum MessagePriority {
}
