/*
 * Asks questions without blocking the caller. Each call runs on a shared cached thread pool and
 * builds a fresh configuration and ask service pointed at the configured url. It sends the
 * question with the configured app key and secret, then hands the callback either the 200 response
 * or null. The callback runs on the pool thread.
 */
package cybevel.mirai.robot.xiaoi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import com.fenverio.ask.sdk.AskRequest;
import com.fenverio.ask.sdk.AskResponse;
import com.fenverio.ask.sdk.AskService;
import com.fenverio.ask.sdk.CloudConfiguration;
import com.fenverio.ask.sdk.CloudNotInitializedException;
import com.fenverio.ask.sdk.CloudServiceFactoryImpl;

import cybevel.mirai.robot.Config;

public class XiaoIRobot {
    /**
     * A cached pool starts threads as needed and reuses idle ones, so concurrent questions never
     * wait for each other.
     */
    private static final ExecutorService asker = Executors.newCachedThreadPool();

    /**
     * Asks off the caller's thread; the callback gets the response, or null when the request
     * failed or its status is not 200.
     */
    public static void ask(String userId, String question, Consumer<AskResponse> callback){
        asker.execute(() -> {
            // Only the url comes from Config. Every other setting keeps the service default,
            // because the configuration is new on each call.
            CloudConfiguration configuration = new CloudConfiguration();
            configuration.setUrl(Config.INSTANCE.getXiaoiUrl());
            // A new service, and so a new HttpClient, is built for every question.
            AskService service = new CloudServiceFactoryImpl().createAskService();
            service.init(configuration);
            AskResponse response = null;
            try {
                // userId may be blank; ask then substitutes a random id.
                response = service.ask(new AskRequest(userId, Config.INSTANCE.getXiaoiAppKey(), Config.INSTANCE.getXiaoiAppSecret(), question));
            } catch (CloudNotInitializedException e) {
                e.printStackTrace();
            }
            // A failed request arrives as status 404 and an unsent one as null; both reach the
            // callback as null.
            callback.accept(response != null && response.getStatus() == 200 ? response : null);
        });
    }
}
