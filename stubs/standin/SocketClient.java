/*
 * Stand-in for the programs that connect to RobotServer, which are not part of this project.
 * It connects to the socket path, enables BIND, prints each Request, answers each BIND with DONE
 * and a message made from the request's values, and sends a GROUP_MESSAGE for each line typed as
 * "<group> <text>". Messages are length-delimited (varint32) protobuf.
 */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import cybevel.mirai.robot.Packets;

public class SocketClient implements Closeable {
    /** Every Request received, in order. */
    public final BlockingQueue<Packets.Request> received = new LinkedBlockingQueue<>();
    private final SocketChannel channel;

    public SocketClient(String socketPath) throws IOException {
        channel = SocketChannel.open(StandardProtocolFamily.UNIX);
        channel.connect(UnixDomainSocketAddress.of(socketPath));
        Thread reader = new Thread(this::read, "socket-client");
        reader.setDaemon(true);
        reader.start();
    }

    public static void main(String[] args) throws IOException {
        SocketClient client = new SocketClient(args[0]);
        client.send(Packets.Response.newBuilder().setType(Packets.Response.ResponseType.ENABLE_FEATURE)
                .putProperties("feat", String.valueOf(Packets.Features.BIND.getNumber())).build());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 2);
            if (words.length < 2) {
                System.out.println("type: <group> <text>");
                continue;
            }
            client.send(Packets.Response.newBuilder().setType(Packets.Response.ResponseType.GROUP_MESSAGE)
                    .putProperties("qq", words[0]).putProperties("message", words[1]).build());
        }
    }

    public synchronized void send(Packets.Response response) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        response.writeDelimitedTo(bytes);
        ByteBuffer buffer = ByteBuffer.wrap(bytes.toByteArray());
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    @Override
    public void close() throws IOException {
        channel.close();
    }

    private void read() {
        try {
            InputStream in = Channels.newInputStream(channel);
            for (Packets.Request request; (request = Packets.Request.parseDelimitedFrom(in)) != null; ) {
                System.out.println("Request " + request.getType() + " " + request.getRequestID() + " " + request.getPropertiesMap());
                received.add(request);
                if (request.getType() == Packets.Request.RequestType.BIND) {
                    send(Packets.Response.newBuilder().setType(Packets.Response.ResponseType.DONE)
                            .setRequestID(request.getRequestID())
                            .putProperties("message", "bound " + request.getPropertiesOrThrow("qq")
                                    + " to code " + request.getPropertiesOrThrow("id"))
                            .build());
                }
            }
        } catch (IOException e) {
            System.out.println(e);
        }
        System.out.println("Disconnected");
    }
}
