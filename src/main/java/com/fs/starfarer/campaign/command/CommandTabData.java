package com.fs.starfarer.campaign.command;

import com.fs.util.DoNotObfuscate;

/**
 * The saved state of the command tab. The tab keeps nothing yet, so the object only holds its
 * place in the saved UI data.
 */
public class CommandTabData implements DoNotObfuscate {
}
