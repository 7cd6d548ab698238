/*
 * Stand-in for the bank's servers: the file the app downloads to tell a captive portal from a
 * bank that is out of service. The server is reachable, so it answers "OK".
 */
package standin.bank;

public class CaptivePortalHandlers implements BankServer.HandlerModule {

    @Override
    public void register(BankServer server) {
        server.route("GET", "/captive/portal_check.txt", request -> Answer.text(200, "OK"));
    }
}
