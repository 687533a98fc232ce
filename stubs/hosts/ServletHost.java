// Stand-in for a servlet container (host program these machines lack); see the class comment.
package hosts;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * STAND-IN for a servlet container (none runs on these machines). It does the container's part
 * for one request: it creates the servlet class named on the command line, calls init(), sends
 * it one GET (or POST) request with the given parameters, and writes the response body into a
 * file. The response headers and content type are printed.
 * <p>
 * Usage: java hosts.ServletHost app.printing.PdfServlet out.pdf [GET|POST] [name=value ...]
 */
public class ServletHost {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: java hosts.ServletHost <servlet class> <output file> [GET|POST] [name=value ...]");
			System.exit(1);
		}
		String method = "GET";
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
			} else {
				method = args[i].toUpperCase();
			}
		}
		HttpServlet servlet = (HttpServlet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		OutputStream out = new BufferedOutputStream(new FileOutputStream(args[1]));
		Map<String, String> headers = new LinkedHashMap<String, String>();
		try {
			servlet.init();
			servlet.service(request(method, parameters), response(out, headers));
		} finally {
			out.close();
			servlet.destroy();
		}
		for (Map.Entry<String, String> h : headers.entrySet()) {
			System.out.println(h.getKey() + ": " + h.getValue());
		}
		System.out.println("Response written to " + args[1]);
	}

	/**
	 * A request with the method and parameters; other queries answer null, empty or false.
	 */
	public static HttpServletRequest request(final String method, final Map<String, String> parameters) {
		final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		return (HttpServletRequest) Proxy.newProxyInstance(ServletHost.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] a) {
						String name = m.getName();
						if (name.equals("getMethod")) return method;
						if (name.equals("getProtocol")) return "HTTP/1.1";
						if (name.equals("getScheme")) return "http";
						if (name.equals("getServerName")) return "localhost";
						if (name.equals("getParameter")) return parameters.get((String) a[0]);
						if (name.equals("getParameterNames")) return Collections.enumeration(parameters.keySet());
						if (name.equals("getHeaderNames") || name.equals("getAttributeNames")) return Collections.enumeration(Collections.<String>emptyList());
						if (name.equals("getHeaders")) return Collections.enumeration(Collections.<String>emptyList());
						if (name.equals("getAttribute")) return attributes.get((String) a[0]);
						if (name.equals("setAttribute")) { attributes.put((String) a[0], a[1]); return null; }
						if (name.equals("getDateHeader") || name.equals("getContentLengthLong")) return Long.valueOf(-1);
						if (name.equals("getIntHeader") || name.equals("getContentLength")) return Integer.valueOf(-1);
						if (name.equals("toString")) return method + " request";
						if (name.equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
						if (name.equals("equals")) return Boolean.valueOf(proxy == a[0]);
						return defaultValue(m.getReturnType());
					}
				});
	}

	/**
	 * A response whose body goes to the stream and whose headers go to the map.
	 */
	public static HttpServletResponse response(final OutputStream body, final Map<String, String> headers) {
		final ServletOutputStream sos = new ServletOutputStream() {
			@Override
			public void write(int b) throws IOException {
				body.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				body.write(b, off, len);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		};
		final PrintWriter[] writer = new PrintWriter[1];
		return (HttpServletResponse) Proxy.newProxyInstance(ServletHost.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] a) throws IOException {
						String name = m.getName();
						if (name.equals("getOutputStream")) return sos;
						if (name.equals("getWriter")) {
							// Unlike a servlet container, which throws IllegalStateException when
							// getWriter follows getOutputStream, this stub hands out both, and its
							// writer always encodes UTF-8 instead of the charset named in the
							// content type.
							if (writer[0] == null) writer[0] = new PrintWriter(new OutputStreamWriter(sos, "UTF-8"), true);
							return writer[0];
						}
						if (name.equals("setContentType")) { headers.put("Content-Type", (String) a[0]); return null; }
						if (name.equals("getContentType")) return headers.get("Content-Type");
						// Here addHeader replaces an earlier value with the same name, whereas a
						// servlet container keeps both values.
						if (name.equals("setHeader") || name.equals("addHeader")) { headers.put((String) a[0], (String) a[1]); return null; }
						if (name.equals("getHeader")) return headers.get((String) a[0]);
						if (name.equals("containsHeader")) return Boolean.valueOf(headers.containsKey((String) a[0]));
						// This stub only records the status, whereas a servlet container also
						// commits the response and writes an error page.
						if (name.equals("sendError")) { headers.put("Status", String.valueOf(a[0])); return null; }
						if (name.equals("setStatus")) { headers.put("Status", String.valueOf(a[0])); return null; }
						if (name.equals("flushBuffer")) { if (writer[0] != null) writer[0].flush(); body.flush(); return null; }
						if (name.equals("getCharacterEncoding")) return "UTF-8";
						// This is always false here, while a servlet container reports true once
						// the response has been flushed.
						if (name.equals("isCommitted")) return Boolean.FALSE;
						if (name.equals("toString")) return "response";
						if (name.equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
						if (name.equals("equals")) return Boolean.valueOf(proxy == a[0]);
						return defaultValue(m.getReturnType());
					}
				});
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return Boolean.FALSE;
		if (type == int.class) return Integer.valueOf(0);
		if (type == long.class) return Long.valueOf(0);
		if (type == double.class) return Double.valueOf(0);
		if (type == float.class) return Float.valueOf(0);
		if (type == short.class) return Short.valueOf((short) 0);
		if (type == byte.class) return Byte.valueOf((byte) 0);
		if (type == char.class) return Character.valueOf((char) 0);
		return null;
	}
}
