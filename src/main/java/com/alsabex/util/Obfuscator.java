package com.alsabex.util;

/**
 * An interface for obfuscating/un-obfuscating data.
 */
public interface Obfuscator {

    /**
     * Obfuscates the original and returns the obfuscated string.
     * @param original The cleartext string
     * @return the obfuscated version
     */
    public String obfuscate(String original, String key);

    /**
     * Reverses the obfuscation done by the obfuscate(String) method.
     * @param obfuscated The obfuscated string
     * @return the cleartext version
     * @throws com.alsabex.util.ValidationException if the string cannot be unobfuscated
     */
    public String unobfuscate(String obfuscated, String key)
            throws ValidationException;
}
