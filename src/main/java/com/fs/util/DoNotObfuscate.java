package com.fs.util;

/**
 * Marker: the obfuscator keeps the names of classes that implement this.
 */
public interface DoNotObfuscate {
}
