/*
 * Checks three Tools helpers: splitting a code-label text at its separator, the exception
 * keyFromValue throws for a value absent from the map, and formatXml's handling of text that is
 * not well-formed.
 */
package fr.peltevik.aerm.tools.excelToXml;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;

public class ToolsTest {
	@Test
	public void splitsCodeLabelText() {
		// Only the first dash splits, so dashes inside the label stay on the right side.
		assertEquals("12", Tools.SplitTextLeft("12-Agence de l'eau-Rhin", "-"));
		assertEquals("Agence de l'eau-Rhin", Tools.SplitTextRight("12-Agence de l'eau-Rhin", "-"));
	}

	@Test(expected = Exception.class)
	public void keyFromValueThrowsForAnUnknownValue() throws Exception {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(1, "departement)");
		Tools.keyFromValue(map, "canton)");
	}

	@Test
	public void formatXmlHandsBackTextThatDoesNotParse() {
		assertEquals("<Action><CdAction>A1</Action>", Tools.formatXml("<Action><CdAction>A1</Action>"));
	}
}
