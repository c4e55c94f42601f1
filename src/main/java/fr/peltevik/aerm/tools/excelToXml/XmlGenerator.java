/*
 * Turns an Excel workbook of actions, read with JXL, into one XML file: the constructor opens the
 * workbook and keeps its sheets, and generateXml walks sheet 0 from row 1 until column 1 is empty,
 * building one <Action> element per row. Each element joins, in a fixed order, fragments returned
 * by the get methods, which read that row's cells by column index or scan another sheet for rows
 * whose column 0 equals the action code. A missing required value raises an Exception naming the
 * action code, which ends the run. The cptCdCommemoratif counter carries across rows, and closing
 * the workbook is left to the caller.
 */
package fr.peltevik.aerm.tools.excelToXml;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jxl.CellType;
import jxl.DateCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

/**
 * One instance wraps one open workbook. The sheet fields are set once by the constructor and only
 * read afterwards, while cptCdCommemoratif changes on every getAttributs call, so a second
 * generateXml on the same instance continues the numbering where the first one stopped.
 */
public class XmlGenerator {
	private String filePath;
	/**
	 * Kept open after construction so that getWorkbook can hand it out and closeWorkbook can
	 * release it.
	 */
	private Workbook workbook;
	/**
	 * Sheet 0, the only sheet whose rows are actions; every get method reads it at row
	 * lineActionNb.
	 */
	private Sheet firstSheet;
	/**
	 * Starts at 1, and getAttributs adds 2 per processed action, so the USPDM entry of the k-th
	 * action gets 2k-1 and its other attributes get 2k: action 1 uses 1 and 2, action 2 uses 3 and
	 * 4.
	 */
	private int cptCdCommemoratif = 1;
	/**
	 * The get methods use indexes 0 to 13 of this array, so the workbook must hold at least 14
	 * sheets; index 6 serves both getCommunes and getZones.
	 */
	private Sheet[] sheetsTab;
	/**
	 * '&' and '<' are escaped before text goes into the XML; other characters pass through as
	 * they are. A value must be escaped exactly once, or '&' becomes "&amp;amp;". getBassinDce
	 * already returns escaped text.
	 */
	private final String AND_NOTATION = "&amp;";
	private final String LT_NOTATION = "&lt;";

	public XmlGenerator(String filePath) throws Exception {
		this.filePath = filePath;
		WorkbookSettings ws = new WorkbookSettings();
		ws.setEncoding("Cp1252");
		// Cells are decoded as Cp1252. If reading fails, the caller gets an Exception with the cause.
		try {
			workbook = Workbook.getWorkbook(new File(this.filePath), ws); // prendre workbook
			sheetsTab = workbook.getSheets();
			firstSheet = sheetsTab[0]; // l'excel contient plusieurs sheets la sheet 0 est l'excel des actions
		} catch (BiffException e1) {
			throw new Exception("Impossible de lire le fichier Excel : " + e1.getMessage());
		} catch (IOException e1) {
			throw new Exception("Impossible de lire le fichier Excel : " + e1.getMessage());
		}
	}

	/**
	 * Writes the header, one formatted <Action> per row of sheet 0, and the closing tag, then
	 * returns the file name. The header and closing tag are not passed through Tools.formatXml.
	 * The writer is closed in every case; the Exception thrown for a missing required field leaves
	 * the file with what was already written. A file that cannot be written stops with an Exception.
	 */
	public String generateXml() throws Exception {
		PrintWriter writer = null;
		// The name is a relative path, so the file is created in the process's working directory.
		String fileName = generateFileName();
		try {
			// Failure to create the file, or an unsupported charset name, arrives as an
			// IOException subclass and is rethrown below; PrintWriter does not throw on later
			// write errors and only records them for checkError.
			writer = new PrintWriter(new File(fileName), "UTF-8");
			writer.println(generateHeader());
			// on commence à la ligne 1 car la ligne 0 contient les entetes
			int lineActionNb = 1;
			// First pass: counts the rows to process so the progress percentage has a denominator.
			// It stops at the first row whose column 1 is EMPTY, so rows after a gap are never
			// counted or written; with data in rows 1 to 4, an empty column 1 at row 5 and data at
			// row 6, totalRows is 4.
			int totalRows = 0;
			while ((lineActionNb < firstSheet.getRows()) && (!(firstSheet.getCell(1, lineActionNb).getType().equals(CellType.EMPTY)))) { // on récupere toutes les lignes et on verifie si la prochaine ligne n'est pas vide
				totalRows = totalRows + 1;
				lineActionNb++;
			}
				// The second loop must restart at row 1 and use the same stop condition as the
				// first, so that it handles exactly totalRows rows and reaches 100%. When
				// totalRows is 0 its body never runs, so the division below never sees a zero
				// denominator.
				lineActionNb = 1; // réinitialiser le compteur
			int lastValue = 0;
			while (lineActionNb < firstSheet.getRows() && (!(firstSheet.getCell(1, lineActionNb).getType().equals(CellType.EMPTY)))) { 
				// A fresh buffer per action means Tools.formatXml receives one complete <Action>
				// element at a time.
				StringBuffer xmlFileUnformatted = new StringBuffer();
			
				 // The append order is the child order in the written XML. getMaitreOuvrage
				 // through closeBaliseRolsIntAction must stay together and in this order: the
				 // first opens <RolsIntAction>, the next three add <RolIntAction> entries inside
				 // it, and the last closes it. Any getter that throws ends the whole loop, so the
				 // current action is not written.
				 xmlFileUnformatted.append(getActionStart());
					// Code Action
					xmlFileUnformatted.append(getCodeAction(lineActionNb));
					// Origine action
					xmlFileUnformatted.append(getCodeOrigineAction(lineActionNb));
					// Alternative Action
					xmlFileUnformatted.append(getCodeAlternAction(lineActionNb));
					// Code domaine action
					xmlFileUnformatted.append(getCodeDomaineAction(lineActionNb));
					// Domaine Action alternatif
					xmlFileUnformatted.append(getAlternDomainActions(lineActionNb));
					// CdTypeAction
					xmlFileUnformatted.append(getCodeTypeAction(lineActionNb));
					// CdAlternTypeAction
					xmlFileUnformatted.append(getCodeAlternTypeAction(lineActionNb));
					// CdOrigineCdAlternTypAction
					xmlFileUnformatted.append(getCodeOrigineCodeAlternTypeAction(lineActionNb));
					// Action Mere
					xmlFileUnformatted.append(getActionMere(lineActionNb));
					// LocalisationAction
					xmlFileUnformatted.append(getLocalisationAction(lineActionNb));
					// BasDceAction
					xmlFileUnformatted.append(getBassinDceAction(lineActionNb));
					// Sous Bassin Dce Admin
					xmlFileUnformatted.append(getSousBassinDce(lineActionNb));
					// CdPrioAction
					xmlFileUnformatted.append(getCodePriorite(lineActionNb));
					// Titre de l'action
					xmlFileUnformatted.append(getTitre(lineActionNb));
					// Date PAOT
					xmlFileUnformatted.append(getDatePAOT(lineActionNb));
					// Date PDM
					xmlFileUnformatted.append(getDatePDM(lineActionNb));
					// Date de début
					xmlFileUnformatted.append(getDateDebut(lineActionNb));
					// Date de fin
					xmlFileUnformatted.append(getDateFin(lineActionNb));
					// StatutAction
					xmlFileUnformatted.append(getStatus(lineActionNb));
					// Date de niveau d'avancement
					xmlFileUnformatted.append(getDateNiveauAvancement(lineActionNb));
					// Abandon
					xmlFileUnformatted.append(getAbandon(lineActionNb));
					// Commentaires
					xmlFileUnformatted.append(getCommentaire(lineActionNb));
					// Departements
					xmlFileUnformatted.append(getDepartements(lineActionNb));
					// Maitre d'ouvrage
					xmlFileUnformatted.append(getMaitreOuvrage(lineActionNb));
					// Service pilote
					xmlFileUnformatted.append(getServicePilote(lineActionNb));
					// Financeurs
					xmlFileUnformatted.append(getFinanceur(lineActionNb));
					// ajout du maitre d'ouvrage pour l'autre niveau d'avancement
					xmlFileUnformatted.append(getAutreNiveauAvancement(lineActionNb));
					// Fermeture balise roleInteractionAction
					xmlFileUnformatted.append(closeBaliseRolsIntAction());
					// Cout de l'action
					xmlFileUnformatted.append(getCoutAction(lineActionNb));
					// Points bloquants
					xmlFileUnformatted.append(getPointsBlocage(lineActionNb));
					// Masses eau impactées MDO
					xmlFileUnformatted.append(getImpactMdo(lineActionNb));
					// Ouvrages ROE
					xmlFileUnformatted.append(getOuvrageRoe(lineActionNb));
					// Points eau RNC
					xmlFileUnformatted.append(getPointEau(lineActionNb));
					// Communes internationales
					xmlFileUnformatted.append(getCommunes(lineActionNb));
					// Etapes
					xmlFileUnformatted.append(getEtapesAction(lineActionNb));
					// CodeNatZone
					xmlFileUnformatted.append(getZones(lineActionNb));
					// Ouvrage depollution
					xmlFileUnformatted.append(getOuvragesDepollution(lineActionNb));
					// Code national designation SAU (agglo)
					xmlFileUnformatted.append(getAggloAssainissement(lineActionNb));
					// Ressources suivi action
					xmlFileUnformatted.append(getTermesIndicateurs(lineActionNb));
					// Attributs
					xmlFileUnformatted.append(getAttributs(lineActionNb));
					// fermeture balise action
					xmlFileUnformatted.append(closeBaliseAction());
					// ecriture de l'action formatee
					writer.println(Tools.formatXml(xmlFileUnformatted.toString()));
					lineActionNb++;
					// lineActionNb has already been incremented, so lineActionNb - 1 actions are
					// written: after the k-th action this is k/totalRows*100, and 100% is printed
					// after the last action.
					double progression = ((double) (lineActionNb - 1)/totalRows)*100;
					// Math.ceil rounds up, so the first action already yields at least 1: with 200
					// rows, action 1 gives 0.5 and action 2 gives 1.0. Both round to 1, and only
					// the first prints 1%.
					int newValue = (int) Math.ceil(progression);
					// Only the exact values 1, 25, 50, 75 and 100 are printed. lastValue stops a
					// repeat when several rows round to the same value; with 1000 rows, rows 241
					// to 250 all give 25. With few rows some steps never occur: with 3 rows the
					// values are 34, 67 and 100, so only 100% prints.
					if( (newValue == 1 || newValue == 25 || newValue == 50 || newValue == 75 || newValue == 100) && newValue != lastValue) {
							System.out.println("Progression : "+newValue+"%" );
					}
					// Updated on every row, printed or not, so the repeat check compares with the
					// row just before. The percentage never decreases, so equal values always come
					// on consecutive rows.
					lastValue = newValue;
			}

			// Reached only when every row was written without an exception; a run that stops early
			// leaves the root element unclosed.
			writer.println(closeBaliseActions());
		} catch (IOException e) {
			// Only IOException is translated here; the Exceptions raised by the get methods for
			// missing fields pass through unchanged with their own messages.
			throw new Exception("Impossible d'ecrire le fichier XML : " + e.getMessage());
		} finally {
			if (writer != null)
				writer.close();
		}
		// The relative name, not an absolute path, is what the caller gets back to locate the
		// file.
		return fileName;
	}

	private String generateFileName() {
		String dateJourFormatted = Tools.getDateFormatted(new Date(), "yyyy-MM-dd_HH-mm");
		// The pattern stops at minutes, so two runs in the same minute produce the same name, and
		// the second replaces the first file, because PrintWriter truncates an existing file.
		String fileName = "import-actions-" + dateJourFormatted + ".xml";
		return fileName;
	}

	/**
	 * Generation du Header
	 * 
	 * @return
	 */
	public String generateHeader() {
		// Only the creation date varies between runs; the scenario code, version, name and emitter
		// block are constant text. The root <ns1:Actions> element opened here stays open until
		// generateXml writes closeBaliseActions after the last action.
		String dateJourFormatted = Tools.getDateFormatted(new Date(), "yyyy-MM-dd");
		String xml_header = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<ns1:Actions xmlns:ns1=\"http://xml.sandre.eaufrance.fr/scenario/pdm/1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.sandre.eaufrance.fr/scenario/pdm/1 sandre_sc_pdm_V10.xsd\">"
				+

				"<Scenario>" + "<CodeScenario>pdm</CodeScenario>" + "<VersionScenario>1.0</VersionScenario>"
				+ "<NomScenario>" + "nom du scenario" + "</NomScenario>" + "<DateCreationFichier>" + dateJourFormatted
					+ "</DateCreationFichier>" 
					
					+ "<Emetteur>" 
					// codeemetteur
					+ "<CdIntervenant schemeAgencyID='SIRET' schemeID='INT'>" + "00000000000000</CdIntervenant>"
					// cdemeteur
					+ "<NomIntervenant>" + "Organisme Emetteur Demo" + "</NomIntervenant>" + "</Emetteur>" +

					"</Scenario>";
		return xml_header;
	}

	/**
	 * Paired with closeBaliseAction, which generateXml appends last in its per-row sequence.
	 */
	public String getActionStart() {
		String xmlActionStart = "<Action>";
		return xmlActionStart;
	}

	/**
	 * code emetteur action
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getCodeAction(int lineActionNb) {
		// Column 0 holds the action code. The lookup methods compare other sheets against this
		// same escaped form, so a code containing '&' still matches when the lookup sheet holds
		// the same raw text.
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		return "<CdAction>" + codeAction + "</CdAction>";
	}

	/**
	 * code origine action
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getCodeOrigineAction(int lineActionNb) {
		// Keeps only the text before the first '-', so a cell like "AB-Some label" gives "AB". An
		// empty cell, or one starting with '-', leaves an empty first part, and the element is
		// omitted.
		String codeOrigineAction = firstSheet.getCell(1, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		String[] codeOrigineActionTab = codeOrigineAction.split("-");
		if (codeOrigineActionTab[0].compareTo("") != 0) {
			return "<CdOrigineCdAction>" + codeOrigineActionTab[0] + "</CdOrigineCdAction>";
		} else {
			return "";
		}
	}

	/**
	 * Initilisation variable afin de regarder si l'action a une alternative Action si c'est le cas on la récupère
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getCodeAlternAction(int lineActionNb) throws Exception {
		// Scans sheet 1 from row 1 until its column 1 is EMPTY, adding one <AlternAction> for
		// every row whose column 0 equals this action's code. The wrapper is returned only if at
		// least one match set haveContent. getBassinDce is called per match, so a missing column
		// 11 raises its Exception here only when a match exists.
		StringBuffer alternAction = new StringBuffer();
		alternAction.append("<AlternActions>");
		Sheet secondSheet = sheetsTab[1];
		boolean haveContent = false;
		// Compared unescaped against the unescaped sheet 1 column 0, whereas the other lookups
		// escape both sides; in both cases the two sides get the same treatment.
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents();
		for (int lineActionSecondSheet = 1; (lineActionSecondSheet < secondSheet.getRows())
				&& (!(secondSheet.getCell(1, lineActionSecondSheet).getType().equals(CellType.EMPTY))); lineActionSecondSheet++) {
			if (secondSheet.getCell(0, lineActionSecondSheet).getContents().compareTo(codeAction) == 0) {
				alternAction.append("<AlternAction>" 
								+ "<CdAlternAction>"
								+ secondSheet.getCell(1, lineActionSecondSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION) 
								+ "</CdAlternAction>" 
								+
								// code bassin
								"<CdOriginCdAlternAction>" 
								+ getBassinDce(lineActionNb)
								// code bassin
								+ "</CdOriginCdAlternAction>" + "</AlternAction>");
				haveContent = true;
			}
		}
		alternAction.append("</AlternActions>");
		if (haveContent) {
			return alternAction.toString();
		}
		return "";
	}

	/**
	 * Récupération du code domaine de l'action
	 *
	 * @return
	 * @throws Exception
	 */
	public String getCodeDomaineAction(int lineActionNb) throws Exception {
		// Column 2 is required: its part before the first '-' becomes CdDomainAction, and an empty
		// first part throws with the action code. The code is escaped up front even though only
		// the error message uses it.
		String CdSousDomaine = firstSheet.getCell(2, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		String[] CdSousDomaineTab = CdSousDomaine.split("-");
		if (CdSousDomaineTab[0].compareTo("") != 0) {
			return "<CdDomainAction>" + CdSousDomaineTab[0] + "</CdDomainAction>";
		} else {
			throw new Exception("le sous domaine est obligatoire pour l'action " + codeAction);
		}
	}

	/**
	 * domaine action, mesure alternative bassin
	 * 
	 * @param lineActionNb
	 * @return
	 * @throws Exception
	 */
	public String getAlternDomainActions(int lineActionNb) throws Exception {
		// Columns 4 and 5 each give an optional <AlternDomainAction>, level 1 for column 4 and
		// level 2 for column 5, both tagged with the bassin code. With both empty the result is ""
		// and getBassinDce is not called; a filled one makes column 11 required.
		String CdDomaineBassin = firstSheet.getCell(4, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		String CdMesureBassin = firstSheet.getCell(5, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		StringBuffer alternDomainActions = new StringBuffer();
		if (!CdDomaineBassin.equals("") || !CdMesureBassin.equals("")) {
			alternDomainActions.append("<AlternDomainActions>");
			if (!CdDomaineBassin.equals("")) {
				// CdAlternDomain + nv
				alternDomainActions.append("<AlternDomainAction>"
						// code bassin
						+ "<CdOriginCdAlternDomainAction>"
						+ getBassinDce(lineActionNb) 
						+ "</CdOriginCdAlternDomainAction>");
				alternDomainActions.append("<CdAlternDomainAction>" 
						+ CdDomaineBassin
						+ "</CdAlternDomainAction>");
				alternDomainActions.append("<NvAlternDomainAction>" 
						+ 1 
						+ "</NvAlternDomainAction>");
				alternDomainActions.append("</AlternDomainAction>");
			}
			if (!CdMesureBassin.equals("")) {
				// CdAlternDomain + nv
				alternDomainActions.append("<AlternDomainAction>"
						// code bassin
						+ "<CdOriginCdAlternDomainAction>"
						+ getBassinDce(lineActionNb)+ "</CdOriginCdAlternDomainAction>");
				alternDomainActions.append("<CdAlternDomainAction>" 
						+ CdMesureBassin
						+ "</CdAlternDomainAction>");
				alternDomainActions.append("<NvAlternDomainAction>" 
						+ 2 
						+ "</NvAlternDomainAction>");
				alternDomainActions.append("</AlternDomainAction>");
			}
			alternDomainActions.append("</AlternDomainActions>");
		}
		return alternDomainActions.toString();
	}

	/**
	 * Type de l'action
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getCodeTypeAction(int lineActionNb) {
		// Column 3, reduced to its part before the first '-' as for the other code cells; an empty
		// first part gives "".
		String CdTypeAction = firstSheet.getCell(3, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		String[] CdTypeActionTab = CdTypeAction.split("-");
		if (CdTypeActionTab[0].compareTo("") != 0) {
			return "<CdTypeAction>" + CdTypeActionTab[0] + "</CdTypeAction>";
		} else {
			return "";
		}
	}

	/**
	 * Type alternatif de l'action
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getCodeAlternTypeAction(int lineActionNb) {
		// Column 6, with the same rule as getCodeTypeAction.
		String CdAlternTypAction = firstSheet.getCell(6, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		String[] CdAlternTypActionTab = CdAlternTypAction.split("-");
		if (CdAlternTypActionTab[0].compareTo("") != 0) {
			return "<CdAlternTypAction>" + CdAlternTypActionTab[0] + "</CdAlternTypAction>";
		} else {
			return "";
		}
	}

	/**
	 * Origine du type alternatif de l'action (code bassin)
	 * 
	 * @param lineActionNb
	 * @return
	 * @throws Exception 
	 */
	public String getCodeOrigineCodeAlternTypeAction(int lineActionNb) throws Exception {
		// Unlike the alternative type it goes with, this element is produced for every action,
		// even when column 6 is empty, and through getBassinDce it makes column 11 mandatory.
		return "<CdOriginCdAlternTypAction>" +
					getBassinDce(lineActionNb)+"</CdOriginCdAlternTypAction>";
	}

	/**
	 * Column 33 is copied whole, with no '-' split; an empty cell gives "" and no <ActionMere>.
	 */
	public String getActionMere(int lineActionNb) {
		StringBuffer actionMere = new StringBuffer();
		if (firstSheet.getCell(33, lineActionNb).getContents().compareTo("") != 0) {
			actionMere.append("<ActionMere>");
			actionMere.append("<CdAction>" + firstSheet.getCell(33, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
					+ "</CdAction>");
			actionMere.append("</ActionMere>");
		}
		return actionMere.toString();
	}

	/**
	 * Columns 9 and 10 are used only as a pair: if either is empty nothing is written.
	 * ProjCoordAction is the constant 31 for every action.
	 */
	public String getLocalisationAction(int lineActionNb) {
		StringBuffer localisationAction = new StringBuffer();
		String coordonneeX = firstSheet.getCell(9, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		String coordonneeY = firstSheet.getCell(10, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		if (!coordonneeX.equals("") && !coordonneeY.equals("") ) {
			localisationAction.append("<LocalAction>");
			localisationAction.append("<CoordXAction>" 
					+ coordonneeX
					+ "</CoordXAction>");
			localisationAction.append("<CoordYAction>" 
					+ coordonneeY
					+ "</CoordYAction>");
			localisationAction.append("<ProjCoordAction>31</ProjCoordAction>");
			localisationAction.append("</LocalAction>");
		}
		return localisationAction.toString();
	}

	/**
	 * The second use of column 11 that applies to every action, after
	 * getCodeOrigineCodeAlternTypeAction.
	 */
	public String getBassinDceAction(int lineActionNb) throws Exception {
		return "<BasDCEAction>" + getBassinDce(lineActionNb) + "</BasDCEAction>";
	}

	/**
	 * Sous bassin dce
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getSousBassinDce(int lineActionNb) {

		// Scans sheet 2 in the same way as getCodeAlternAction, adding one entry per row whose
		// column 0 equals the action code. Unlike the other list builders, it returns the wrapper
		// even with no match, giving an empty <SsBassinDCEAdmins></SsBassinDCEAdmins>.
		StringBuffer ssBassinDCEAdmins = new StringBuffer();
		ssBassinDCEAdmins.append("<SsBassinDCEAdmins>");
		Sheet thirdSheet = sheetsTab[2];
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		for (int lineActionThirdSheet = 1; (lineActionThirdSheet < thirdSheet.getRows())
				&& (!(thirdSheet.getCell(1, lineActionThirdSheet).getType().equals(CellType.EMPTY))); lineActionThirdSheet++) {

			if (thirdSheet.getCell(0, lineActionThirdSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).compareTo(codeAction)== 0) {
				ssBassinDCEAdmins.append("<SsBassinDCEAdmin>"
											+ "<CdEuSsBassinDCEAdmin>" 
											+ thirdSheet.getCell(1, lineActionThirdSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
											+ "</CdEuSsBassinDCEAdmin>"
											+ "</SsBassinDCEAdmin>");
			}
		}
		ssBassinDCEAdmins.append("</SsBassinDCEAdmins>");
		return ssBassinDCEAdmins.toString();
	}

	/**
	 * code priorite de l'action
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getCodePriorite(int lineActionNb) {
		// Column 18, reduced to its part before the first '-'; an empty first part gives no
		// element.
		String codePriorite = firstSheet.getCell(18, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		String[] codePrioriteTab = codePriorite.split("-");
		if (codePrioriteTab[0].compareTo("") != 0) {
			return "<CdPrioAction>" + codePrioriteTab[0] + "</CdPrioAction>";
		} else {
			return "";
		}
	}

	/**
	 * Titre de l'action si le titre est vide alors on l'on creer une exception
	 * 
	 * @param lineActionNb
	 * @return
	 * @throws Exception
	 */
	public String getTitre(int lineActionNb) throws Exception {
		// Column 7 is copied whole and is required; an empty title throws with the action code.
		String titreAction = firstSheet.getCell(7, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		if (!titreAction.equals("")) {
			return "<TitrAction>" + titreAction + "</TitrAction>";
		} else {
			String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
			throw new Exception("le titre de l'action est obligatoire pour l'action " + codeAction);
		}
	}

	/**
	 * Date PAOT
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getDatePAOT(int lineActionNb) {
		// Column 13 counts only when JXL typed it as DATE, so a date typed in as text is treated
		// as absent. The element is optional and is formatted yyyy-MM-dd by SimpleDateFormat in
		// the default time zone.
		Date datePaotAction = null;
		if ((firstSheet.getCell(13, lineActionNb).getType()) == CellType.DATE) {
			datePaotAction = ((DateCell) firstSheet.getCell(13, lineActionNb)).getDate();
		}
		if (datePaotAction != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String datePaotActionFormatee = sdf.format(datePaotAction);
			return "<DtPAOTAction>" + datePaotActionFormatee + "</DtPAOTAction>";
		}
		return "";
	}

	/**
	 * Date PDM
	 * 
	 * @param lineActionNb
	 * @return
	 * @throws Exception
	 */
	public String getDatePDM(int lineActionNb) throws Exception {
		// Column 12 uses the same DATE-type test as getDatePAOT, but a missing or non-date cell
		// throws instead of leaving the element out.
		Date datePdm = null;
		if ((firstSheet.getCell(12, lineActionNb).getType()) == CellType.DATE) {
			datePdm = ((DateCell) firstSheet.getCell(12, lineActionNb)).getDate();
		}
		if (datePdm != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String datePdmFormatee = sdf.format(datePdm);
			return "<DtPDMAction>" + datePdmFormatee + "</DtPDMAction>";
		} else {
			String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
			throw new Exception("la date de premiere inscription au PDM est obligatoire pour l'action " + codeAction);
		}
	}

	/**
	 * Date de debut action
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getDateDebut(int lineActionNb) {
		// Optional start date from column 16, with the same rules as getDatePAOT.
		Date dateDebutAction = null;
		if ((firstSheet.getCell(16, lineActionNb).getType()) == CellType.DATE) {
			dateDebutAction = ((DateCell) firstSheet.getCell(16, lineActionNb)).getDate();
		}
		if (dateDebutAction != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateDebutActionFormatee = sdf.format(dateDebutAction);
			return "<DtDebAction>" + dateDebutActionFormatee + "</DtDebAction>";
		} else {
			return "";
		}
	}

	/**
	 * Date de fin action
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getDateFin(int lineActionNb) {
		// Optional end date from column 17, with the same rules as getDatePAOT.
		Date dateFinAction = null;
		if ((firstSheet.getCell(17, lineActionNb).getType()) == CellType.DATE) {
			dateFinAction = ((DateCell) firstSheet.getCell(17, lineActionNb)).getDate();
		}
		if (dateFinAction != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateFinActionFormatee = sdf.format(dateFinAction);
			return "<DtFinAction>" + dateFinActionFormatee + "</DtFinAction>";
		} else {
			return "";
		}
	}

	/**
	 * Statut Action
	 * 
	 * @param lineActionNb
	 * @return
	 * @throws Exception
	 */
	public String getStatus(int lineActionNb) throws Exception {
		// Column 14 is required and reduced to its part before the first '-'; the error text
		// speaks of the avancement level.
		String statutAction = firstSheet.getCell(14, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		String[] statutActionTab = statutAction.split("-");
		if (statutActionTab[0].compareTo("") != 0) {
			return "<StAction>" + statutActionTab[0] + "</StAction>";
		} else {
			String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
			throw new Exception("le niveau d'avancement est obligatoire pour l'action " + codeAction);
		}
	}

	/**
	 * Date niveau d'avancement
	 * 
	 * @param lineActionNb
	 * @return
	 * @throws Exception
	 */
	public String getDateNiveauAvancement(int lineActionNb) throws Exception {
		// Column 15 must be a DATE cell; any other type, or an empty cell, throws with the action
		// code.
		Date dateAvancement = null;
		if ((firstSheet.getCell(15, lineActionNb).getType()) == CellType.DATE) {
			dateAvancement = ((DateCell) firstSheet.getCell(15, lineActionNb)).getDate();
		}
		if (dateAvancement != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateAvancementFormatee = sdf.format(dateAvancement);
			return "<DtNivAvAction>" + dateAvancementFormatee + "</DtNivAvAction>";
		} else {
			String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
			throw new Exception("la date de l'avancement de l'action est obligatoire pour l'action " + codeAction);
		}
	}

	/**
	 * Abandon pour chaque action , on récupere les parties correspondantes du fichier excel
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getAbandon(int lineActionNb) {
		// Written only when column 20 is a DATE cell. The reason comes from column 21, escaped and
		// then passed through Tools.SplitTextLeft with '-' as separator, and the reason element is
		// written even when column 21 is empty.
		StringBuffer abandonChaine = new StringBuffer();
		Date abandon = null;
		if ((firstSheet.getCell(20, lineActionNb).getType()) == CellType.DATE) {
			abandon = ((DateCell) firstSheet.getCell(20, lineActionNb)).getDate();
		}
		if (abandon != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateAbandonFormatee = sdf.format(abandon);

			abandonChaine.append("<AbandAction>");
			abandonChaine.append("<DtAbandAction>" + dateAbandonFormatee + "</DtAbandAction>");
			abandonChaine.append("<RaisoAbandAction>");
			abandonChaine.append(
					Tools.SplitTextLeft(firstSheet.getCell(21, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION), "-"));
			abandonChaine.append("</RaisoAbandAction>");
			abandonChaine.append("</AbandAction>");
		}

		return abandonChaine.toString();
	}

	/**
	 * Commentaire Action
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getCommentaire(int lineActionNb) {
		// Column 8 is copied whole; an empty comment gives no element.
		String commentaireAction = firstSheet.getCell(8, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);

		if (!commentaireAction.equals("")) {
			return "<ComAction>" + commentaireAction + "</ComAction>";
		}
		return "";
	}

	/**
	 * Departements, il peut y en avoir plusieurs
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getDepartements(int lineActionNb) {
		// Scans sheet 5 for rows whose column 0 matches the action code; the wrapper is returned
		// even when nothing matches. Each match splits column 1 on '-': the first part is the
		// code, and the label is the cell rejoined, minus a leading numeric prefix.
		StringBuffer departements = new StringBuffer();
		departements.append("<Departements>");
		Sheet departementSheet = sheetsTab[5];
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		for (int lineActionDepartementSheet = 1; (lineActionDepartementSheet < departementSheet
				.getRows())
				&& (!(departementSheet.getCell(1, lineActionDepartementSheet).getType().equals(CellType.EMPTY))); lineActionDepartementSheet++) {

			if (departementSheet.getCell(0, lineActionDepartementSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).compareTo(codeAction) == 0) {
				String[] departementTab = departementSheet.getCell(1, lineActionDepartementSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
						.split("-");
				String cdDepartement = departementTab[0];
				StringBuffer libDepartement = new StringBuffer();
				// Rejoins every part with a '-' after each one, and the substring below drops the
				// last '-'. Trailing '-' in the cell were already lost in split, so "75-Paris-"
				// yields "75-Paris".
				for (int countDep = 0; countDep < departementTab.length; countDep++) {
					libDepartement.append(departementTab[countDep] + "-");
				}
				// enlever le dernier -
				String lbDepartement = libDepartement.substring(0, libDepartement.length() - 1);
				// regex pour verifier si cest un departement fr ou pas
				String patternFr = "\\d\\d[-]";
				String patternDomTom = "\\d\\d\\d[-]";
				// Only labels that start with two or three digits and a '-' are stripped: "01-Ain"
				// gives "Ain" and "971-Name" gives "Name", while "2A-Name" matches neither and
				// keeps its code. replaceAll removes every such digits-and-dash group in the
				// label, not only the leading one.
				if (lbDepartement.matches(patternDomTom + ".*")) {
					lbDepartement = lbDepartement.replaceAll(patternDomTom, "");
				} else if (lbDepartement.matches(patternFr + ".*")) {
					lbDepartement = lbDepartement.replaceAll(patternFr, "");
				}

				departements.append("<Departement>");
				departements.append("<CdDepartement>" + cdDepartement + "</CdDepartement>");
				departements.append("<LbDepartement>" + lbDepartement + "</LbDepartement>");
				departements.append("</Departement>");
			}
		}
		departements.append("</Departements>");
		return departements.toString();
	}

	/**
	 * Initilisation variable afin de regarder si l'action a un maitre ouvrage si c'est le cas on la récupère
	 * 
	 * @return
	 */
	public String getMaitreOuvrage(int lineActionNb) {
		// Chooses the intervenant from three cells: column 28 holds the name, column 26 a SIRET
		// code and column 24 the AE code. A name with no column 26 code gives AE with column 24. A
		// column 26 code gives SIRET with the name, or with the code itself when column 28 is
		// empty. With neither, both the code and the name are "A SAISIR".
		StringBuffer maitreOuvrage = new StringBuffer();
		// The role type is the part of column 25 before the first '-'. It is computed first, but
		// it only decides, at the end, whether any role is written.
		String[] codeMaitreOuvrageTab = firstSheet.getCell(25, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).split("-");
		String aeOrSiret = "";
		String cdIntervenant = "";
		String intervenant = "";
		// si on a un nom d'intervenant et aucun siret, c'est une AE
		if ((firstSheet.getCell(28, lineActionNb).getContents().compareTo("") != 0)
				&& (firstSheet.getCell(26, lineActionNb).getContents().compareTo("") == 0)) {
			aeOrSiret = "AE";
			cdIntervenant = firstSheet.getCell(24, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
			// on coupe le nom pour respecter la syntaxe
			String interTmp = firstSheet.getCell(28, lineActionNb).getContents();
			// The 115-character limit is counted on the cell text, before it is escaped.
			if (interTmp.length() > 115) {
				interTmp = interTmp.substring(0, 115);
			}
			intervenant = interTmp.replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		} else {
			cdIntervenant = firstSheet.getCell(26, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
			if (cdIntervenant.compareTo("") != 0) {
				// si c'est un SIRET on passe en clair
				aeOrSiret = "SIRET";
				if (firstSheet.getCell(28, lineActionNb).getContents().compareTo("") != 0) {
					intervenant = firstSheet.getCell(28, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION); // on
					// récupère la valeur de la colonne dédiée au nom de l'intervenant
				} else {
					intervenant = cdIntervenant; // la syntaxe est définie obligatoire on recupère le code de l'inter
				}

			} else {
				// sinon c'est une AE
				aeOrSiret = "AE";
				intervenant = "A SAISIR";
				cdIntervenant = "A SAISIR";
			}
		}

		// Only this method opens <RolsIntAction>, which closeBaliseRolsIntAction closes; the role
		// of the maitre d'ouvrage is written only when column 25 has a code.
		maitreOuvrage.append("<RolsIntAction>");
		if (codeMaitreOuvrageTab[0].compareTo("") != 0) {

			maitreOuvrage.append("<RolIntAction>");
			// Role code 1, with schemeAgencyID set to the AE or SIRET choice made above.
			maitreOuvrage.append("<CdRolIntAction>" + "1" + "</CdRolIntAction>");
			maitreOuvrage.append("<TyplIntAction>" + codeMaitreOuvrageTab[0] + "</TyplIntAction>");
			maitreOuvrage.append("<Intervenant>");
			maitreOuvrage.append("<CdIntervenant schemeAgencyID='" + aeOrSiret + "'>" + cdIntervenant
					+ "</CdIntervenant>");
			maitreOuvrage.append("<NomIntervenant>" + intervenant + "</NomIntervenant>");
			maitreOuvrage.append("</Intervenant>");
			maitreOuvrage.append("</RolIntAction>");
		}
		return maitreOuvrage.toString();
	}

	/**
	 * Service pilote
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getServicePilote(int lineActionNb) {
		// Writes a role 7 entry only when column 22 has a code; it goes inside the <RolsIntAction>
		// opened by getMaitreOuvrage. The first part of column 23, trimmed, gives LoclIntAction,
		// and the composed label is used as both CdIntervenant and NomIntervenant.
		StringBuffer servicePilote = new StringBuffer();
		String[] cdServPiloteTab = firstSheet.getCell(22, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).split("-");
		String cdServPilote = cdServPiloteTab[0];
		if (cdServPilote.compareTo("") != 0) {

			// The label is every part after the first '-', rejoined with '-'; a cell without a
			// label keeps the code as its label. Example: "12-Service X" with column 24 "34-Zone
			// Y (region)" gives the intervenant "Service X(Zone Y)".
			StringBuffer libServPilote = new StringBuffer();
			for (int countServPilote = 1; countServPilote < cdServPiloteTab.length; countServPilote++) {
				libServPilote.append(cdServPiloteTab[countServPilote] + "-");
			}
			// enlever le dernier -
			String lbServicePilote = libServPilote.length() > 0 ? libServPilote.substring(0, libServPilote.length() - 1) : cdServPilote;

			// Type de localisation
			String[] typeLocTab = firstSheet.getCell(23, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).split("-");
			String typeLoc = typeLocTab[0];

			// Localisation SP 
			String[] LocServPilote = firstSheet.getCell(24, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
					.split("\\(");

			// localisation Service pilote
			String textLocServPilote = LocServPilote[0];
			// Only the text of column 24 before its first '(' is used. With column 24 empty every
			// part is "", so the service "12-Service X" becomes "Service X()".
			String[] textLocServPiloteTab = textLocServPilote.split("-");
			StringBuffer libLocServPilote = new StringBuffer();
			for (int countTextLocServPiloteTab = 1; countTextLocServPiloteTab < textLocServPiloteTab.length; countTextLocServPiloteTab++) {
				libLocServPilote.append(textLocServPiloteTab[countTextLocServPiloteTab] + "-");
			}
			// Without a '-' followed by text before any '(', column 24 keeps its code as label.
			String lbLocServPilote = libLocServPilote.length() > 0 ? libLocServPilote.substring(0, libLocServPilote.length() - 1) : textLocServPiloteTab[0];

			// The location label is trimmed but the service label is not, so column 22 "12-Service
			// X " gives "Service X (Zone Y)" with the space kept.
			String intervenant = lbServicePilote + "(" + lbLocServPilote.toString().trim() + ")";
			servicePilote.append("<RolIntAction>" + "<CdRolIntAction>" + "7" + "</CdRolIntAction>");
			// intervenant
			servicePilote.append("<TyplIntAction>" + cdServPilote + "</TyplIntAction>");
			// typ localisation
			servicePilote.append("<LoclIntAction>" + typeLoc.trim() + "</LoclIntAction>");
			servicePilote.append("<Intervenant>");
			servicePilote.append("<CdIntervenant schemeAgencyID='" + "AE" + "'>" + intervenant + "</CdIntervenant>");
			servicePilote.append("<NomIntervenant>" + intervenant + "</NomIntervenant>");
			servicePilote.append("</Intervenant>");
			servicePilote.append("</RolIntAction>");
		}
		return servicePilote.toString();
	}

	/**
	 * Financeurs, on peut avoir plusieurs financeurs
	 * 
	 * @param lineActionNb
	 * @return
	 * @throws Exception
	 */
	public String getFinanceur(int lineActionNb) throws Exception {
		// Scans sheet 9 and writes one role 3 entry per row whose column 0 matches the action
		// code. It has no wrapper of its own: the entries sit inside getMaitreOuvrage's
		// <RolsIntAction>. Column 1 is split on '-' by Tools.SplitTextLeft and SplitTextRight into
		// type code and label; the text of column 2 before '(' gives the location label through
		// SplitTextRight.
		StringBuffer financeurs = new StringBuffer();

		Sheet financeurSheet = sheetsTab[9];
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		for (int lineActionFinanceurSheet = 1; (lineActionFinanceurSheet < financeurSheet.getRows())
				&& (!(financeurSheet.getCell(1, lineActionFinanceurSheet).getType().equals(CellType.EMPTY))); lineActionFinanceurSheet++) {

			if (financeurSheet.getCell(0, lineActionFinanceurSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).compareTo(codeAction) == 0) {
				financeurs.append("<RolIntAction>");
				// Type acteur financement
				String cdTypeFinanceur = Tools.SplitTextLeft(
						financeurSheet.getCell(1, lineActionFinanceurSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION), "-");
				String libTypeFinanceur = Tools.SplitTextRight(
						financeurSheet.getCell(1, lineActionFinanceurSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION), "-");
				// localisation Financeur
				String textLocFinanceur = Tools.SplitTextLeft(
						financeurSheet.getCell(2, lineActionFinanceurSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION), "\\(");
				String libLocFinanceur = Tools.SplitTextRight(textLocFinanceur, "-");

				// Column 2 must contain '(' so that index 1 exists; that second part, closing ')'
				// included, is the text looked up below.
				String[] splitLocFinanceur = financeurSheet.getCell(2, lineActionFinanceurSheet).getContents()
						.replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).split("\\(");
				// The six values carry their closing ')' because splitting on '(' leaves it on the
				// second part: a column 2 ending in "(bassin)" gives "bassin)". That text and this
				// map go to Tools.keyFromValue, whose int result is written as LoclIntAction.
				HashMap<Integer, String> locFinanceur = new HashMap<Integer, String>();
				locFinanceur.put(1, "departement)");
				locFinanceur.put(2, "bassin)");
				locFinanceur.put(3, "region)");
				locFinanceur.put(4, "national)");
				locFinanceur.put(5, "europe)");
				locFinanceur.put(6, "local)");

				// Type localisation

				int typeLoc = Tools.keyFromValue(locFinanceur, splitLocFinanceur[1]);
				// The composed label, with the location trimmed, serves as both CdIntervenant and
				// NomIntervenant.
				String intervenant = libTypeFinanceur + "(" + libLocFinanceur.trim() + ")";
				// Rôle de l'intervenant
				financeurs.append("<CdRolIntAction>3</CdRolIntAction>");
				// Columns 3 and 4 are optional: column 3 goes through Tools.SplitTextLeft with ','
				// into PoucRolIntAction, and column 4 is copied whole as the role comment.
				if (financeurSheet.getCell(3, lineActionFinanceurSheet).getContents().compareTo("") != 0) {
					financeurs.append("<PoucRolIntAction>" +
							Tools.SplitTextLeft(financeurSheet.getCell(3, lineActionFinanceurSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION), ",")
							+ "</PoucRolIntAction>");
				}
				if (financeurSheet.getCell(4, lineActionFinanceurSheet).getContents().compareTo("") != 0) {
					financeurs.append("<ComRolIntAction>" +
							financeurSheet.getCell(4, lineActionFinanceurSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
							+ "</ComRolIntAction>");
				}
				financeurs.append("<TyplIntAction>" + cdTypeFinanceur + "</TyplIntAction>");
				financeurs.append("<LoclIntAction>" + typeLoc + "</LoclIntAction>");
				financeurs.append("<Intervenant>");
				financeurs.append("<CdIntervenant schemeAgencyID='AE'>" + intervenant + "</CdIntervenant>");
				financeurs.append("<NomIntervenant>" + intervenant + "</NomIntervenant>");
				financeurs.append("</Intervenant>");
				financeurs.append("</RolIntAction>");
			}
		}
		return financeurs.toString();
	}

	/**
	 * CdRolIntAction 6 Autre niveau d'avancement
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getAutreNiveauAvancement(int lineActionNb) {
		// Column 29 alone drives a role 6 entry and is copied whole into the comment,
		// CdIntervenant and NomIntervenant; an empty cell adds nothing. This must run after
		// getFinanceur and before closeBaliseRolsIntAction.
		StringBuffer niveauAnimation = new StringBuffer();
		if (firstSheet.getCell(29, lineActionNb).getContents().compareTo("") != 0) {
			niveauAnimation.append("<RolIntAction>" + "<CdRolIntAction>" + "6" + "</CdRolIntAction>");
			// commentaire
			niveauAnimation.append("<ComRolIntAction>" +
					firstSheet.getCell(29, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION) + "</ComRolIntAction>");
			// intervenant
			niveauAnimation.append("<Intervenant>");
			niveauAnimation.append("<CdIntervenant schemeAgencyID='" + "AE" + "'>" +
					firstSheet.getCell(29, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
					+ "</CdIntervenant>");
			niveauAnimation.append("<NomIntervenant>" + firstSheet.getCell(29, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
					+ "</NomIntervenant>");
			niveauAnimation.append("</Intervenant>");
			niveauAnimation.append("</RolIntAction>");
		}
		return niveauAnimation.toString();
	}

	/**
	 * fermeture de la balise RolsIntAction
	 * 
	 * @return
	 */
	public String closeBaliseRolsIntAction() {
		// Closes the element that getMaitreOuvrage opens for every action; generateXml calls it
		// once per action, right after getAutreNiveauAvancement.
		return "</RolsIntAction>";
	}

	/**
	 * cout de l'action sans les espaces si le cout n'est pas vide
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getCoutAction(int lineActionNb) {
		// Column 30 with ASCII spaces removed, so "12 500" becomes "12500"; every other character,
		// such as a decimal comma, is kept.
		String coutAction = firstSheet.getCell(30, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		StringBuffer coutActionString = new StringBuffer();
		if (coutAction.compareTo("") != 0) {
			coutActionString.append("<CoutAction>" + coutAction.replace(" ", "") + "</CoutAction>");
		}
		return coutActionString.toString();
	}

	/**
	 * Points de blocage pour chaque action
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getPointsBlocage(int lineActionNb) {
		// Scans sheet 7. Each matching column 1 is split on '-' and must have a '-' followed by
		// text, because index 1 is read. "2-Text-more" gives type "2" and comment "Text"; anything
		// after a second '-' is dropped.
		StringBuffer pointsBlocage = new StringBuffer();
		pointsBlocage.append("<PointsBloquants>");

		Sheet pointsBlocageSheet = sheetsTab[7];
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		for (int lineActionPointBlocageSheet = 1; lineActionPointBlocageSheet < pointsBlocageSheet
				.getRows()
				&& !(pointsBlocageSheet.getCell(1, lineActionPointBlocageSheet).getType().equals(CellType.EMPTY)); lineActionPointBlocageSheet++) {
			if (pointsBlocageSheet.getCell(0, lineActionPointBlocageSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).compareTo(codeAction) == 0) {
				String[] pointsBlocageTab = pointsBlocageSheet.getCell(1, lineActionPointBlocageSheet)
						.getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).split("-");
				pointsBlocage.append("<PointBloquant>");
				pointsBlocage.append("<TypPointBlock>" + pointsBlocageTab[0] + "</TypPointBlock>");
				pointsBlocage.append("<ComPointBlock>" + pointsBlocageTab[1] + "</ComPointBlock>");
				pointsBlocage.append("</PointBloquant>");
			}
		}
		pointsBlocage.append("</PointsBloquants>");
		// Comparing the whole buffer with the bare wrapper text matches only when no row matched,
		// and then the method returns ""; the list builders below use the same test.
		if (pointsBlocage.toString().compareTo("<PointsBloquants></PointsBloquants>") == 0) {
			pointsBlocage = new StringBuffer();
		}
		return pointsBlocage.toString();
	}

	/**
	 * Impact mdo
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getImpactMdo(int lineActionNb) {
		// Scans sheet 4; each matching column 1 becomes a water body code under the fixed impact
		// code 2 and a fixed comment, identical for every entry.
		StringBuffer impactsMdo = new StringBuffer();
		impactsMdo.append("<ImpactsMdo>");

		Sheet masseEauSheet = sheetsTab[4];
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		for (int lineActionMasseEauSheet = 1; lineActionMasseEauSheet < masseEauSheet.getRows()
				&& !(masseEauSheet.getCell(1, lineActionMasseEauSheet).getType().equals(CellType.EMPTY)); lineActionMasseEauSheet++) {
			if (masseEauSheet.getCell(0, lineActionMasseEauSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).compareTo(codeAction) == 0) {
				impactsMdo.append("<ImpactMdo>");
				impactsMdo.append("<CdImpactMdo>" + "2" + "</CdImpactMdo>");
				impactsMdo.append("<ComImpactMdo>" + "Impact direct uniquement" + "</ComImpactMdo>");
				impactsMdo.append("<MasseDEau>");
				impactsMdo.append("<CdEuMasseDEau>"
						+ masseEauSheet.getCell(1, lineActionMasseEauSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
						+ "</CdEuMasseDEau>");
				impactsMdo.append("</MasseDEau>");
				impactsMdo.append("</ImpactMdo>");
			}
		}
		impactsMdo.append("</ImpactsMdo>");
		if (impactsMdo.toString().compareTo("<ImpactsMdo></ImpactsMdo>") == 0) {
			impactsMdo = new StringBuffer();
		}
		return impactsMdo.toString();
	}

	/**
	 * OuvragesROE
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getOuvrageRoe(int lineActionNb) {
		// Scans sheet 11; each matching column 1 is an ouvrage code with the constant type 1, and
		// no match returns "".
		StringBuffer ouvrageROE = new StringBuffer();
		ouvrageROE.append("<Ouvrages>");

		Sheet ouvrageSheet = sheetsTab[11];
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		for (int lineActionOuvrageSheet = 1; lineActionOuvrageSheet < ouvrageSheet.getRows()
				&& (!(ouvrageSheet.getCell(1, lineActionOuvrageSheet).getType().equals(CellType.EMPTY))); lineActionOuvrageSheet++) {
			if (ouvrageSheet.getCell(0, lineActionOuvrageSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).compareTo(codeAction) == 0) {
				ouvrageROE.append("<Ouvrage>");
				ouvrageROE.append(
						"<CdOuvrage>" + ouvrageSheet.getCell(1, lineActionOuvrageSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION) + "</CdOuvrage>");
				ouvrageROE.append("<TypeOuvrage>" + "1" + "</TypeOuvrage>");
				ouvrageROE.append("</Ouvrage>");
			}

		}
		ouvrageROE.append("</Ouvrages>");
		if (ouvrageROE.toString().compareTo("<Ouvrages></Ouvrages>") == 0) {
			ouvrageROE = new StringBuffer();
		}
		return ouvrageROE.toString();
	}

	/**
	 * PointsEau
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getPointEau(int lineActionNb) {
		// Scans sheet 10; each matching column 1 becomes CdNationalPointEau, and no match returns
		// "".
		StringBuffer pointsEau = new StringBuffer();
		pointsEau.append("<PointsEau>");

		Sheet pointsEauSheet = sheetsTab[10];
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		for (int lineActionPointsEauSheet = 1; lineActionPointsEauSheet < pointsEauSheet.getRows()
				&& (!(pointsEauSheet.getCell(1, lineActionPointsEauSheet).getType().equals(CellType.EMPTY))); lineActionPointsEauSheet++) {
			if (pointsEauSheet.getCell(0, lineActionPointsEauSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).compareTo(codeAction) == 0) {
				pointsEau.append("<PointEau>");
				pointsEau.append("<CdNationalPointEau>"
						+ pointsEauSheet.getCell(1, lineActionPointsEauSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
						+ "</CdNationalPointEau>");
				pointsEau.append("</PointEau>");
			}

		}
		pointsEau.append("</PointsEau>");

		if (pointsEau.toString().compareTo("<PointsEau></PointsEau>") == 0) {
			pointsEau = new StringBuffer();
		}
		return pointsEau.toString();
	}

	/**
	 * Communes
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getCommunes(int lineActionNb) {
		// Scans sheet 6, which getZones also reads; here every matching row is a commune, whatever
		// its column 2 holds.
		StringBuffer communes = new StringBuffer();
		communes.append("<Communes>");

		Sheet communesSheet = sheetsTab[6];
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		for (int lineActionCommunesSheet = 1; lineActionCommunesSheet < communesSheet.getRows()
				&& (!(communesSheet.getCell(1, lineActionCommunesSheet).getType().equals(CellType.EMPTY))); lineActionCommunesSheet++) {

			if (communesSheet.getCell(0, lineActionCommunesSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).compareTo(codeAction) == 0) {
				communes.append("<Commune>");
				communes.append("<CdCommune>"
						+ communesSheet.getCell(1, lineActionCommunesSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
						+ "</CdCommune>");
				communes.append("</Commune>");
			}
		}
		communes.append("</Communes>");
		if (communes.toString().compareTo("<Communes></Communes>") == 0) {
			communes = new StringBuffer();
		}
		return communes.toString();
	}

	/**
	 * Etapes . On check les valeurs si elles contiennent des slashs ( on check par rapport au format de date initialement posé dans l'excel)
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getEtapesAction(int lineActionNb) {
		// Scans sheet 13 and writes one <EtapeAction> per matching row, with all five children
		// present even when their cells are empty; no match returns "".
		StringBuffer etapesAction = new StringBuffer();
		etapesAction.append("<EtapesAction>");

		Sheet etapesSheet = sheetsTab[13];
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		for (int lineActionEtapesSheet = 1; lineActionEtapesSheet < etapesSheet.getRows()
				&& (!(etapesSheet.getCell(1, lineActionEtapesSheet).getType().equals(CellType.EMPTY))); lineActionEtapesSheet++) {

			Date dateDebutEtape = null;
			Date dateFinEtape = null;
			String dateDebutEtapeFormatee = "";
			String dateFinEtapeFormatee = "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Allocated per row with room for 100 entries, but only index 0 is ever read; the else
			// branch fills it when column 5 has no '-'.
			String[] splitAvEtape = new String[100];
			if (etapesSheet.getCell(0, lineActionEtapesSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).compareTo(codeAction) == 0) {

				// A start date needs both the DATE cell type and a '/' in getContents, the cell's
				// displayed text, so a date displayed with '-' separators yields an empty
				// <DtDebEtapeAction>.
				if ((etapesSheet.getCell(2, lineActionEtapesSheet).getContents().contains("/")
						&& (etapesSheet.getCell(2, lineActionEtapesSheet).getType()) == CellType.DATE)) {
					dateDebutEtape = ((DateCell) etapesSheet.getCell(2, lineActionEtapesSheet)).getDate();
					dateDebutEtapeFormatee = sdf.format(dateDebutEtape);
				}

				// Column 3 follows the same rule for the end date.
				if ((etapesSheet.getCell(3, lineActionEtapesSheet).getContents().contains("/")
						&& (etapesSheet.getCell(3, lineActionEtapesSheet).getType()) == CellType.DATE)) {
					dateFinEtape = ((DateCell) etapesSheet.getCell(3, lineActionEtapesSheet)).getDate();
					dateFinEtapeFormatee = sdf.format(dateFinEtape);
				}

				// Column 5 is split as "code-label" only when it contains '-'. The part before the
				// first '-', or else the whole cell, is written as AvEtapeAction.
				if ((etapesSheet.getCell(5, lineActionEtapesSheet).getContents().contains("-"))) {
					splitAvEtape = etapesSheet.getCell(5, lineActionEtapesSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).split("-");
				} else {
					splitAvEtape[0] = etapesSheet.getCell(5, lineActionEtapesSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
				}

				etapesAction.append("<EtapeAction>");
				etapesAction.append("<NomEtapeAction>"
						+ etapesSheet.getCell(1, lineActionEtapesSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
						+ "</NomEtapeAction>");
				etapesAction.append("<DtDebEtapeAction>" + dateDebutEtapeFormatee + "</DtDebEtapeAction>");
				etapesAction.append("<DtFinEtapeAction>" + dateFinEtapeFormatee + "</DtFinEtapeAction>");
				etapesAction.append("<AvEtapeAction>" + splitAvEtape[0] + "</AvEtapeAction>");
				etapesAction.append("<ComEtapeAction>"
						+ etapesSheet.getCell(4, lineActionEtapesSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
						+ "</ComEtapeAction>");
				etapesAction.append("</EtapeAction>");
			}

		}
		etapesAction.append("</EtapesAction>");
		if (etapesAction.toString().compareTo("<EtapesAction></EtapesAction>") == 0) {
			etapesAction = new StringBuffer();
		}
		return etapesAction.toString();
	}

	/**
	 * Zones
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getZones(int lineActionNb) {
		// Reads sheet 6 again. A row is a zone only if its column 2 is exactly "O", so "o" or "O "
		// do not count, and such a row appears in both Communes and Zones with the same column 1
		// code.
		StringBuffer zones = new StringBuffer();
		zones.append("<Zones>");

		Sheet communesSheet = sheetsTab[6];
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		for (int lineActionCommunesSheet = 1; lineActionCommunesSheet < communesSheet.getRows()
				&& (!(communesSheet.getCell(1, lineActionCommunesSheet).getType().equals(CellType.EMPTY))); lineActionCommunesSheet++) {

			if (communesSheet.getCell(0, lineActionCommunesSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).compareTo(codeAction) == 0
					&& communesSheet.getCell(2, lineActionCommunesSheet).getContents().compareTo("O") == 0) {
				zones.append("<Zone>");
				zones.append("<CodeNatZone>"
						+ communesSheet.getCell(1, lineActionCommunesSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
						+ "</CodeNatZone>");
				zones.append("</Zone>");
			}

		}
		zones.append("</Zones>");
		if (zones.toString().compareTo("<Zones></Zones>") == 0) {
			zones = new StringBuffer();
		}
		return zones.toString();
	}

	/**
	 * Ouvrage depollution
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getOuvragesDepollution(int lineActionNb) {
		// Column 32 gives at most one ouvrage de dépollution, with the constant type 4; an empty
		// cell writes nothing.
		StringBuffer ouvragesDepollution = new StringBuffer();
		if (firstSheet.getCell(32, lineActionNb).getContents().compareTo("") != 0) {
			ouvragesDepollution.append("<OuvragesDepollution>");
			ouvragesDepollution.append("<OuvrageDepollution>");

			ouvragesDepollution.append("<CdOuvrageDepollution>" +
					firstSheet.getCell(32, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION) + "</CdOuvrageDepollution>");
			ouvragesDepollution.append("<TypeOuvrageDepollution>" + "4" + "</TypeOuvrageDepollution>");

			ouvragesDepollution.append("</OuvrageDepollution>");
			ouvragesDepollution.append("</OuvragesDepollution>");

		}
		return ouvragesDepollution.toString();
	}

	/**
	 * Agglomeration d'assainissement
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getAggloAssainissement(int lineActionNb) {
		// Column 31 gives at most one collection system code; an empty cell writes nothing.
		StringBuffer aggloAssainissement = new StringBuffer();
		if (firstSheet.getCell(31, lineActionNb).getContents().compareTo("") != 0) {
			aggloAssainissement.append("<SystemesCollecte>");
			aggloAssainissement.append("<SystemeCollecte>");
			aggloAssainissement.append("<CdSystemeCollecte>" +
					firstSheet.getCell(31, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION) + "</CdSystemeCollecte>");
			aggloAssainissement.append("</SystemeCollecte>");
			aggloAssainissement.append("</SystemesCollecte>");
		}
		return aggloAssainissement.toString();
	}

	/**
	 * termes indicateurs
	 * 
	 * @param lineActionNb
	 * @return
	 */
	public String getTermesIndicateurs(int lineActionNb) {
		// Scans sheet 12. Each matching row gets today's date, not a sheet value, as its result
		// date, plus the constant origin 0, column 1 as the indicator code and column 2 as the
		// result.
		StringBuffer termesIndicateur = new StringBuffer();
		termesIndicateur.append("<RessSuiviAction>");

		Sheet termesIndicateurSheet = sheetsTab[12];
		// Computed once per action, so all of this action's entries share the same date.
		String dateDuJour = Tools.getDateFormatted(new Date(), "yyyy-MM-dd");

		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		for (int lineActionTermesIndicateurSheet = 1; lineActionTermesIndicateurSheet < termesIndicateurSheet
				.getRows()
				&& (!(termesIndicateurSheet.getCell(1, lineActionTermesIndicateurSheet).getType().equals(CellType.EMPTY))); lineActionTermesIndicateurSheet++) {
			if (termesIndicateurSheet.getCell(0, lineActionTermesIndicateurSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
					.compareTo(codeAction) == 0) {

				termesIndicateur.append("<ResSuiviAction>");
				termesIndicateur.append("<DtResResSuiviAction>" + dateDuJour + "</DtResResSuiviAction>");
				termesIndicateur
						.append("<CdIndicateurAction>"
								+ termesIndicateurSheet.getCell(1, lineActionTermesIndicateurSheet)
										.getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION) + "</CdIndicateurAction>");
				termesIndicateur.append("<OrgIndicateurAction>" + "0" + "</OrgIndicateurAction>");
				termesIndicateur.append("<ResResSuiviAction>" +
						termesIndicateurSheet.getCell(2, lineActionTermesIndicateurSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
						+ "</ResResSuiviAction>");
				termesIndicateur.append("</ResSuiviAction>");
			}
		}
		termesIndicateur.append("</RessSuiviAction>");
		if (termesIndicateur.toString().compareTo("<RessSuiviAction></RessSuiviAction>") == 0) {
			termesIndicateur = new StringBuffer();
		}
		return termesIndicateur.toString();
	}

	/**
	 * Commemoratifs : US-PDM obligatoire puis les autres attributs de l'action
	 * 
	 * @param lineActionNb
	 * @return
	 * @throws Exception
	 */
	public String getAttributs(int lineActionNb) throws Exception {
		// Builds the USPDM commemoratif from sheet 3, then one commemoratif per matching row of
		// sheet 8. At least one sheet 3 row must match; otherwise the Exception is thrown after
		// the text is built and the counter has been advanced twice. The counter is advanced once
		// after USPDM and once after the sheet 8 loop, so every sheet 8 entry of one action
		// carries the same code.
		boolean havingAttribute = false;
		StringBuffer attributs = new StringBuffer();
		attributs.append("<Commemoratifs>");

		// getValues for the USPDM
		// attribut PDM
		Sheet usPdmSheet = sheetsTab[3];
		String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		attributs.append("<Commemoratif>");
		attributs.append("<CdCommemoratif>" + cptCdCommemoratif + "</CdCommemoratif>");
		attributs.append("<DsCommemoratif>" + "USPDM" + "</DsCommemoratif>");
		attributs.append("<ValsCommemoratif>");

		for (int lineActionUsPdmSheet = 1; lineActionUsPdmSheet < usPdmSheet.getRows()
				&& (!(usPdmSheet.getCell(1, lineActionUsPdmSheet).getType().equals(CellType.EMPTY))); lineActionUsPdmSheet++) {

			if (usPdmSheet.getCell(0, lineActionUsPdmSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).compareTo(codeAction) == 0) {
				havingAttribute = true;
				attributs.append("<ValCommemoratif>"
						+ usPdmSheet.getCell(1, lineActionUsPdmSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
						+ "</ValCommemoratif>");
			}

		}
		attributs.append("</ValsCommemoratif>");
		attributs.append("</Commemoratif>");

		// incrementation de l'id d'attribut afin de ne pas avoir 2 fois la meme
		cptCdCommemoratif++;
		// getValues of all the others attributes
		Sheet attributsSheet = sheetsTab[8];
		// Values run from column 2 rightwards and stop at the first EMPTY cell or the last column:
		// with columns 2 and 3 filled, 4 empty and 5 filled, only columns 2 and 3 are written.
		for (int lineActionAttributsSheet = 1; lineActionAttributsSheet < attributsSheet.getRows()
				&& (!(attributsSheet.getCell(1, lineActionAttributsSheet).getType().equals(CellType.EMPTY))); lineActionAttributsSheet++) {

			if (attributsSheet.getCell(0, lineActionAttributsSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION).compareTo(codeAction) == 0) {
				attributs.append("<Commemoratif>");
				attributs.append("<CdCommemoratif>" + cptCdCommemoratif + "</CdCommemoratif>");
				attributs.append("<LbCommemoratif>"
						+ attributsSheet.getCell(1, lineActionAttributsSheet).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)
						+ "</LbCommemoratif>");
				attributs.append("<DsCommemoratif>" + "Attributs" + "</DsCommemoratif>");
				attributs.append("<ValsCommemoratif>");
				for (int nbValeurAttributAParcourir = 2; nbValeurAttributAParcourir < attributsSheet
						.getColumns()
						&& (!(attributsSheet.getCell(nbValeurAttributAParcourir, lineActionAttributsSheet)
								.getType().equals(CellType.EMPTY))); nbValeurAttributAParcourir++) {
					// Repeats the column bound and also skips a non-EMPTY cell whose text is "",
					// so such a cell is left out without ending the scan.
					if (nbValeurAttributAParcourir < attributsSheet.getColumns()
							&& ((attributsSheet.getCell(nbValeurAttributAParcourir, lineActionAttributsSheet)
									.getContents().compareTo("") != 0))) {
						attributs.append("<ValCommemoratif>"
								+ (attributsSheet.getCell(nbValeurAttributAParcourir, lineActionAttributsSheet)
										.getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION)) + "</ValCommemoratif>");
					}
				}
				attributs.append("</ValsCommemoratif>");
				attributs.append("</Commemoratif>");
			}
		}
		// incrementation de l'id d'attribut afin de ne pas avoir 2 fois la meme
		cptCdCommemoratif++;
		attributs.append("</Commemoratifs>");
		if (!havingAttribute) {
			throw new Exception("une US-PDM est obligatoire pour l'action " + codeAction);
		}
		return attributs.toString();
	}

	public String closeBaliseAction() {
		return "</Action>";
	}

	/**
	 * Closes the root element opened by generateHeader; generateXml writes it once, after the last
	 * action.
	 */
	public String closeBaliseActions() {
		return "</ns1:Actions>";
	}

	/**
	 * on recupere le code du bassin ou bien l'on creer une exception si le code bassin est vide
	 * 
	 * @param lineActionNb
	 * @return
	 * @throws Exception
	 */
	public String getBassinDce(int lineActionNb) throws Exception {

		// Column 11, reduced to its part before the first '-', so "AB-Label" gives "AB". It is
		// reread on every call, at least twice per action. Because getCodeAlternAction can call it
		// before getCodeDomaineAction runs, an action missing both values may report the bassin
		// first.
		String bassinDce = firstSheet.getCell(11, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
		String[] bassin = bassinDce.split("-");
		if (bassin[0].compareTo("") == 0) {
			String codeAction = firstSheet.getCell(0, lineActionNb).getContents().replaceAll("&",AND_NOTATION).replaceAll("<",LT_NOTATION);
			throw new Exception("le Bassin Dce est obligatoire pour l'action " + codeAction);
		}
		return bassin[0];
	}

	/**
	 * Get workbook
	 * 
	 * @return
	 */
	public Workbook getWorkbook() {
		// Hands callers the same open workbook that generateXml reads.
		return workbook;
	}

	/**
	 * Close workbook
	 */
	public void closeWorkbook() {
		// generateXml never calls this, and the get methods read firstSheet and sheetsTab, so it
		// belongs after the last generateXml call.
		workbook.close();
	}
}
