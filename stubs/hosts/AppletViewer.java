// Stand-in for an applet viewer (host program these machines lack); see the class comment.
package hosts;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * STAND-IN for an applet viewer (browsers and the JDK no longer run applets). It does the host's
 * part for the samples' applets: it creates the applet class named on the command line, gives it
 * a stub (parameters from "name=value" arguments, the working directory as document and code
 * base), calls init() and start(), and shows it in a frame. Closing the frame calls stop() and
 * destroy().
 * <p>
 * Usage: java hosts.AppletViewer examples.DemoApplet [name=value ...]
 */
public class AppletViewer {

	public static void main(final String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: java hosts.AppletViewer <applet class> [name=value ...]");
			System.exit(1);
		}
		final Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				parameters.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
			}
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					show((Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance(), parameters);
				} catch (Exception e) {
					throw new RuntimeException("Cannot start applet " + args[0], e);
				}
			}
		});
	}

	/**
	 * Runs the applet in a new frame and returns the frame.
	 */
	public static JFrame show(final Applet applet, final Map<String, String> parameters) {
		final URL base = workingDirectory();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				// This is always true here, also before start() and after stop().
				return true;
			}

			public URL getDocumentBase() {
				return base;
			}

			public URL getCodeBase() {
				return base;
			}

			public String getParameter(String name) {
				return name == null ? null : parameters.get(name.toLowerCase());
			}

			public AppletContext getAppletContext() {
				// There is no applet context here, unlike the JDK appletviewer; Applet.getImage,
				// getAudioClip and showStatus then throw NullPointerException.
				return null;
			}

			public void appletResize(int width, int height) {
				applet.setSize(width, height);
			}
		});
		applet.init();
		final JFrame frame = new JFrame(applet.getClass().getName());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(applet, BorderLayout.CENTER);
		Dimension size = applet.getSize();
		if (size.width <= 0 || size.height <= 0) {
			size = applet.getPreferredSize();
		}
		applet.setPreferredSize(size);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				applet.stop();
				applet.destroy();
			}
		});
		frame.setVisible(true);
		applet.start();
		return frame;
	}

	private static URL workingDirectory() {
		try {
			return new File(".").getCanonicalFile().toURI().toURL();
		} catch (Exception e) {
			try {
				return new URL("file:./");
			} catch (MalformedURLException e2) {
				return null;
			}
		}
	}
}
