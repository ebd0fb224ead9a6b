/*
 * Every method reads the property afresh, so setting or clearing it takes effect on the next call,
 * without a restart.
 */
package ir.ixvavan.www.dowr.network;

/**
 * The one setting that points the app's server addresses at another machine: the system property
 * {@code dowr.server}, "host:port" of a stand-in HTTP server (the README's start command and the tests
 * set it to a loopback address). Every HTTP address the code names then goes to that host and port,
 * path kept, and the socket to the same host on the next port. Unset, each address stays as the code
 * names it.
 */
public class ServerSetting {

	public static final String PROPERTY = "dowr.server";

	private static String setting() {
		String value = System.getProperty(PROPERTY);
		// An empty value counts as unset.
		return value == null || value.isEmpty() ? null : value;
	}

	/** The HTTP address the code names, or the same path on the set server. */
	public static String url(String url) {
		String server = setting();
		return server == null ? url : url.replaceFirst("^(\\w+://)[^/]+", "$1" + server);
	}

	/** The socket host the code names, or the set server's host. */
	public static String host(String host) {
		String server = setting();
		// The host is everything before the last colon, so the value must contain a colon; without
		// one, substring throws.
		return server == null ? host : server.substring(0, server.lastIndexOf(':'));
	}

	/** The socket port the code names, or the port after the set server's. */
	public static int port(int port) {
		String server = setting();
		// The port is the number after the last colon plus one, so h:9000 gives 9001. That part
		// must be an integer, or parseInt throws.
		return server == null ? port : Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)) + 1;
	}
}
