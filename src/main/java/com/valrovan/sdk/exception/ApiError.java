/*
 * Carries the error code and the player-facing message.
 */
package com.valrovan.sdk.exception;

/**
 * An error of an SDK call: a code and the message shown to the player, with diagnostic detail.
 */
public class ApiError extends Exception {

    private final int code;

    /**
     * @param detail diagnostic text, printed with the stack trace
     */
    public ApiError(int code, String message, String detail, Throwable cause) {
        super(message, cause);
        this.code = code;
        if (detail != null) {
            // Attaching the detail as a suppressed exception keeps getMessage() to the player's
            // text while printStackTrace still lists the detail.
            addSuppressed(new Exception(detail));
        }
    }

    public int getCode() {
        return code;
    }
}
