/*
 * Standalone server for trying the Unix socket transport: main binds a fixed socket path and then
 * parks the main thread. It sets up event loops the same way as RobotServer, but its pipeline has
 * no codecs, so clients' raw bytes reach this handler. Every lifecycle event, message and
 * exception is printed to standard output and then passed on down the pipeline. It never writes
 * anything back to clients.
 */
package cybevel.mirai.robot;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ServerChannel;
import io.netty.channel.epoll.Epoll;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerDomainSocketChannel;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.kqueue.KQueue;
import io.netty.channel.kqueue.KQueueEventLoopGroup;
import io.netty.channel.kqueue.KQueueServerDomainSocketChannel;
import io.netty.channel.unix.DomainSocketAddress;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;

import org.jetbrains.annotations.NotNull;

/**
 * Sharable is required because the same instance is added to every connection's pipeline.
 */
@ChannelHandler.Sharable
public class TestServer extends ChannelInboundHandlerAdapter {
    private static final AtomicLong packetID = new AtomicLong(0);
    private final String socketPath;
    private final ChannelGroup connectedChannels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    private Channel serverChannel;
    private AtomicBoolean started = new AtomicBoolean(false);
    private AtomicBoolean running = new AtomicBoolean(false);
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    public TestServer(){
        this.socketPath = "/tmp/qqrobot.sock";
    }

    public void start(){
        // Unlike RobotServer, nothing stops a second call from starting again.
        started.set(true);
        File sockFile = new File(socketPath);
        if(sockFile.exists()){
            sockFile.delete();
        }
        sockFile.deleteOnExit();
        Class<? extends ServerChannel> serverChannelClass = null;

        // Epoll first, then kqueue; the boss group has one accepting thread.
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
        b.group(bossGroup, workerGroup)
                .channel(serverChannelClass)
                .option(ChannelOption.SO_BACKLOG,4)
                .childHandler(
                        new ChannelInitializer<Channel>() {
                            @Override
                            protected void initChannel(Channel ch) throws Exception {
                                ChannelPipeline pipeline = ch.pipeline();
                                // The only handler, so channelRead receives raw ByteBuf messages.
                                pipeline.addLast("my_handler", TestServer.this);

                            }
                        }
                );
        // Blocks until the bind completes and rethrows a bind failure.
        ChannelFuture future = b.bind(address).syncUninterruptibly();
        serverChannel = future.channel();
        running.set(true);
        System.out.println("StarOcean Mirai socket server started on " + socketPath);
    }

    /**
     * Usable only after start has assigned the groups and server channel; main never calls it.
     */
    public void stop(){
        System.out.println("Stopping StarOcean Mirai socket server");
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
        running.set(false);
        serverChannel.close().syncUninterruptibly();
        System.out.println("StarOcean Mirai socket server closed");
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        System.out.println(ctx.channel() + " registered");
        super.channelRegistered(ctx);
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        System.out.println(ctx.channel() + " unregistered");
        super.channelUnregistered(ctx);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Channel channel =  ctx.channel();
        // The group lets availableClients count open connections; channelInactive removes each one
        // again.
        connectedChannels.add(channel);
        System.out.println(channel + " active");
        ctx.fireChannelActive();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        connectedChannels.remove(ctx.channel());
        System.out.println(ctx.channel() + " inactive");
        ctx.fireChannelInactive();
    }

    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        System.out.println(msg + " from " + ctx.channel());
        // Forwarding sends the buffer to Netty's tail, which releases it and logs it as unhandled.
        ctx.fireChannelRead(msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception{
        System.out.println("Error occurred in Mirai socket server" + ctx.channel());
        cause.printStackTrace();
        ctx.fireExceptionCaught(cause);
    }

    public int availableClients(){
        return connectedChannels.size();
    }

    public boolean isRunning(){
        return running.get();
    }


    /**
     * Separate counter from RobotServer's; returns 1 on the first call.
     */
    public static long acquirePacketID(){
        return packetID.incrementAndGet();
    }


    public static void main(String[] args) {
        new TestServer().start();
        // Keeps the main thread waiting while Netty serves connections; park can return
        // spuriously, after which main ends.
        LockSupport.park();
    }
}
