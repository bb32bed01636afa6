package app.subscribe;

public final class SubscribeRequestInfo {

    /** "SUCCESS" when the server accepted the request. */
    public String status;

    /** The server's reference of a subscribe request, which the PIN submit sends back. */
    public String serverRef;

    @Override
    public String toString() {
        return "\n============ SubscribeRequestInfo ============" +
                " \nstatusCode = null" +
                "\nmessage    = null" +
                "\ndata       = {null}";
    }
}
