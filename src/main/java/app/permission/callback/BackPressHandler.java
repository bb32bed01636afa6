package app.permission.callback;

/**
 * A fragment that may take the back press; handleBackPress returns true when it has handled it.
 */
public interface BackPressHandler
{
    boolean handleBackPress();
}
