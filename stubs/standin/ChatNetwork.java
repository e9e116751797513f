/*
 * Stand-in for the chat network (QQ's servers, a sign-in service that is not rebuilt here).
 * It starts the real Mirai Console and adds the console command /qq, with which a user brings a
 * never-logged-in bot of mirai-core online and has members of stand-in groups speak, join and
 * leave. Groups and members are proxies: what the plugin sends or sets on them is printed.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.Unit;
import net.mamoe.mirai.Bot;
import net.mamoe.mirai.BotFactory;
import net.mamoe.mirai.console.command.CommandManager;
import net.mamoe.mirai.console.command.CommandSender;
import net.mamoe.mirai.console.command.ConsoleCommandOwner;
import net.mamoe.mirai.console.command.java.JRawCommand;
import net.mamoe.mirai.console.MiraiConsole;
import net.mamoe.mirai.console.terminal.MiraiConsoleImplementationTerminal;
import net.mamoe.mirai.console.terminal.MiraiConsoleTerminalLoader;
import net.mamoe.mirai.console.terminal.MiraiConsoleTerminalLoaderKt;
import net.mamoe.mirai.contact.Group;
import net.mamoe.mirai.contact.Member;
import net.mamoe.mirai.contact.MemberPermission;
import net.mamoe.mirai.contact.NormalMember;
import net.mamoe.mirai.event.EventKt;
import net.mamoe.mirai.event.events.BotOnlineEvent;
import net.mamoe.mirai.event.events.GroupMessageEvent;
import net.mamoe.mirai.event.events.MemberJoinEvent;
import net.mamoe.mirai.event.events.MemberLeaveEvent;
import net.mamoe.mirai.message.data.Message;
import net.mamoe.mirai.message.data.MessageChain;
import net.mamoe.mirai.message.data.MessageChainBuilder;
import net.mamoe.mirai.message.data.OnlineMessageSource;
import net.mamoe.mirai.message.data.SingleMessage;
import net.mamoe.mirai.utils.BotConfiguration;

public class ChatNetwork {
    /** Every line printed for what the plugin did, in order. */
    public static final BlockingQueue<String> printed = new LinkedBlockingQueue<>();
    private static final Map<Long, Group> groups = new HashMap<>();
    private static final Map<String, NormalMember> members = new HashMap<>();
    private static Bot bot;

    public static void main(String[] args) throws InterruptedException {
        MiraiConsoleTerminalLoader.INSTANCE.parse(args, true);
        MiraiConsoleTerminalLoader.INSTANCE.startAsDaemon(new MiraiConsoleImplementationTerminal());
        CommandManager.INSTANCE.registerCommand(new QQCommand(), false);
        MiraiConsole.INSTANCE.getJob().invokeOnCompletion(cause -> {
            MiraiConsoleTerminalLoaderKt.exitProcessAndForceHalt(0);
            return Unit.INSTANCE;
        });
        // The console's threads are daemons: main waits, so the JVM lives until /stop.
        Thread.currentThread().join();
    }

    public static synchronized void online(long botId) {
        // The bot gets an empty password and never logs in. Broadcasting BotOnlineEvent by hand
        // replaces mirai's login, after which mirai itself broadcasts that event.
        bot = BotFactory.INSTANCE.newBot(botId, "", new BotConfiguration());
        EventKt.broadcast(new BotOnlineEvent(bot));
    }

    public static void say(long group, long member, String text) {
        NormalMember sender = member(group, member);
        MessageChain chain = new MessageChainBuilder().append(new Source(sender)).append(text).build();
        EventKt.broadcast(new GroupMessageEvent(sender.getNameCard(), MemberPermission.MEMBER, sender, chain, 0));
    }

    public static void join(long group, long member) {
        EventKt.broadcast(new MemberJoinEvent.Active(member(group, member)));
    }

    public static void leave(long group, long member) {
        EventKt.broadcast(new MemberLeaveEvent.Quit(member(group, member)));
    }

    private static void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    private static synchronized Group group(long id) {
        return groups.computeIfAbsent(id, key -> {
            Group group = proxy(Group.class, id, "Group(" + id + ")", null);
            // Groups go straight into the bot's contact list; in mirai that list is filled from
            // the server at login.
            bot.getGroups().delegate.add(group);
            return group;
        });
    }

    private static synchronized NormalMember member(long groupId, long id) {
        Group group = group(groupId);
        return members.computeIfAbsent(groupId + "/" + id,
                key -> proxy(NormalMember.class, id, "Member(" + id + ")", group));
    }

    private static <T> T proxy(Class<T> type, long id, String name, Group group) {
        String[] nameCard = {"member" + id};
        InvocationHandler handler = (self, method, args) -> {
            switch (method.getName()) {
                case "getId": return id;
                case "getBot": return bot;
                case "getGroup": return group;
                case "getNameCard": case "getNick": return nameCard[0];
                case "setNameCard":
                    nameCard[0] = (String) args[0];
                    print(name + " name card: " + args[0]);
                    return null;
                // Only prints the message and returns null, whereas mirai's sendMessage sends to
                // the server and returns a MessageReceipt.
                case "sendMessage":
                    print(name + " <- " + (args[0] instanceof Message ? ((Message) args[0]).contentToString() : args[0]));
                    return null;
                case "getCoroutineContext": return bot.getCoroutineContext();
                case "hashCode": return Long.hashCode(id);
                case "equals": return self == args[0];
                case "toString": return name;
                default:
                    Class<?> result = method.getReturnType();
                    // Every other member method gives false, 0 or null, not what a real group or
                    // member would return.
                    return result == boolean.class ? false : result == int.class ? 0 : result == long.class ? 0L : null;
            }
        };
        return type.cast(Proxy.newProxyInstance(ChatNetwork.class.getClassLoader(), new Class<?>[]{type}, handler));
    }

    /** The source that mirai-core needs in a group message's chain. */
    private static class Source extends OnlineMessageSource.Incoming.FromGroup {
        private final Member sender;

        Source(Member sender) {
            this.sender = sender;
        }

        @Override public Member getSender() { return sender; }
        @Override public Bot getBot() { return bot; }
        /**
         * The ids and time are fixed at zero, whereas mirai's message sources carry the values the
         * server assigned.
         */
        @Override public int[] getIds() { return new int[]{0}; }
        @Override public int[] getInternalIds() { return new int[]{0}; }
        @Override public int getTime() { return 0; }
        @Override public long getFromId() { return sender.getId(); }
        @Override public long getTargetId() { return sender.getGroup().getId(); }
        @Override public MessageChain getOriginalMessage() { return new MessageChainBuilder().build(); }
        @Override public boolean isOriginalMessageInitialized() { return true; }
    }

    /** /qq online BOT | say GROUP MEMBER TEXT | join GROUP MEMBER | leave GROUP MEMBER */
    private static class QQCommand extends JRawCommand {
        QQCommand() {
            super(ConsoleCommandOwner.INSTANCE, "qq", new String[0], ConsoleCommandOwner.INSTANCE.getParentPermission());
            setUsage("/qq online <bot> | say <group> <member> <text> | join <group> <member> | leave <group> <member>");
        }

        @Override
        public void onCommand(CommandSender sender, MessageChain args) {
            List<String> words = new ArrayList<>();
            for (SingleMessage word : args) {
                words.add(word.contentToString());
            }
            switch (words.get(0)) {
                case "online": online(Long.parseLong(words.get(1))); break;
                case "say": say(Long.parseLong(words.get(1)), Long.parseLong(words.get(2)),
                        String.join(" ", words.subList(3, words.size()))); break;
                case "join": join(Long.parseLong(words.get(1)), Long.parseLong(words.get(2))); break;
                case "leave": leave(Long.parseLong(words.get(1)), Long.parseLong(words.get(2))); break;
                default: System.out.println(getUsage());
            }
        }
    }
}
