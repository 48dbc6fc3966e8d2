/*
 * Runs a JDK HttpServer on the loopback address at a port the system picks, counting every request
 * to either context in requests. /echo decodes a URL-encoded form and writes each pair back as a
 * string member of BODY, so device=Oven+1 comes back as "device":"Oven 1". /image answers with the
 * bytes given to the constructor.
 */
package com.dranorex.android.aplib.svc;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * A loopback HTTP server for the service tests: /echo answers a posted form as
 * {"HEADER":{"isError":"N","message":"ok"},"BODY":{...the form...}}, /image serves the bytes it is
 * given.
 */
public class LoopbackServer {
	public final HttpServer server;
	public int requests = 0;

	public LoopbackServer(final byte[] image) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", exchange -> {
			requests++;
			String form = new String(_read(exchange.getRequestBody()), "UTF-8");
			StringBuilder body = new StringBuilder();
			for (String pair : form.split("&")) {
				// Empty pieces, as from an empty body, are skipped, which leaves BODY as {}.
				if (pair.isEmpty()) continue;
				String[] kv = pair.split("=", 2);
				if (body.length() > 0) body.append(",");
				body.append("\"").append(URLDecoder.decode(kv[0], "UTF-8")).append("\":\"")
						.append(URLDecoder.decode(kv[1], "UTF-8")).append("\"");
			}
			_answer(exchange, ("{\"HEADER\":{\"isError\":\"N\",\"message\":\"ok\"},\"BODY\":{" + body + "}}").getBytes("UTF-8"));
		});
		server.createContext("/image", exchange -> {
			requests++;
			_answer(exchange, image);
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private static void _answer(com.sun.net.httpserver.HttpExchange exchange, byte[] bytes) throws java.io.IOException {
		// Status 200 with the body's exact length; a zero length, as for an empty image, makes
		// HttpServer send the body chunked instead.
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] _read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}
}
