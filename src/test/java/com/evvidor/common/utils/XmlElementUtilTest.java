/*
 * Checks how a DataSet-style answer is read. The schema part gives each record element a map from
 * field name to XML Schema type, and the rows are then read with those types into maps of typed
 * values. answer() parses the text with namespaces on, which the xs and diffgr prefixes need, and
 * wraps the root in an Axis MessageElement whose first child is the schema. Fields a row lacks can
 * be filled with empty strings afterwards. Date reading also runs from several threads at once to
 * catch shared parser state.
 */
package com.evvidor.common.utils;

import static org.junit.Assert.assertEquals;

import com.evvidor.common.Threads;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.message.MessageElement;
import org.junit.Test;
import org.xml.sax.InputSource;

public class XmlElementUtilTest {

	/** A .NET DataSet answer: the inline schema (the part whose types are read), then the rows in a diffgram. */
	private static final String DATASET = "<GetCustomersResult xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
			+ " xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">"
			+ "<xs:schema id=\"NewDataSet\"><xs:element name=\"NewDataSet\"><xs:complexType><xs:choice>"
			+ "<xs:element name=\"Customer\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"NAME\" type=\"xs:string\"/><xs:element name=\"BALANCE\" type=\"xs:decimal\"/>"
			+ "<xs:element name=\"JOINED\" type=\"xs:dateTime\"/>"
			+ "</xs:sequence></xs:complexType></xs:element>"
			+ "</xs:choice></xs:complexType></xs:element></xs:schema>"
			+ "<diffgr:diffgram><NewDataSet>"
			+ "<Customer><NAME>Ann</NAME><BALANCE>12.50</BALANCE><JOINED>2020-01-02T03:04:05+07:00</JOINED></Customer>"
			+ "<Customer><NAME>Ben</NAME></Customer>"
			+ "</NewDataSet></diffgr:diffgram></GetCustomersResult>";

	private static MessageElement answer(String dataSet) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return new MessageElement(factory.newDocumentBuilder().parse(new InputSource(new StringReader(dataSet))).getDocumentElement());
	}

	@Test
	public void readsTheTypesAndRowsOfADataSet() throws Exception {
		MessageElement answer = answer(DATASET);

		// The type map is keyed first by record element name, then by field name, and only the
		// schema element is passed in.
		HashMap<String, HashMap<String, String>> types = XmlElementUtil.mapCusifindObjectType((MessageElement) answer.item(0));
		assertEquals("xs:decimal", types.get("Customer").get("BALANCE"));
		assertEquals("xs:dateTime", types.get("Customer").get("JOINED"));
		// All three schema fields are mapped, including NAME with its string type.
		assertEquals(3, types.get("Customer").size());

		// The whole answer is passed, and rows are found by their element name.
		List<HashMap<String, Object>> rows = XmlElementUtil.getElementByTagName(types, answer, "Customer");
		assertEquals(2, rows.size());
		assertEquals("Ann", rows.get(0).get("NAME"));
		// Values are converted by schema type: decimal becomes a BigDecimal with its scale kept,
		// since 12.50 must equal it, and dateTime becomes a Date.
		assertEquals(new BigDecimal("12.50"), rows.get(0).get("BALANCE"));
		// The expected Date is the wall-clock time parsed in the default zone, so the +07:00
		// offset in the text is not applied.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05"), rows.get(0).get("JOINED"));

		HashMap<String, Object> ben = rows.get(1);
		// A row holds only the fields present in its XML.
		assertEquals(1, ben.size());
		// Each schema field missing from the row is added as an empty string, and fields already
		// present keep their values.
		XmlElementUtil.addFieldNotFound(types, ben, "Customer");
		assertEquals("", ben.get("BALANCE"));
		assertEquals("", ben.get("JOINED"));
		assertEquals("Ben", ben.get("NAME"));
	}

	@Test
	public void readsDatesFromSeveralThreadsAtOnce() throws Exception {
		final HashMap<String, HashMap<String, String>> types = XmlElementUtil.mapCusifindObjectType((MessageElement) answer(DATASET).item(0));
		final MessageElement[] answers = new MessageElement[Threads.COUNT];
		final Object[] joined = new Object[Threads.COUNT];
		for (int t = 0; t < Threads.COUNT; t++) {
			// For index t the date has year 2010+t, month 1+t, and t in the day, hour, minute and
			// second, so each thread reads a distinct value; the offset after it in the text is
			// left in place.
			String dateTime = "20" + (10 + t) + "-0" + (1 + t) + "-1" + t + "T1" + t + ":0" + t + ":3" + t;
			answers[t] = answer(DATASET.replace("2020-01-02T03:04:05", dateTime));
			// Parsed without the offset, matching how the reader treats the zone in the
			// single-thread test.
			joined[t] = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateTime);
		}
		Threads.assertHoldsOnEachThread(300, new Threads.Check() {
			public boolean holds(int t) {
				return joined[t].equals(XmlElementUtil.getElementByTagName(types, answers[t], "Customer").get(0).get("JOINED"));
			}
		});
	}
}
