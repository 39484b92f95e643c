// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the servers that can't be had here (the app's own API, the messaging service and
 * the services beside them): one HTTP program on loopback with its state in memory. Each service
 * registers its routes (exact paths) from its constructor; the list is in the constructor below.
 */
public class StandInServer {

    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    private final HttpServer mHttpServer;
    private final ExecutorService mExecutor;
    private final Map<String, Route> mRoutes = new ConcurrentHashMap<String, Route>();
    private final Map<Class<?>, Object> mServices = new ConcurrentHashMap<Class<?>, Object>();

    private StandInServer() throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "standin-http");
                thread.setDaemon(true);
                return thread;
            }
        });
        mHttpServer.setExecutor(mExecutor);
        mHttpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });

        // The services, one line each.
        register(new ConfigService(this));
        register(new AccountService(this));
        register(new GoogleAuthService(this));
        register(new AddonsService(this));
        register(new UpdatesService(this));
        register(new ConversationsService(this));
        register(new FriendsService(this));
        register(new StoriesService(this));
        register(new LocationService(this));
        register(new FontsService(this));
        register(new ImojiService(this));
        register(new SnapTagService(this));
        register(new PrivacyService(this));
        register(new SigningService(this));
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.mHttpServer.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
    }

    public void stop() {
        mHttpServer.stop(0);
        mExecutor.shutdownNow();
    }

    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    public <S> S service(Class<S> type) {
        return type.cast(mServices.get(type));
    }

    private void register(Object service) {
        mServices.put(service.getClass(), service);
    }

    private void dispatch(HttpExchange exchange) {
        try {
            Call call = new Call(exchange);
            Route route = mRoutes.get(call.path());
            Reply reply;
            if (route == null) {
                reply = Reply.status(404, "Not Found");
            } else {
                try {
                    reply = route.handle(call);
                } catch (Refused refused) {
                    reply = refused.getReply();
                } catch (Exception e) {
                    reply = Reply.status(500, String.valueOf(e));
                }
            }
            reply.send(exchange);
        } catch (IOException ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start();
        System.out.println(server.getUrl());
        Thread.currentThread().join();
    }

}
