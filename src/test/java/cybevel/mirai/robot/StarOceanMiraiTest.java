/*
 * Starts Mirai Console once for the class, with the plugin jar and a config that points at a
 * temporary Unix socket and a local SpeechCloud. The tests drive it through ChatNetwork and check
 * replies by reading ChatNetwork.printed. bindClient connects a SocketClient and waits until BIND
 * is enabled, and tests that use a client close it at the end. Each test speaks in its own group,
 * 501 to 506, because expect only matches lines for the group it is given. startConsole and expect
 * are package-private so NoSocketPathTest can reuse them.
 */
package cybevel.mirai.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import net.mamoe.mirai.console.terminal.MiraiConsoleImplementationTerminal;
import net.mamoe.mirai.console.terminal.MiraiConsoleTerminalLoader;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ChatNetwork;
import standin.SocketClient;
import standin.SpeechCloud;

/**
 * The plugin's jobs, with its jar loaded by Mirai Console from plugins/ and the stand-ins of
 * stubs/ around it.
 */
public class StarOceanMiraiTest {
    private static String socketPath;

    @BeforeClass
    public static void startConsole() throws Exception {
        // A new temporary directory on each run, so no socket file left by an earlier run is in
        // the way.
        socketPath = Files.createTempDirectory("robot") + "/robot.sock";
        startConsole("console-test", socketPath);
    }

    /** Starts the console in target/FOLDER with the plugin jar, and brings bot 10001 online. */
    static void startConsole(String folder, String socketPath) throws Exception {
        // The plugin's questions go to this server. Port 0 picks a free port, which is written
        // into xiaoiUrl below, and "demo" matches xiaoiAppKey.
        int speechPort = SpeechCloud.start(0, "demo").getAddress().getPort();
        Path root = Paths.get("target", folder);
        Files.createDirectories(root.resolve("plugins"));
        Files.createDirectories(root.resolve("config/cybevel.starocean.mirai"));
        // The build must set the plugin.jar system property; without it Paths.get receives null
        // and throws.
        Path jar = Paths.get(System.getProperty("plugin.jar"));
        // REPLACE_EXISTING lets a rerun over the same target folder copy the jar again.
        Files.copy(jar, root.resolve("plugins").resolve(jar.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Written before the console starts, so the plugin finds it when loaded. robot 10001 is
        // the bot that is brought online below.
        Files.write(root.resolve("config/cybevel.starocean.mirai/config.yml"), String.join("\n",
                "socketPath: '" + socketPath + "'",
                "robot: 10001",
                "xiaoiUrl: 'http://127.0.0.1:" + speechPort + "/ask.do'",
                "xiaoiAppKey: demo",
                "xiaoiAppSecret: secret").getBytes("UTF-8"));
        MiraiConsoleTerminalLoader.INSTANCE.parse(new String[]{"--no-console"}, true);
        // Returns while the console keeps running on its own threads, rooted at the target folder.
        MiraiConsoleTerminalLoader.INSTANCE.startAsDaemon(new MiraiConsoleImplementationTerminal(root.toAbsolutePath()));
        ChatNetwork.online(10001);
        ChatNetwork.say(500, 1, "大家好"); // the bot learns of group 500
    }

    /** Waits for the next line printed for the group and checks it. */
    static void expect(long group, String line) throws InterruptedException {
        // ChatNetwork prints what the plugin sends to a group as "Group(id) <- text".
        String prefix = "Group(" + group + ") <- ";
        // Lines for other groups are taken off the queue and dropped. Each poll waits up to 15 s,
        // so a steady stream of other lines can stretch the total wait.
        for (String printed; (printed = ChatNetwork.printed.poll(15, TimeUnit.SECONDS)) != null; ) {
            if (printed.startsWith(prefix)) {
                // The first line for this group must match exactly; a different reply fails the
                // test rather than being skipped.
                assertEquals(prefix + line, printed);
                return;
            }
        }
        // Reached when a poll gets nothing for 15 s.
        throw new AssertionError("nothing sent to group " + group);
    }

    /** A client that got CONNECTED, enabled BIND and had the bot say "ready" in group 500. */
    private static SocketClient bindClient() throws Exception {
        // The plugin's server sends CONNECTED on each new connection, so it is the first request
        // the client receives.
        SocketClient client = new SocketClient(socketPath);
        assertEquals(Packets.Request.RequestType.CONNECTED, client.received.poll(15, TimeUnit.SECONDS).getType());
        // The feature is sent as its enum number written as a decimal string under "feat".
        client.send(Packets.Response.newBuilder().setType(Packets.Response.ResponseType.ENABLE_FEATURE)
                .putProperties("feat", String.valueOf(Packets.Features.BIND.getNumber())).build());
        // Responses are handled in order: BIND is enabled once this GROUP_MESSAGE reaches the group.
        client.send(Packets.Response.newBuilder().setType(Packets.Response.ResponseType.GROUP_MESSAGE)
                .putProperties("qq", "500").putProperties("message", "ready").build());
        expect(500, "ready");
        return client;
    }

    @Test
    public void bindIsAnsweredByTheClient() throws Exception {
        // try-with-resources closes the client, so later tests see it disconnect.
        try (SocketClient client = bindClient()) {
            ChatNetwork.say(501, 42, "/bind 1234");
            Packets.Request bind = client.received.poll(15, TimeUnit.SECONDS);
            assertEquals(Packets.Request.RequestType.BIND, bind.getType());
            assertEquals("1234", bind.getPropertiesOrThrow("id"));
            assertEquals("42", bind.getPropertiesOrThrow("qq"));
            // 0 is the protobuf default, so a non-zero id shows that the plugin set one.
            // SocketClient echoes it in its DONE reply.
            assertNotEquals(0, bind.getRequestID());
            // The reply mentions the sender ahead of the message SocketClient built from qq and
            // id.
            expect(501, "@42bound 42 to code 1234");
        }
    }

    @Test
    public void bindErrors() throws Exception {
        // A code that is not a number gets the wrong-code reply; the Chinese command with no code
        // gets the format hint.
        ChatNetwork.say(502, 42, "/bind abc");
        expect(502, "随机码不对!");
        ChatNetwork.say(502, 42, "/绑定");
        expect(502, "格式错误! 输入/绑定 随机码");
        // Clients of other tests may still be closing: ask until the server has none left.
        for (int i = 0; ; i++) {
            ChatNetwork.say(502, 42, "/bind 1");
            String printed = ChatNetwork.printed.poll(1, TimeUnit.SECONDS);
            if ("Group(502) <- 服务器似乎没有连接上哦~".equals(printed)) break;
            if (i == 10) throw new AssertionError("no reply without clients");
        }
    }

    @Test
    public void featureThatIsMissingOrUnknownIsIgnored() throws Exception {
        // other enables nothing the plugin knows: its first ENABLE_FEATURE has no "feat" and its
        // second names the unknown number 7.
        try (SocketClient client = bindClient(); SocketClient other = new SocketClient(socketPath)) {
            assertEquals(Packets.Request.RequestType.CONNECTED, other.received.poll(15, TimeUnit.SECONDS).getType());
            other.send(Packets.Response.newBuilder().setType(Packets.Response.ResponseType.ENABLE_FEATURE).build());
            other.send(Packets.Response.newBuilder().setType(Packets.Response.ResponseType.ENABLE_FEATURE)
                    .putProperties("feat", "7").build());
            ChatNetwork.say(503, 42, "/bind 99");
            expect(503, "@42bound 42 to code 99");
            // Nothing beyond CONNECTED reaches other within 500 ms, so the bind went only to the
            // client with BIND enabled.
            assertNull(other.received.poll(500, TimeUnit.MILLISECONDS));
        }
    }

    @Test
    public void memberJoinsAndLeaves() throws Exception {
        try (SocketClient client = bindClient()) {
            ChatNetwork.join(505, 43);
            expect(505, "欢迎萌新^o^");
            // A leaving member makes the plugin send UNBIND with the member's number to the bind
            // client, then post a line to the group.
            ChatNetwork.leave(505, 43);
            Packets.Request unbind = client.received.poll(15, TimeUnit.SECONDS);
            assertEquals(Packets.Request.RequestType.UNBIND, unbind.getType());
            assertEquals("43", unbind.getPropertiesOrThrow("qq"));
            expect(505, "萌新请改群名牌走了>_<");
        }
    }

    @Test
    public void questionsAreAnswered() throws Exception {
        // This message has no bot name and must get no reply; a reply would be the first line
        // expect sees and would fail the test.
        ChatNetwork.say(506, 42, "大家好");
        // The name is cut from the front, with or without @ and as either 小星 or 小星星, and the rest
        // is asked. SpeechCloud answers with 你说的是： followed by the question.
        ChatNetwork.say(506, 42, "小星 今天天气");
        expect(506, "你说的是：今天天气");
        ChatNetwork.say(506, 42, "小星星 明天");
        expect(506, "你说的是：明天");
        ChatNetwork.say(506, 42, "@小星星 后天");
        expect(506, "你说的是：后天");
        ChatNetwork.say(506, 42, "@小星 星期");
        expect(506, "你说的是：星期");
        // The name alone is asked as 你好.
        ChatNetwork.say(506, 42, "小星");
        expect(506, "你说的是：你好");
    }
}
