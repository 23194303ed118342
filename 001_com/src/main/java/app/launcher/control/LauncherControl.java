/*
 * Holds one process-wide launcher. configure stores a token and ports; start builds a
 * LauncherServer from them, starts it, then starts a background thread that blocks in join until
 * the server stops. startFromUrl chains these steps: it stops any running server, parses the URL
 * with LaunchConfig, then configures and starts again. stop shuts the server down and interrupts
 * the join thread.
 */
package app.launcher.control;

import app.launcher.LaunchConfig;
import app.launcher.LauncherServer;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LauncherControl {

    private static final Logger LOGGER = LogManager.getLogger(LauncherControl.class);

    private static LauncherControl instance = null;

    private String token;
    private List<Integer> ports;

    private LauncherServer server;
    private Thread serverThread;

    public static LauncherControl getInstance() {
        // Created lazily on the first call; later calls return the same instance.
        if (instance == null) {
            instance = new LauncherControl();
        }
        return instance;
    }

    /**
     * disable default constructor
     */
    private LauncherControl() {
    }

    public void configure (String token, List<Integer> ports) {
        this.token = token;
        this.ports = ports;
    }

    public void start() {
        server = new LauncherServer(token, ports);
        try {
            server.start();
            // join blocks, so it runs on its own thread and start can return. If server.start
            // threw, no thread is created.
            serverThread = new Thread(() -> {
                try {
                    server.join();
                } catch (InterruptedException ex) {
                    LOGGER.error(ex.getMessage(), ex);
                    throw new RuntimeException(ex);
                }
            });
            serverThread.start();
        } catch (Exception e) {
            LOGGER.catching(e);
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        try {
            if (server != null) {
                server.stop();
                serverThread.interrupt();
            }
            server = null;
            serverThread = null;
        } catch (Exception e) {
            LOGGER.catching(e);
            throw new RuntimeException(e);
        } finally {
            // The finally block clears both fields even when server.stop throws, so a later stop
            // does not act on the old server again.
            server = null;
            serverThread = null;
        }
    }

    public static boolean isDitecLauncher(String url) {
        return url.contains("ditec-dlauncher");
    }

    public static void startFromUrl(String url) {
        try {
            // A failure while stopping the old server is only logged, so it does not prevent
            // starting with the new configuration.
            getInstance().stop();
        } catch (Exception e) {
            LOGGER.warn(e.getMessage(), e);
        }
        try {
            LaunchConfig launchConfig = LaunchConfig.parse(url);
            getInstance().configure(launchConfig.getToken(), launchConfig.getPorts());
            getInstance().start();
        } catch (Exception e) {
            LOGGER.catching(e);
            throw new RuntimeException(e);
        }
    }

}
