package app.subscribe;

public final class SubscribeRequestInfo {

    @Override
    public String toString() {
        return "\n============ SubscribeRequestInfo ============" +
                " \nstatusCode = null" +
                "\nmessage    = null" +
                "\ndata       = {null}";
    }
}
