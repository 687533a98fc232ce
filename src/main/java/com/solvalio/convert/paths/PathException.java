package com.solvalio.convert.paths;

/**
 * A general runtime exception for errors in obtaining a directory path.
 *
 */
public class PathException extends RuntimeException {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -2414166199405082671L;

    /**
     * Instantiates a new path exception.
     */
    public PathException() {
        // No message or cause, so getMessage returns null.
        super();
    }

    /**
     * Instantiates a new path exception.
     *
     * @param message the message
     * @param cause the cause
     */
    public PathException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates a new path exception.
     *
     * @param message the message
     */
    public PathException(String message) {
        super(message);
    }

    /**
     * Instantiates a new path exception.
     *
     * @param inner the inner
     */
    public PathException(Throwable inner) {
        // Per RuntimeException, a non-null cause also supplies the message through its toString.
        super(inner);
    }
}
