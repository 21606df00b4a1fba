/*
 * Tests ClientHello on both ends of its exchange. One test runs a full handshake with a local
 * HelloServer over a loopback socket and checks the return codes and what the server recorded. The
 * other feeds it an input that ends after twelve zero bytes.
 */
package unnamed;

import static org.junit.Assert.*;
import java.io.*;
import java.net.Socket;
import org.junit.Test;

public class ClientHelloTest {
    @Test
    public void handshakeWithStandIn() throws Exception {
        HelloServer server = new HelloServer(40L, 2L);
        Socket socket = new Socket("127.0.0.1", server.port);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        ClientHello hello = new ClientHello();
        // On this path writeHeader returns -3 and a completed exchange returns -1.
        assertEquals(-3, hello.writeHeader(out));
        assertEquals(-1, hello.exchange(in, out));
        // Waits up to two seconds for the server to finish before its recorded fields are read.
        server.join(2000);
        socket.close();
        assertEquals(197377, server.protocolId);
        assertEquals("X", server.clientName);
        assertEquals(42L, server.answer);
    }

    @Test
    public void streamClosedEarlyGivesMinusTwo() {
        // The twelve zero bytes run out before the exchange completes, and exchange reports that
        // as -2 rather than letting an exception out.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[12]));
        assertEquals(-2, new ClientHello("A").exchange(in, new DataOutputStream(new ByteArrayOutputStream())));
    }
}
