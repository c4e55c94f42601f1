/*
 * Static helpers for the converter: date formatting, pretty-printing an XML string, splitting text
 * around a separator, reverse lookup in an integer-keyed map, and schema validation of a written
 * file. Each method stands alone and keeps no state, so they may be called in any order.
 */
package fr.peltevik.aerm.tools.excelToXml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Tools {
	public static String getDateFormatted(Date date, String format) {
		String dateJourFormatted = "";
		SimpleDateFormat dateStandard = new SimpleDateFormat(format);
		dateJourFormatted = dateStandard.format(date);
		return dateJourFormatted;
	}

	public static String formatXml(String xml) {
		try {
			// Escape bare ampersands so the text parses as XML
			xml = xml.replaceAll("&\\s+", "&amp; ");
			// Any parse or transform failure falls to the catch, which returns the text with its
			// ampersands already escaped, so callers always get a string back.
			Transformer serializer = SAXTransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			serializer.setOutputProperty("{http://xml.customer.org/xslt}indent-amount", "2");
			// The parser reads the bytes as UTF-8, the serializer's default output encoding.
			Source xmlSource = new SAXSource(new InputSource(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
			StreamResult res = new StreamResult(new ByteArrayOutputStream());
			serializer.transform(xmlSource, res);
			return new String(((ByteArrayOutputStream)res.getOutputStream()).toByteArray(), "UTF-8");
		} catch (Exception e) {
			return xml;
		}
	}

	public static String SplitTextLeft(String stringToSplit, String separator) {
		// split takes the separator as a regular expression, so characters like "." or "|" match
		// by pattern rather than literally.
		String[] tabSplit = stringToSplit.split(separator);
		String splitLeft = "";
		if (tabSplit.length > 0)
			splitLeft = tabSplit[0];
		return splitLeft;
	}

	public static String SplitTextRight(String stringToSplit, String separator) {
		String[] tabSplit = stringToSplit.split(separator);
		StringBuffer concatSplitRight = new StringBuffer();
		for (int i = 1; i < tabSplit.length; i++) {
			concatSplitRight.append(tabSplit[i] + separator);
		}

		// Each piece after the first gets the separator re-appended and the last character is cut:
		// "a-b-c" with "-" builds "b-c-" and returns "b-c".
		String splitRight = concatSplitRight.substring(0, concatSplitRight.length() - 1);
		return splitRight;
	}

	public static int keyFromValue(HashMap<Integer, String> liste, String target) throws Exception {

		// Returns the first key whose value matches in HashMap iteration order, so with duplicate
		// values which key wins is not fixed; no match throws.
		for (Map.Entry<Integer, String> entry : liste.entrySet()) {
			int cle = entry.getKey();
			String valeur = entry.getValue();
			if (valeur.compareTo(target) == 0) {
				return cle;
			}
		}
		throw new Exception("not found Entry in Hashmap Error in Tools.keyFromValue() method");
	}

	public static boolean validateXMLAgainstXsd(String fileName, Long startValidateXML) throws Exception {
		try {
			URL schemaFile = new URL("http://xml.sandre.eaufrance.fr/scenario/pdm/1/sandre_sc_pdm.xsd");

			Source xmlFile = new StreamSource(new File(fileName));
			SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			// The schema is downloaded on each call, so validation time includes the network
			// fetch.
			Schema schema = schemaFactory.newSchema(schemaFile);
			Validator validator = schema.newValidator();
			try {
				validator.validate(xmlFile);
				System.out.println("le fichier XML \"" + fileName + "\" est valide, validation XSD effectuee en : " + (System.nanoTime() - startValidateXML) / 1000000000.0 + " secondes");
				return true;
			} catch (SAXException e) {
				System.out.println("le fichier XML \"" + fileName + "\" n'est pas valide");
				System.out.println("Reason: " + e.getLocalizedMessage());
				return false;
			}
		} catch (Exception e) {
			throw new Exception("Impossible de charger le XSD : " + e.getMessage());
		}
	}
}
