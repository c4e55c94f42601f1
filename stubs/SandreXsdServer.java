// Stand-in for the SANDRE schema server, which these machines cannot reach: it answers every request
// with stubs/sandre_sc_pdm.xsd, so it is started from the project root. The program reaches it
// through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
// Start: java stubs/SandreXsdServer.java PORT
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

public class SandreXsdServer {
	public static void main(String[] args) throws Exception {
		byte[] xsd = Files.readAllBytes(Paths.get("stubs", "sandre_sc_pdm.xsd"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/xml");
			exchange.sendResponseHeaders(200, xsd.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(xsd);
			}
		});
		server.start();
	}
}
