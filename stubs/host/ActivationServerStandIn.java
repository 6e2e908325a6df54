// Stand-in for the activation web service (a licence server that can't be had here): it reads the posted
// SOAP request with the generated types, logs the code it received and refuses it, answering status 0
// (invalid) to every code. Start: ActivationServerStandIn PORT; the settings' ACTIVATION_URL points here.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import wcfservice.posahub.ValidateActivationCodeDocument;
import wcfservice.posahub.ValidateActivationCodeResponseDocument;

public final class ActivationServerStandIn {

    private static final int INVALID = 0;

    private ActivationServerStandIn() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", ActivationServerStandIn::answer);
        server.start();
        System.out.println("activation server stand-in listening on port " + server.getAddress().getPort());
    }

    private static void answer(HttpExchange exchange) throws IOException {
        // The try-with-resources closes the exchange even when parsing fails, so a malformed
        // request ends with no reply, where a SOAP service would answer with a fault.
        try (exchange; InputStream body = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document envelope = factory.newDocumentBuilder().parse(body);
            ValidateActivationCodeDocument request = ValidateActivationCodeDocument.Factory.parse(
                    envelope.getElementsByTagNameNS("http://posahub.wcfservice", "ValidateActivationCode").item(0));
            System.out.println("activation code received: "
                    + request.getValidateActivationCode().getRequest().getActivationCode());

            ValidateActivationCodeResponseDocument response = ValidateActivationCodeResponseDocument.Factory.newInstance();
            response.addNewValidateActivationCodeResponse().setValidateActivationCodeResult(INVALID);
            byte[] reply = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + response.xmlText() + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception ex) {
            System.err.println("unreadable request: " + ex);
        }
    }
}
