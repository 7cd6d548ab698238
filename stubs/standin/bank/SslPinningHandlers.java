/*
 * Stand-in for the bank's servers: the SSL-pinning catalog update. The current catalog is the one
 * the app ships (res/raw/scatalogbbvalibproutvebanmo, copied beside this class by the build).
 */
package standin.bank;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SslPinningHandlers implements BankServer.HandlerModule {

    @Override
    public void register(BankServer server) {
        server.route("GET", "/sslpinning/catalog", request -> catalog());
    }

    Answer catalog() throws IOException {
        try (InputStream in = SslPinningHandlers.class.getResourceAsStream("scatalogbbvalibproutvebanmo")) {
            if (in == null) {
                return Answer.empty(404);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new Answer(200, "application/xml; charset=UTF-8", out.toByteArray());
        }
    }
}
