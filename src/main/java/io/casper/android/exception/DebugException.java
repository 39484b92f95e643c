package io.casper.android.exception;

/**
 * Checked exception that carries a message together with the exception that caused it.
 */
public class DebugException extends Exception {
    public DebugException(String message, Throwable cause) {
        super(message, cause);
    }
}
