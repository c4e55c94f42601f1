/*
 * Starts SandreXsdServer as a separate JVM and points this JVM's HTTP proxy properties at it. It
 * then validates generated XML against the schema served there: a valid file, a file with text in
 * a step date run through App.main, and a failed schema load once the proxy port has no listener.
 * stopServer ends the process and clears both properties so later tests do not use the proxy.
 */
package fr.peltevik.aerm.tools.excelToXml;

import static fr.peltevik.aerm.tools.excelToXml.TestWorkbook.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

public class ValidationTest {
	private Process server;

	@After
	public void stopServer() {
		server.destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		deleteOutput();
	}

	private static String validate(File xml) throws Exception {
		// captureOut returns whatever validateXMLAgainstXsd prints, since the verdict appears only
		// on standard output.
		return captureOut(() -> Tools.validateXMLAgainstXsd(xml.getName(), System.nanoTime()));
	}

	@Test
	public void validatesAgainstTheSchemaServedThroughTheProxy() throws Exception {
		int port = freePort();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SandreXsdServer.java", "" + port).inheritIO().start();
		// Polls every 200 ms, for at most 150 tries (about 30 seconds), and fails early if the
		// server process has died.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				assertTrue("the schema stand-in did not start", i < 150 && server.isAlive());
				Thread.sleep(200);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		assertTrue(validate(generate(twoActions())).contains("est valide"));

		Object[][][] textStepDate = twoActions();
		// Sheet 13 holds the steps and column 2 is the first step's date, so text there breaks the
		// date type.
		textStepDate[13][0][2] = "pas une date";
		String invalid = captureOut(() -> App.main(new String[] { write(textStepDate).getPath() }));
		assertTrue(invalid.contains("n'est pas valide"));
		assertTrue(invalid.contains("Reason: cvc-datatype-valid"));
		assertFalse(invalid.contains("\"valide\"."));

		// A fresh free port has nothing listening, so the schema cannot be fetched and validation
		// must throw.
		System.setProperty("http.proxyPort", "" + freePort());
		try {
			validate(generate(twoActions()));
			fail("validation ran without a schema");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Impossible de charger le XSD"));
		}
	}
}
