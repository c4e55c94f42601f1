package fr.peltevik.aerm.tools.excelToXml;

import static fr.peltevik.aerm.tools.excelToXml.TestWorkbook.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class AppTest {
	@After
	public void cleanUp() {
		deleteOutput();
	}

	/** Two actions with a row on every side sheet, 1 to 13. */
	static Object[][][] twoActions() {
		Object[] second = action("A2");
		second[7] = "Eau & Milieux";
		return new Object[][][] {
				{ action("A1"), second },
				{ { "A1", "ALT1" } },
				{ { "A1", "SSB1" } },
				{ { "A1", "US1" }, { "A2", "US2" } },
				{ { "A1", "FRCR1" } },
				{ { "A1", "57-Moselle" }, { "A2", "971-Guadeloupe" } },
				{ { "A1", "57463", "O" } },
				{ { "A1", "2-Foncier-detail" } },
				{ { "A1", "Attribut", "V1" }, { "A2", "Attribut", "V1", "V2" } },
				{ { "A2", "10-Agence de l'eau", "57-Lorraine (region)", "50,5", "Aide" } },
				{ { "A1", "BSS1" } },
				{ { "A1", "ROE1" } },
				{ { "A1", "IND1", "12" } },
				{ { "A1", "Etape 1", DATE, DATE, "Com", "1-Fait" } } };
	}

	@Test
	public void convertsEachActionWithItsSideSheets() throws Exception {
		String xml = convert(twoActions());
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><ns1:Actions"));
		assertEquals(2, xml.split("<Action>", -1).length - 1);
		assertTrue(xml.contains("<CdAction>A1</CdAction>"));
		assertTrue(xml.contains("<LbDepartement>Moselle</LbDepartement>"));
		assertTrue(xml.contains("<LoclIntAction>3</LoclIntAction>"));
		for (int i = 1; i <= 4; i++) {
			assertTrue(xml.contains("<CdCommemoratif>" + i + "</CdCommemoratif>"));
		}
		assertTrue(xml.contains("<TitrAction>Eau &amp; Milieux</TitrAction>"));
		assertTrue(xml.trim().endsWith("</ns1:Actions>"));
	}

	@Test
	public void stopsOnMissingTitleNamingTheAction() throws Exception {
		Object[][][] sheets = twoActions();
		sheets[0][1][7] = "";
		assertEquals("le titre de l'action est obligatoire pour l'action A2", error(sheets));
	}

	@Test
	public void printsUsageWithoutWorkbook() throws Exception {
		assertTrue(captureOut(() -> App.main(new String[0])).startsWith("usage : java -Xmx1024m -Dfile.encoding=UTF-8 -jar"));
	}
}
