/*
 * Holds a success flag together with a message string for one operation's outcome; both are
 * immutable.
 */
package app.billing;

public final class OperationResult {

    public final boolean success;

    public final String message;

    public OperationResult(boolean success, String message) {
        super();
        this.success = success;
        this.message = message;
    }
}
