package cybevel.mirai.robot.commands;

import java.util.OptionalInt;

import net.mamoe.mirai.contact.Member;
import net.mamoe.mirai.message.data.At;
import net.mamoe.mirai.message.data.MessageChainBuilder;

import cybevel.mirai.robot.Packets;
import cybevel.mirai.robot.RobotServer;
import cybevel.mirai.robot.StarOceanMirai;
import cybevel.mirai.robot.utils.NumberUtils;

/**
 * Handles the bind command. Replies go to the sender's group; the server's answer is relayed there
 * with an at-mention of the sender.
 */
public class CommandBind {
    public static void process(StarOceanMirai plugin, Member sender, String[] args) {
        if (args.length == 2) {
            //处理绑定请求
            OptionalInt id = NumberUtils.parseSignedInt(args[1]);
            if(!id.isPresent()) {
                sender.getGroup().sendMessage("随机码不对!");
                return;
            }

            // Refuses early when no server runs or no client is connected, so no packet ID is taken
            // and no listener is left waiting.
            if (plugin.getServer() == null || plugin.getServer().availableClients() == 0) {
                sender.getGroup().sendMessage("服务器似乎没有连接上哦~");
                return;
            }
            //集群内可用，发送绑定请求
            long packetID = RobotServer.acquirePacketID();

            // The listener is keyed by the same packetID as the request, and registered before it
            // is sent so that a quick answer is not lost. getPropertiesOrThrow
            // fails if the response has no "message" property.
            plugin.getServer().listenForResponse(packetID, (res) -> {
                //原样返回，不修改
                String message = res.getPropertiesOrThrow("message");
                sender.getGroup().sendMessage(new MessageChainBuilder()
                        .append(new At(sender.getId()))
                        .append(message)
                        .build());
            });

            plugin.getServer().sendRequestsWithFeature(Packets.Features.BIND,
                    Packets.Request.newBuilder()
                            .setType(Packets.Request.RequestType.BIND)
                            .setRequestID(packetID)
                            .putProperties("id", args[1])
                            .putProperties("qq", String.valueOf(sender.getId()))
                            .build());
        }
        else {
            sender.getGroup().sendMessage("格式错误! 输入/绑定 随机码");
        }
    }
}
