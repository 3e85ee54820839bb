// Plain stand-in for the poultry-house controller (a device, not rebuilt here), so that the app
// has something to connect to on this machine. On the address given on its command line
// (127.0.0.1, 127.0.0.2, ... for several at once) it serves a web socket on port 81 that answers
// each text it receives with its state, one JSON frame read from the given file; its description
// XML at http://<address>:81/description.xml; and SSDP M-SEARCH answers on UDP port 1900.
//   usage: Controller <address> <state.json> [modelName, "tech" by default]
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class Controller implements AutoCloseable {
    private final String address;
    private final Path state;
    private final String modelName;
    private final MockWebServer server = new MockWebServer();
    private final DatagramSocket ssdp;

    public static void main(String[] args) throws IOException {
        start(args[0], Paths.get(args[1]), args.length > 2 ? args[2] : "tech");
        System.out.println("Controller stand-in on ws://" + args[0] + ":81");
    }

    public static Controller start(String address, Path state, String modelName) throws IOException {
        return new Controller(address, state, modelName);
    }

    private Controller(String address, Path state, String modelName) throws IOException {
        this.address = address;
        this.state = state;
        this.modelName = modelName;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/description.xml".equals(request.getPath())) {
                    return new MockResponse().setHeader("Content-Type", "text/xml").setBody(description());
                }
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        webSocket.send(state());
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        webSocket.close(code, null);
                    }
                });
            }
        });
        server.start(InetAddress.getByName(address), 81);
        ssdp = new DatagramSocket(new InetSocketAddress(address, 1900));
        new Thread(this::answerSearches, "ssdp " + address).start();
    }

    private String state() {
        try {
            return new String(Files.readAllBytes(state), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String description() {
        Matcher name = Pattern.compile("\"SSDP\"\\s*:\\s*\"([^\"]*)\"").matcher(state());
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<friendlyName>" + (name.find() ? name.group(1) : "") + "</friendlyName>"
                + "<modelName>" + modelName + "</modelName></device></root>\n";
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                + "LOCATION: http://" + address + ":81/description.xml\r\n"
                + "ST: upnp:rootdevice\r\nUSN: uuid:standin-" + address + "::upnp:rootdevice\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII);
        try {
            while (true) {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(search);
                if (new String(buffer, 0, search.getLength(), StandardCharsets.US_ASCII).startsWith("M-SEARCH")) {
                    ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
                }
            }
        } catch (IOException closed) {
            // close() ends the loop
        }
    }

    @Override
    public void close() throws IOException {
        ssdp.close();
        server.shutdown();
    }
}
