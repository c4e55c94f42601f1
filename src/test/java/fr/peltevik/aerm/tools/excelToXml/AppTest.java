/*
 * Runs the whole conversion on workbooks built by TestWorkbook and checks the XML text, the output
 * encoding under an ASCII platform charset, the error for a missing title, and the usage text. The
 * `import-actions-` files each test leaves in the working directory are removed afterwards by
 * cleanUp.
 */
package fr.peltevik.aerm.tools.excelToXml;

import static fr.peltevik.aerm.tools.excelToXml.TestWorkbook.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class AppTest {
	@After
	public void cleanUp() {
		deleteOutput();
	}

	@Test
	public void convertsEachActionWithItsSideSheets() throws Exception {
		Object[][][] sheets = twoActions();
		// Column 7 of sheet 0 is the action title, so A1's title carries a `<` that must come out
		// as `&lt;`.
		sheets[0][0][7] = "Seuil < 5";
		String xml = convert(sheets);
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><ns1:Actions"));
		// The limit -1 keeps trailing empty pieces, so the piece count minus one is the number of
		// `<Action>` tags: two actions give three pieces.
		assertEquals(2, xml.split("<Action>", -1).length - 1);
		assertTrue(xml.contains("<CdAction>A1</CdAction>"));
		assertTrue(xml.contains("<LbDepartement>Moselle</LbDepartement>"));
		assertTrue(xml.contains("<LoclIntAction>3</LoclIntAction>"));
		for (int i = 1; i <= 4; i++) {
			assertTrue(xml.contains("<CdCommemoratif>" + i + "</CdCommemoratif>"));
		}
		assertTrue(xml.contains("<TitrAction>Eau &amp; Milieux</TitrAction>"));
		assertTrue(xml.contains("<TitrAction>Seuil &lt; 5</TitrAction>"));
		assertTrue(xml.trim().endsWith("</ns1:Actions>"));
	}

	@Test
	public void writesUtf8WhateverThePlatformCharset() throws Exception {
		Object[][][] sheets = twoActions();
		sheets[0][0][7] = "Réhabilitation";
		String workbook = write(sheets).getPath();
		// The child JVM gets an ASCII default charset, and its HTTP proxy is a local free port
		// with nothing listening, so it cannot reach the network. waitFor blocks until App exits,
		// but its exit status is not checked.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=US-ASCII", "-Dhttp.proxyHost=127.0.0.1",
				"-Dhttp.proxyPort=" + freePort(), "-cp", System.getProperty("java.class.path"), App.class.getName(), workbook).start().waitFor();
		// The first file with the prefix is taken, which relies on cleanUp having removed the
		// files of earlier tests.
		File xml = new File(".").listFiles((dir, name) -> name.startsWith("import-actions-"))[0];
		assertTrue(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("<TitrAction>Réhabilitation</TitrAction>"));
	}

	@Test
	public void stopsOnMissingTitleNamingTheAction() throws Exception {
		Object[][][] sheets = twoActions();
		// Only the second action loses its title, so the message must name A2 rather than the
		// first action.
		sheets[0][1][7] = "";
		assertEquals("le titre de l'action est obligatoire pour l'action A2", error(sheets));
	}

	@Test
	public void printsUsageWithoutWorkbook() throws Exception {
		assertTrue(captureOut(() -> App.main(new String[0])).startsWith("usage : java -Xmx1024m -Dfile.encoding=UTF-8 -jar"));
	}
}
