/*
 * Holds no state. toString returns a fixed text block in which every field reads null.
 */
package app.subscribe;

public final class SubscribeInfo {

    @Override
    public String toString() {
        return "\n============ SubscribeInfo ============" +
                " \nstatusCode = null" +
                "\nmessage    = null" +
                "\ndata       = {null}";
    }
}
