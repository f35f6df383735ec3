package zennelix.app.start;

import org.junit.After;
import org.junit.Before;

import zennelix.stub.StubServer;

/** A test with the server stand-in up and every WebClient request pointed at it through the zennelix.host setting. */
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void serverUp() throws Exception {
        server = new StubServer(0);
        System.setProperty("zennelix.host", "127.0.0.1:" + server.getPort());
    }

    @After
    public void serverDown() {
        server.stop();
        System.clearProperty("zennelix.host");
    }
}
