/*
 * Mirai console plugin that, when enabled, loads its config and starts a RobotServer unless the
 * socket path still holds the placeholder value. It then subscribes to four events. Group messages
 * go to bind-command handling and to RobotQuestioner. Member joins get a name card and a greeting,
 * and member leaves get a farewell plus an UNBIND broadcast to clients that enabled BIND.
 * Bot-online events record the configured bot, which RobotServer reads through getBot to send
 * group messages.
 */
package cybevel.mirai.robot;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.mamoe.mirai.Bot;
import net.mamoe.mirai.console.plugin.jvm.JavaPlugin;
import net.mamoe.mirai.console.plugin.jvm.JvmPluginDescriptionBuilder;
import net.mamoe.mirai.contact.Member;
import net.mamoe.mirai.event.GlobalEventChannel;
import net.mamoe.mirai.event.events.BotOnlineEvent;
import net.mamoe.mirai.event.events.GroupMessageEvent;
import net.mamoe.mirai.event.events.MemberJoinEvent;
import net.mamoe.mirai.event.events.MemberLeaveEvent;
import net.mamoe.mirai.utils.MiraiLogger;

import cybevel.mirai.robot.commands.CommandBind;
import cybevel.mirai.robot.xiaoi.RobotQuestioner;

public class StarOceanMirai extends JavaPlugin {
    /**
     * Single instance the console loads; the constructor is private so no other instance is made.
     */
    public static final StarOceanMirai INSTANCE = new StarOceanMirai();

    private MiraiLogger logger;
    private Config config = Config.INSTANCE;
    private Bot myBot;
    private ExecutorService serverRunner = Executors.newSingleThreadExecutor();
    private RobotServer server;
    private StarOceanMirai() {
        super(new JvmPluginDescriptionBuilder("cybevel.starocean.mirai", "0.0.1")
                .author("StarOcean staffs")
                .name("StarOcean Mirai")
                .build());
        this.logger = getLogger();
    }

    @Override
    public void onEnable() {
        reloadPluginConfig(Config.INSTANCE);
        // With the placeholder path no server is created, so server stays null and every use below
        // checks for that.
        if (!Config.INSTANCE.getSocketPath().equals("**your-path**")) {
            server = new RobotServer(this, Config.INSTANCE.getSocketPath());
            server.start();
        }

        // parentScope ties each listener to this plugin's lifetime; subscribeAlways keeps it for
        // every event, not just the first.
        GlobalEventChannel.INSTANCE.parentScope(this).subscribeAlways(
                GroupMessageEvent.class, event -> {
                    String content = event.getMessage().contentToString();
                    // Splits on single spaces, so "/bind 123" gives ["/bind", "123"]; only an
                    // exact first token selects a command.
                    String[] ingredients = content.trim().split(" ");
                    if (ingredients.length > 0) {
                        switch (ingredients[0]) {
                            case "/bind":
                            case "/绑定":
                                CommandBind.process(this, event.getSender(), ingredients);
                                break;
                        }
                    }
                    // Runs for every group message, commands included, passing the sender's name
                    // card.
                    RobotQuestioner.ask(event.getGroup(), event.getSender().getNameCard(),content);
                }
        );

        GlobalEventChannel.INSTANCE.parentScope(this).subscribeAlways(
                MemberJoinEvent.class, event -> {
                    event.getMember().setNameCard("萌新请改群名牌");
                    event.getGroup().sendMessage("欢迎萌新^o^");
                }
        );
        GlobalEventChannel.INSTANCE.parentScope(this).subscribeAlways(
                BotOnlineEvent.class, event -> {
                    // Only the bot whose ID equals the configured robot is kept, so getBot is
                    // empty until that bot comes online.
                    if(event.getBot().getId() == config.getRobot()) {
                        myBot = event.getBot();
                    }
                }
        );
        GlobalEventChannel.INSTANCE.parentScope(this).subscribeAlways(
                MemberLeaveEvent.class, event -> {
                    Member member = event.getMember();
                    // The UNBIND request carries the leaving member's ID and has no request ID or
                    // response listener.
                    if(server != null && server.availableClients() > 0) {
                        server.sendRequestsWithFeature(
                                Packets.Features.BIND,
                                Packets.Request.newBuilder()
                                        .setType(Packets.Request.RequestType.UNBIND)
                                        .putProperties("qq", String.valueOf(member.getId()))
                                        .build()
                        );
                    }
                    event.getGroup().sendMessage(event.getMember().getNameCard() + "走了>_<");
                }
        );
    }

    @Override
    public void onDisable() {
        // Skipped when no server was created or it was never started.
        if(server != null && server.isRunning()){
            server.stop();
        }
    }

    public Optional<Bot> getBot(){
        return Optional.ofNullable(myBot);
    }

    public RobotServer getServer() {
        return server;
    }
}
