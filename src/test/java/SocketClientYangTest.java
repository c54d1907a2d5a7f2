/*
 * Tests an applet against a loopback echo server. Each test may start the server, which runs its
 * accept loop on a daemon thread, counts accepted connections and echoes lines back on one daemon
 * thread per connection. The test then builds the applet, types into its outgoing field, clicks
 * its button and checks both text fields. tearDown closes the applet's socket and the server after
 * each test, so the next test can bind the same port.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Each test does what the applet host does: creates the applet, then calls init(). The echo
 * server listens where stubs/hosts points echo-server.example: 127.0.0.1:8010. It closes the
 * connection on the line "close", and resets it on the line "reset".
 */
public class SocketClientYangTest
{
	ServerSocket server;
	Thread acceptor;
	/**
	 * Incremented on the accept thread and read on the test thread, so it needs an atomic counter
	 * for the update to be visible.
	 */
	AtomicInteger connections = new AtomicInteger();
	SocketClientYang applet;

	void startEchoServer() throws IOException {
		server = new ServerSocket(8010, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket client = server.accept();
					connections.incrementAndGet();
					Thread echo = new Thread(() -> {
						try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
								PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
							// Ends on end of stream or on the line "close" without echoing it;
							// leaving the try block closes the streams and the socket.
							for (String line; (line = in.readLine()) != null && !line.equals("close");) {
								if (line.equals("reset")) {
									// Linger on with a zero timeout makes the close from
									// try-with-resources send a reset, so the applet's read fails
									// instead of seeing end of stream.
									client.setSoLinger(true, 0);
									break;
								}
								// The writer flushes on each println, so each echoed line is sent
								// at once.
								out.println(line);
							}
						} catch (IOException e) {
							// the client went away
						}
					});
					echo.setDaemon(true);
					echo.start();
				}
			} catch (IOException e) {
				// the server was closed
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	void startApplet() {
		applet = new SocketClientYang();
		applet.init();
	}

	boolean panelBuilt() {
		// Exactly one child in the content pane, holding all three widgets, shows the panel was
		// added once.
		return applet.getContentPane().getComponentCount() == 1
				&& SwingUtilities.isDescendingFrom(applet.textFieldOut, applet.panel)
				&& SwingUtilities.isDescendingFrom(applet.textFieldIn, applet.panel)
				&& SwingUtilities.isDescendingFrom(applet.button, applet.panel);
	}

	@After
	public void tearDown() throws IOException, InterruptedException {
		if (applet != null && applet.socket != null) {
			applet.socket.close();
		}
		if (server != null) {
			server.close();
			// The port is free only once the accepting thread has left accept().
			acceptor.join();
		}
	}

	@Test
	public void startBuildsOnePanelAndOpensOneSocket() throws IOException {
		startEchoServer();
		startApplet();
		assertTrue(panelBuilt());
		assertEquals(1, connections.get());
	}

	@Test
	public void sendShowsEachReplyUnderIncoming() throws IOException {
		startEchoServer();
		startApplet();
		for (String line : new String[] {"hello", "second line"}) {
			applet.textFieldOut.setText(line);
			applet.button.doClick();
			assertEquals(line, applet.textFieldIn.getText());
			assertEquals("", applet.textFieldOut.getText());
		}
		applet.textFieldOut.setText("close");
		applet.button.doClick();
		// The server closes without echoing "close", so the applet's read reports failure.
		assertEquals("*** Read failed ***", applet.textFieldIn.getText());
	}

	@Test
	public void readErrorIsShownAndTheHostGoesOn() throws IOException {
		startEchoServer();
		startApplet();
		applet.textFieldOut.setText("reset");
		applet.button.doClick();
		assertEquals("*** Read failed ***", applet.textFieldIn.getText());
	}

	@Test
	public void startWithoutServerStillBuildsThePanelAndSendSaysSo() {
		// No server is started here, so the test expects the connect in init to fail and leave
		// socket null.
		startApplet();
		assertNull(applet.socket);
		assertTrue(panelBuilt());
		applet.button.doClick();
		assertEquals("*** No connection ***", applet.textFieldIn.getText());
	}
}
