/*
 * Checks how XmlGenerator turns columns of the action sheet and rows of the side sheets into XML
 * elements and error messages. Each test builds a small workbook with sheets(), converts it
 * through TestWorkbook, and searches the XML text for fragments. The cases cover the progress
 * output, department code splitting, the choice of scheme for the maître d'ouvrage, the name of
 * the service pilote, codes written without a label, omitted list sections, the zone filter and
 * required fields. cleanUp removes the output files after each test.
 */
package fr.peltevik.aerm.tools.excelToXml;

import static fr.peltevik.aerm.tools.excelToXml.TestWorkbook.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class XmlGeneratorTest {
	@After
	public void cleanUp() {
		deleteOutput();
	}

	/** Action A1 with its US-PDM row, and the given rows on one side sheet. */
	private static Object[][][] sheets(Object[] action, int sheet, Object[]... rows) {
		// All 14 sheets share one empty array, which is harmless because write only reads it.
		Object[][][] sheets = new Object[14][][];
		Arrays.fill(sheets, new Object[0][]);
		sheets[0] = new Object[][] { action };
		// Sheet 3 always gets A1's US-PDM row, because generation stops without one.
		sheets[3] = new Object[][] { { "A1", "US1" } };
		// The chosen sheet may be 3 itself, which replaces the US-PDM row; with no rows given,
		// that sheet stays empty.
		sheets[sheet] = rows;
		return sheets;
	}

	@Test
	public void printsProgressAfterEachActionWritten() throws Exception {
		String out = captureOut(() -> generate(twoActions()));
		// With two actions, 50% is printed after the first and 100% after the second, on
		// consecutive lines.
		assertTrue(out.contains("Progression : 50%" + System.lineSeparator() + "Progression : 100%"));
	}

	@Test
	public void stripsTheCodeFromDepartmentLabels() throws Exception {
		String xml = convert(sheets(action("A1"), 5, new Object[] { "A1", "57-Moselle" }, new Object[] { "A1", "971-Guadeloupe" }));
		assertTrue(xml.contains("<CdDepartement>57</CdDepartement>"));
		assertTrue(xml.contains("<LbDepartement>Moselle</LbDepartement>"));
		assertTrue(xml.contains("<CdDepartement>971</CdDepartement>"));
		assertTrue(xml.contains("<LbDepartement>Guadeloupe</LbDepartement>"));

		Object[][][] ampersand = sheets(action("A&1"), 5, new Object[] { "A&1", "57-Moselle" });
		// The US-PDM row must use the same code, or generation stops for a missing US-PDM.
		ampersand[3] = new Object[][] { { "A&1", "US1" } };
		assertTrue(convert(ampersand).contains("<CdDepartement>57</CdDepartement>"));
	}

	@Test
	public void choosesTheMaitreOuvrageScheme() throws Exception {
		// Column 28 holds a name and column 26 is empty, so the AE scheme is used with the full
		// text of column 24 as the code.
		String named = convert(sheets(action("A1"), 1));
		assertTrue(named.contains("<CdIntervenant schemeAgencyID=\"AE\">34-Zone Y (region)</CdIntervenant>"));
		assertTrue(named.contains("<NomIntervenant>Commune de Metz</NomIntervenant>"));

		Object[] siret = action("A1");
		// Column 26 is filled and the name cleared, so the SIRET value serves as both code and
		// name.
		siret[26] = "12345678900011";
		siret[28] = null;
		String bySiret = convert(sheets(siret, 1));
		assertTrue(bySiret.contains("<CdIntervenant schemeAgencyID=\"SIRET\">12345678900011</CdIntervenant>"));
		assertTrue(bySiret.contains("<NomIntervenant>12345678900011</NomIntervenant>"));

		// With both columns empty, `A SAISIR` fills both the code and the name.
		siret[26] = null;
		String neither = convert(sheets(siret, 1));
		assertTrue(neither.contains("<CdIntervenant schemeAgencyID=\"AE\">A SAISIR</CdIntervenant>"));
		assertTrue(neither.contains("<NomIntervenant>A SAISIR</NomIntervenant>"));

		Object[] noType = action("A1");
		// With no value in column 25, the XML still holds a role block with role code 7.
		noType[25] = null;
		String xml = convert(sheets(noType, 1));
		assertTrue(xml.contains("<RolsIntAction>"));
		assertTrue(xml.contains("<CdRolIntAction>7</CdRolIntAction>"));
	}

	@Test
	public void namesTheServicePiloteAfterItsLocation() throws Exception {
		// "12-Service X" in column 22 gives type 12 and "2-Bassin" in column 23 gives location 2.
		// The name is "Service X" followed by the label of column 24 in brackets, without its "
		// (region)" suffix.
		String xml = convert(sheets(action("A1"), 1));
		assertTrue(xml.contains("<TyplIntAction>12</TyplIntAction>"));
		assertTrue(xml.contains("<LoclIntAction>2</LoclIntAction>"));
		assertTrue(xml.contains("<NomIntervenant>Service X(Zone Y)</NomIntervenant>"));
	}

	@Test
	public void keepsCodesWrittenWithoutLabel() throws Exception {
		Object[] action = action("A1");
		// A value with no dash is kept whole, giving "12(Zone Y)", and the step progress "3" is
		// kept the same way.
		action[22] = "12";
		String xml = convert(sheets(action, 13, new Object[] { "A1", "Etape 1", DATE, DATE, "Com", "3" }));
		assertTrue(xml.contains("<NomIntervenant>12(Zone Y)</NomIntervenant>"));
		assertTrue(xml.contains("<AvEtapeAction>3</AvEtapeAction>"));
	}

	@Test
	public void leavesOutListSectionsWithoutMatchingRows() throws Exception {
		// The sheet 7 row belongs to A9, so A1 gets no PointsBloquants, and the empty sheet 6
		// gives no Communes. SsBassinDCEAdmins and Departements still appear even though sheets 2
		// and 5 are empty.
		String xml = convert(sheets(action("A1"), 7, new Object[] { "A9", "2-Foncier-detail" }));
		assertFalse(xml.contains("<PointsBloquants"));
		assertFalse(xml.contains("<Communes"));
		assertTrue(xml.contains("<SsBassinDCEAdmins"));
		assertTrue(xml.contains("<Departements"));
	}

	@Test
	public void takesZonesOnlyFromRowsMarkedO() throws Exception {
		// Only the row marked O becomes a zone, but the N row still yields a commune.
		String xml = convert(sheets(action("A1"), 6, new Object[] { "A1", "57001", "O" }, new Object[] { "A1", "57002", "N" }));
		assertTrue(xml.contains("<CodeNatZone>57001</CodeNatZone>"));
		assertFalse(xml.contains("<CodeNatZone>57002</CodeNatZone>"));
		assertTrue(xml.contains("<CdCommune>57002</CdCommune>"));
	}

	@Test
	public void stopsOnEachMissingRequiredField() throws Exception {
		// Each pair is a column of the action row and the message that clearing that column
		// produces.
		Object[][] missing = { { 2, "le sous domaine est obligatoire" }, { 11, "le Bassin Dce est obligatoire" },
				{ 12, "la date de premiere inscription au PDM est obligatoire" }, { 14, "le niveau d'avancement est obligatoire" },
				{ 15, "la date de l'avancement de l'action est obligatoire" } };
		for (Object[] field : missing) {
			Object[] action = action("A1");
			// Column 12 is written as a date, so it gets text that does not parse as a date; the
			// other columns are cleared.
			action[(Integer) field[0]] = field[0].equals(12) ? "pas une date" : null;
			assertEquals(field[1] + " pour l'action A1", error(sheets(action, 1)));
		}
		// Passing sheet 3 with no rows replaces the US-PDM row, leaving A1 without one.
		assertEquals("une US-PDM est obligatoire pour l'action A1", error(sheets(action("A1"), 3)));
	}
}
