package app.permission.callback;

/**
 * Single-method check; isReady reports whether the condition currently holds.
 */
public interface BooleanCondition
{
    boolean isReady();
}
