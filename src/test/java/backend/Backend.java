// The host's part (tests only): the backend replacement the tests talk to, kept by the host so that
// a test can save its data to a data file and start it again from one, as
// `BackendServer <port> <data.json>` does.
package backend;

import java.io.File;

public class Backend {
    private static BackendServer running;
    private static int port;

    /** Starts the server on a port from a data file (null: in memory only); a running one stops first. */
    public static void start(int onPort, File data) throws Exception {
        if (running != null) running.stop();
        port = onPort;
        running = new BackendServer(Store.load(data), data);
        running.start(port);
    }

    /** Writes everything the running server holds to a data file. */
    public static void save(File data) throws Exception {
        synchronized (running.db) {
            running.db.save(data);
        }
    }

    /** What a test does while the server is out of reach. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs steps with the server out of reach (moved to a free port, with its data), then starts it again on its port. */
    public static void outOfReach(Steps steps) throws Exception {
        int on = port;
        File data = File.createTempFile("clinic", ".json");
        save(data);
        start(0, data);
        try {
            steps.run();
        } finally {
            start(on, data);
        }
    }

    /** Starts the server again on its port, from a data file. */
    public static void restart(File data) throws Exception {
        start(port, data);
    }
}
