package cybevel.mirai.robot;

import org.junit.Test;

import standin.ChatNetwork;

/** The plugin as a user first runs it: socketPath left at its placeholder, so no server starts. */
public class NoSocketPathTest {
    @Test
    public void bindIsRefusedWithoutServer() throws Exception {
        // With the placeholder path no socket server runs, so /bind gets the no-server reply.
        StarOceanMiraiTest.startConsole("console-no-socket", "**your-path**");
        ChatNetwork.say(500, 42, "/bind 1234");
        StarOceanMiraiTest.expect(500, "服务器似乎没有连接上哦~");
    }
}
