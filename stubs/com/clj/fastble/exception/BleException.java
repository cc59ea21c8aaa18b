package com.clj.fastble.exception;

/**
 * Stand-in for FastBle's BleException (com.clj.fastble, not served): why a connect, MTU, notify
 * or write failed, handed to the failure callbacks.
 */
public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{" + description + "}";
    }
}
