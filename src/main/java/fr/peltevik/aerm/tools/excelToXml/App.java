/*
 * Command-line entry that turns the spreadsheet named by the first argument into an XML file,
 * closes the workbook, then validates that file against the remote schema, printing timings in
 * seconds.
 */
package fr.peltevik.aerm.tools.excelToXml;

public class App {
	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				String filePath = args[0];
				XmlGenerator xmlGenerator = new XmlGenerator(filePath);
				System.out.println("Debut de creation du fichier XML...");
				Long startGenerateXML = System.nanoTime();
				String fileName = xmlGenerator.generateXml();
				xmlGenerator.closeWorkbook();
				// One timestamp both ends the generation timing and starts the validation timing;
				// nanoseconds divide by 1e9, so 2,500,000,000 ns prints 2.5 seconds.
				Long startValidateXML = System.nanoTime();
				System.out.println("Le fichier xml \"" + fileName + "\" a ete cree avec succes en : " + (startValidateXML - startGenerateXML) / 1000000000.0 + " secondes");
				System.out.println("Début de Validation du XML avec le XSD... (le temps depend de la taille du fichier XML et du temps de reponse du SANDRE pour fournir le XSD --- Entre 5 et 10 mn pour 30Mo de donnees)");
				if (Tools.validateXMLAgainstXsd(fileName, startValidateXML))
					System.out.println("Le fichier est \"genere\" et \"valide\".");
			} else {
				System.out.println("usage : java -Xmx1024m -Dfile.encoding=UTF-8 -jar generate-xml.jar excelToXml-0.0.1-SNAPSHOT-jar-with-dependencies.jar \"C:/Utilisateur/Bureau/Template_Import_Action.xls\" ");
			}
		} catch (Exception e) {
			// Any failure, including an unreachable schema, ends here with its stack trace.
			System.out.println("Erreur : ");
			e.printStackTrace();
		}
	}
}
