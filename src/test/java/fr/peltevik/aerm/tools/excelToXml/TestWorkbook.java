package fr.peltevik.aerm.tools.excelToXml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;

import jxl.Workbook;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes 14-sheet workbooks with jxl's write API, runs them through XmlGenerator as App does,
 * and captures what the program prints.
 */
public class TestWorkbook {
	public static final Date DATE = new GregorianCalendar(2024, 0, 15, 12, 0).getTime();

	public interface Job {
		void run() throws Exception;
	}

	/** A sheet-0 row for a complete action; callers change its columns. */
	public static Object[] action(String code) {
		Object[] row = new Object[34];
		row[0] = code;
		row[1] = "1-Origine";
		row[2] = "SD1-Sous domaine";
		row[7] = "Titre " + code;
		row[11] = "B1-Bassin Rhin";
		row[12] = DATE;
		row[14] = "2-En cours";
		row[15] = DATE;
		row[22] = "12-Service X";
		row[23] = "2-Bassin";
		row[24] = "34-Zone Y (region)";
		row[25] = "1-Collectivite";
		row[28] = "Commune de Metz";
		return row;
	}

	/** Two actions with a row on every side sheet, 1 to 13. */
	public static Object[][][] twoActions() {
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

	/** Writes sheets 0 to 13 under a header row as wide as their rows; a sheet not given holds the header alone. */
	public static File write(Object[][]... sheets) throws Exception {
		File file = File.createTempFile("actions", ".xls");
		file.deleteOnExit();
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		for (int s = 0; s < 14; s++) {
			WritableSheet sheet = workbook.createSheet("Feuille" + s, s);
			Object[][] rows = s < sheets.length ? sheets[s] : new Object[0][];
			int columns = 2;
			for (Object[] row : rows) {
				columns = Math.max(columns, row.length);
			}
			for (int c = 0; c < columns; c++) {
				sheet.addCell(new Label(c, 0, "Colonne " + c));
			}
			for (int r = 0; r < rows.length; r++) {
				for (int c = 0; c < rows[r].length; c++) {
					Object value = rows[r][c];
					if (value instanceof Date) {
						sheet.addCell(new DateTime(c, r + 1, (Date) value));
					} else if (value != null) {
						sheet.addCell(new Label(c, r + 1, value.toString()));
					}
				}
			}
		}
		workbook.write();
		workbook.close();
		return file;
	}

	/** Converts the workbook as App does and hands back the XML file, which the caller deletes. */
	public static File generate(Object[][]... sheets) throws Exception {
		XmlGenerator generator = new XmlGenerator(write(sheets).getPath());
		String fileName = generator.generateXml();
		generator.closeWorkbook();
		return new File(fileName);
	}

	public static String convert(Object[][]... sheets) throws Exception {
		File xml = generate(sheets);
		String content = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		xml.delete();
		return content;
	}

	/** The message with which generateXml stops. */
	public static String error(Object[][]... sheets) throws Exception {
		try {
			convert(sheets);
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			deleteOutput();
		}
		throw new AssertionError("generateXml did not stop");
	}

	public static void deleteOutput() {
		for (File f : new File(".").listFiles((dir, name) -> name.startsWith("import-actions-"))) {
			f.delete();
		}
	}

	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static String captureOut(Job job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString("UTF-8");
	}
}
