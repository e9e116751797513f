/*
 * Runs a Netty server on a Unix domain socket that trades length-prefixed protobuf messages with
 * local clients: it sends Requests and receives Responses. start binds the socket with epoll or
 * kqueue, and every connection's pipeline ends in this one shared handler instance. Clients opt
 * into features with ENABLE_FEATURE, and sendRequestsWithFeature writes only to channels that did.
 * Callers register a callback per request ID with listenForResponse; a DONE or ERROR response runs
 * and removes it, and a background cleaner drops listeners left waiting too long. GROUP_MESSAGE
 * responses are relayed to a group through the plugin's bot.
 */
package cybevel.mirai.robot;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ServerChannel;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.epoll.Epoll;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerDomainSocketChannel;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.kqueue.KQueue;
import io.netty.channel.kqueue.KQueueEventLoopGroup;
import io.netty.channel.kqueue.KQueueServerDomainSocketChannel;
import io.netty.channel.unix.DomainSocketAddress;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.GlobalEventExecutor;
import io.netty.util.internal.logging.InternalLoggerFactory;
import io.netty.util.internal.logging.JdkLoggerFactory;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.mamoe.mirai.utils.MiraiLogger;

import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import cybevel.mirai.robot.utils.NumberUtils;

/**
 * Sharable is required because initChannel adds this same instance to every connection's pipeline,
 * and Netty refuses to add a non-sharable handler twice; state shared across connections is
 * therefore held in concurrent collections.
 */
@ChannelHandler.Sharable
public class RobotServer extends SimpleChannelInboundHandler<Packets.Response> {
    /**
     * Per-channel attribute holding the features that client enabled; channelActive gives each
     * channel its own list.
     */
    private static final AttributeKey<List<Packets.Features>> ENABLED_FEATURES_KEY = AttributeKey.newInstance("EnabledFeatures");
    /**
     * Static, so every RobotServer instance draws from one counter.
     */
    private static final AtomicLong packetID = new AtomicLong(0);
    private final String socketPath;
    private final StarOceanMirai plugin;
    private final MiraiLogger logger;
    private final ChannelGroup connectedChannels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    /**
     * Keyed by request ID; registering the same ID twice replaces the earlier callback.
     */
    private final Map<Long,ListeningEntry> listeningEntryMap = new ConcurrentHashMap<>();
    private final ExecutorService cleanerService = Executors.newSingleThreadExecutor();
    private Channel serverChannel;
    private AtomicBoolean started = new AtomicBoolean(false);
    private AtomicBoolean running = new AtomicBoolean(false);
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    public RobotServer(StarOceanMirai plugin, String socketPath){
        this.socketPath = socketPath;
        this.plugin = plugin;
        this.logger = plugin.getLogger();
    }

    /**
     * Only the first call starts the server; a later call logs an error with a stack trace and
     * returns.
     */
    public void start(){
        if(started.get()) {
            logger.error("Attempting to start robot server twice");
            new Throwable("STACK TRACE").printStackTrace();
            return;
        }
        started.set(true);
        File sockFile = new File(socketPath);
        // A socket file left at the path would make the bind fail, so it is removed first;
        // deleteOnExit removes the new one when the JVM exits.
        if(sockFile.exists()){
            sockFile.delete();
        }
        sockFile.deleteOnExit();
        Class<? extends ServerChannel> serverChannelClass = null;

        // Prefers epoll, then kqueue, and fails when neither native transport is present. The boss
        // group has one thread to accept connections; the worker group uses Netty's default thread
        // count.
        if(Epoll.isAvailable()){
            bossGroup = new EpollEventLoopGroup(1);
            workerGroup = new EpollEventLoopGroup();
            serverChannelClass = EpollServerDomainSocketChannel.class;
        } else if(KQueue.isAvailable()) {
            bossGroup = new KQueueEventLoopGroup(1);
            workerGroup = new KQueueEventLoopGroup();
            serverChannelClass = KQueueServerDomainSocketChannel.class;
        } else {
            throw new UnsatisfiedLinkError("No unix socket service available");
        }
        DomainSocketAddress address = new DomainSocketAddress(socketPath);
        ServerBootstrap b = new ServerBootstrap();
        // Switches Netty's internal logging to JDK logging for the whole JVM, not just this
        // server.
        InternalLoggerFactory.setDefaultFactory(new JdkLoggerFactory());
        b.group(bossGroup, workerGroup)
                .channel(serverChannelClass)
                .option(ChannelOption.SO_BACKLOG,4)
                .childHandler(
                        new ChannelInitializer<Channel>() {
                            @Override
                            protected void initChannel(Channel ch) throws Exception {
                                ChannelPipeline pipeline = ch.pipeline();
                                // Inbound bytes are split on their varint32 length prefix and then
                                // parsed as Response. Outbound handlers run from the tail back, so
                                // a Request is serialized by the encoder first and then given its
                                // length prefix.
                                pipeline.addLast("frame_decoder", new ProtobufVarint32FrameDecoder());
                                pipeline.addLast("decoder", new ProtobufDecoder(Packets.Response.getDefaultInstance()));
                                pipeline.addLast("frame_prepender", new ProtobufVarint32LengthFieldPrepender());
                                pipeline.addLast("encoder", new ProtobufEncoder());
                                pipeline.addLast("my_handler", RobotServer.this);
                            }
                        }
                );
        // Blocks until the bind completes and rethrows a bind failure.
        ChannelFuture future = b.bind(address).syncUninterruptibly();
        serverChannel = future.channel();
        running.set(true);
        // Runs after running is set, otherwise the cleaner's loop would end at once.
        cleanerService.execute(new TaskCleaner(this));
        logger.info("StarOcean Mirai socket server started on " + socketPath);
    }

    /**
     * Call only after a successful start, since it uses the groups and server channel start
     * assigned. shutdown does not interrupt the cleaner, so its thread ends only after its current
     * sleep of up to a minute.
     */
    public void stop(){
        logger.info("Stopping StarOcean Mirai socket server");
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
        running.set(false);
        cleanerService.shutdown();
        serverChannel.close().syncUninterruptibly();
        logger.info("StarOcean Mirai socket server closed");
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Channel channel =  ctx.channel();
        // Starts each channel with no features, so it gets no feature requests until it sends
        // ENABLE_FEATURE. Set before the channel joins the group that broadcasts read.
        channel.attr(ENABLED_FEATURES_KEY).set(new CopyOnWriteArrayList<>());
        connectedChannels.add(channel);
        logger.info(channel + " connected");
        // Greets each new client; its request ID comes from System.nanoTime, not from
        // acquirePacketID.
        channel.writeAndFlush(
                Packets.Request.newBuilder()
                        .setType(Packets.Request.RequestType.CONNECTED)
                        .setRequestID(System.nanoTime())
                        .build()
        );
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        connectedChannels.remove(ctx.channel());
        logger.info(ctx + " disconnected");
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packets.Response msg) throws Exception {
        Channel channel = ctx.channel();
        // Response types without a case here are ignored.
        switch (msg.getType()) {
            case DONE:
            case ERROR: {
                // The callback runs on this channel's event-loop thread, so a slow callback delays
                // that connection's reads. A response whose ID has no listener, for example one
                // already cleaned up, is dropped.
                ListeningEntry entry = listeningEntryMap.get(msg.getRequestID());
                if(entry != null){
                    entry.callback.accept(msg);
                }
                listeningEntryMap.remove(msg.getRequestID());
                break;
            }
            case ENABLE_FEATURE: {
                // A missing feat property falls back to the default string before parsing.
                // Handling stops without reply when parsing yields nothing or no Features constant
                // has that number.
                OptionalInt featureID = NumberUtils.parseSignedInt(msg.getPropertiesOrDefault("feat", "NO"));
                if(!featureID.isPresent()) return;
                Packets.Features feature = Packets.Features.forNumber(featureID.getAsInt());
                if(feature == null) return;
                // Enabling a feature twice stores it twice, which leaves contains checks
                // unchanged. The copy-on-write list lets a broadcast on another thread iterate a
                // snapshot while this adds.
                channel.attr(ENABLED_FEATURES_KEY).get().add(feature);
                logger.debug("Client " + ctx + " requested feature " + feature.name());
                break;
            }
            case GROUP_MESSAGE: {
                // qq names the target group; return and break have the same effect here because
                // nothing follows the switch.
                OptionalLong groupQQ = NumberUtils.parseSignedLong(msg.getPropertiesOrDefault("qq", "NO"));
                if(!groupQQ.isPresent()) return;
                if(!msg.containsProperties("message")) break;
                // Nothing is sent until the configured bot has come online, nor to a group it is not in.
                plugin.getBot().map(bot -> bot.getGroup(groupQQ.getAsLong())).ifPresent(group -> {
                    // The fallback text is never used, because the message property was checked
                    // just above.
                    group.sendMessage(msg.getPropertiesOrDefault("message", "null"));
                });
                break;
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception{
        logger.error("Error occurred in Mirai socket server" + ctx, cause);
        // This handler is last in the pipeline, so the forwarded exception reaches Netty's tail,
        // which logs it as unhandled.
        ctx.fireExceptionCaught(cause);
    }

    /**
     * Writes the requests in order to each connected channel whose list holds the feature. If no
     * channel has it, the requests go nowhere, and nothing is reported to the caller.
     */
    public void sendRequestsWithFeature(Packets.Features feature, Packets.Request... requests){
        connectedChannels.forEach(channel -> {
            if(channel.attr(RobotServer.ENABLED_FEATURES_KEY).get().contains(feature)) {
                for(int i = 0;i < requests.length; i++) {
                    channel.writeAndFlush(requests[i]);
                }
            }
        });
    }

    /**
     * Register before writing the request, since a reply that arrives first finds no entry and is
     * dropped. The entry is removed when a DONE or ERROR response with this ID arrives, or by the
     * cleaner.
     */
    public void listenForResponse(long requestID, Consumer<Packets.Response> callback){
        ListeningEntry entry = new ListeningEntry();
        entry.requestID = requestID;
        entry.requestTime = System.currentTimeMillis();
        entry.callback = callback;
        listeningEntryMap.put(requestID,entry);
    }
    public int availableClients(){
        return connectedChannels.size();
    }

    public boolean isRunning(){
        return running.get();
    }


    /**
     * Returns 1 on the first call, then 2, and so on.
     */
    public static long acquirePacketID(){
        return packetID.incrementAndGet();
    }

    private static class ListeningEntry {
        private long requestID;
        private long requestTime;
        private Consumer<Packets.Response> callback;
    }

    // Every minute, drops response listeners that have waited longer than a minute.
    private static class TaskCleaner implements Runnable{

        private final RobotServer server;

        private TaskCleaner(RobotServer server) {
            this.server = server;
        }

        @Override
        public void run() {
            // Sleeps before each sweep, and an interrupt is only printed, so the loop checks
            // running only between sweeps. Example: a listener registered 10 s before a sweep is
            // 10 s old there and kept; at the next sweep it is 70 s old, over 60000 ms, and
            // dropped.
            while(server.running.get()) {
                try {
                    Thread.sleep(60000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long currentTime = System.currentTimeMillis();
                server.listeningEntryMap.values().removeIf(value -> currentTime - value.requestTime > 60000);
            }
        }
    }
}
