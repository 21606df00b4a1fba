/*
 * Stand-in for the handshake server, which is outside code: a small loopback server for tests.
 * It listens on the loopback address at the port given by the system property hello.port (0 or
 * unset picks a free port, read back from port), takes one connection, reads ClientHello's header
 * (protocol id and client name), sends two longs and reads the one-long answer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class HelloServer extends Thread {
    public final int port;
    public int protocolId;
    public String clientName;
    public long answer;
    private final ServerSocket server;
    private final long first;
    private final long second;

    public HelloServer(long first, long second) throws IOException {
        this.server = new ServerSocket(Integer.getInteger("hello.port", 0).intValue(), 1,
                InetAddress.getLoopbackAddress());
        this.port = this.server.getLocalPort();
        this.first = first;
        this.second = second;
        this.start();
    }

    public final void run() {
        try {
            Socket socket = this.server.accept();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            this.protocolId = in.readInt();
            this.clientName = in.readUTF();
            out.writeLong(this.first);
            out.writeLong(this.second);
            out.flush();
            this.answer = in.readLong();
            socket.close();
            this.server.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
