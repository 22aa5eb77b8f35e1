package com.garbevan;

/**
 * An error answer of the game network server: {"status":"error","code":..,"message":..}.
 */
public class GarbevanServerException extends Exception {
    private final String code;

    public GarbevanServerException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
