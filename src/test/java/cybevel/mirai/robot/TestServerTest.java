/*
 * Checks that TestServer prints a line when a client connects and another after reading its bytes.
 * It captures System.out while a Unix-socket client writes "hello".
 */
package cybevel.mirai.robot;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.junit.Test;

public class TestServerTest {

    @Test
    public void printsConnectionAndMessage() throws Exception {
        // Saved so the finally block can put it back even if the test fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once, which the polling loop below
        // depends on.
        System.setOut(new PrintStream(printed, true));
        TestServer server = new TestServer();
        try {
            server.start();
            try (SocketChannel client = SocketChannel.open(StandardProtocolFamily.UNIX)) {
                // The fixed path TestServer must listen on, so nothing else may use it while the
                // test runs.
                client.connect(UnixDomainSocketAddress.of("/tmp/qqrobot.sock"));
                client.write(ByteBuffer.wrap("hello".getBytes()));
                // Waits at most 50 × 100 ms = 5 s and stops early once "widx: 5" appears, which
                // the test expects after the five bytes of "hello".
                for (int i = 0; i < 50 && !printed.toString().contains("widx: 5"); i++) {
                    Thread.sleep(100);
                }
            }
        } finally {
            // Stopping the server and restoring System.out run even when connecting fails.
            server.stop();
            System.setOut(out);
        }
        // The captured output serves as the failure message.
        assertTrue(printed.toString(), printed.toString().contains(" active"));
        assertTrue(printed.toString(), printed.toString().contains("widx: 5"));
    }
}
