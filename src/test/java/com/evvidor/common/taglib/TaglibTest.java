/*
 * Exercises the two JSP tags of the common tag library without a servlet container, using Spring's
 * mock page context, request and body content. The first test parses the TLD and checks by bean
 * introspection that each declared attribute has a setter on its tag class, so a renamed setter
 * shows up here rather than when a page is compiled. The paginator helper renders the simple tag
 * into a mock page and returns the output. The privilege helper puts a privilege list in the
 * session, runs the body tag's after-body step and returns what the tag wrote to the enclosing
 * writer.
 */
package com.evvidor.common.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.beans.BeanUtils;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TaglibTest {

	@Test
	public void tldDeclaresEachTagWithASetterForEachAttribute() throws Exception {
		Document tld = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(getClass().getResourceAsStream("/META-INF/evvidor-common.tld"));
		NodeList tags = tld.getElementsByTagName("tag");
		// Exactly two tags are expected, so adding a tag to the TLD needs this count changed.
		assertEquals(2, tags.getLength());
		for (int i = 0; i < tags.getLength(); i++) {
			Element tag = (Element) tags.item(i);
			Class<?> tagClass = Class.forName(tag.getElementsByTagName("tag-class").item(0).getTextContent());
			NodeList attributes = tag.getElementsByTagName("attribute");
			for (int a = 0; a < attributes.getLength(); a++) {
				String name = ((Element) attributes.item(a)).getElementsByTagName("name").item(0).getTextContent();
				// The message names the tag class and attribute, so a failure tells which setter
				// is missing.
				assertNotNull(tagClass + "." + name, BeanUtils.getPropertyDescriptor(tagClass, name).getWriteMethod());
			}
		}
	}

	/**
	 * currPage is zero-based while the links show one-based numbers; the ## in the uri is replaced
	 * by the target page number.
	 */
	private static String paginate(int currPage, int totalPages, int totalRecords) throws Exception {
		MockPageContext pageContext = new MockPageContext();
		PaginatorTag tag = new PaginatorTag();
		tag.setJspContext(pageContext);
		tag.setUri("/list?page=##");
		tag.setCurrPage(currPage);
		tag.setTotalPages(totalPages);
		tag.setTotalRecords(totalRecords);
		tag.doTag();
		// The tag writes to the mock page's writer, which is read back as one string.
		return pageContext.getContentAsString();
	}

	@Test
	public void paginatorLinksTheFirstMiddleAndLastPage() throws Exception {
		String first = paginate(0, 5, 1234);
		// The record count is printed with thousands grouping, so 1234 appears as 1,234.
		assertTrue(first, first.contains("Total Records : 1,234"));
		// On page 0 the previous item is disabled but still links to page 1, and page 1 is the
		// active item with a # link.
		assertTrue(first, first.contains("<li class=\"prev disabled\"><a href=\"/list?page=1\">"));
		assertTrue(first, first.contains("<li class=\"active\"><a href=\"#\">1</a></li><li><a href=\"/list?page=2\">2</a></li>"));
		assertTrue(first, first.contains("<li><a href=\"/list?page=5\">5</a></li><li class=\"next\"><a href=\"/list?page=2\">"));

		String middle = paginate(2, 5, 1234);
		assertTrue(middle, middle.contains("<li class=\"prev\"><a href=\"/list?page=1\">"));
		// On the third page two previous items are expected, linking to pages 1 and 2, and two
		// next items linking to pages 4 and 5.
		assertTrue(middle, middle.contains("<li class=\"prev\"><a href=\"/list?page=2\">"));
		assertTrue(middle, middle.contains("<li class=\"active\"><a href=\"#\">3</a></li>"));
		assertTrue(middle, middle.contains("<li class=\"next\"><a href=\"/list?page=4\">"));
		assertTrue(middle, middle.contains("<li class=\"next\"><a href=\"/list?page=5\">"));

		String last = paginate(4, 5, 1234);
		assertTrue(last, last.contains("<li class=\"active\"><a href=\"#\">5</a></li></ul>"));
		// On the last page no next item is rendered at all.
		assertFalse(last, last.contains("class=\"next\""));
	}

	@Test
	public void paginatorHasNoLinksForZeroRecords() throws Exception {
		String none = paginate(0, 0, 0);
		assertTrue(none, none.contains("Total Records : 0"));
		// With zero pages nothing is linked.
		assertFalse(none, none.contains("<a "));
	}

	private static String privilege(String priv, String oper, String action) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// PRIV is a comma-separated list of operations held in the session.
		request.getSession().setAttribute("PRIV", priv);
		PrivilegeTag tag = new PrivilegeTag();
		tag.setPageContext(new MockPageContext(new MockServletContext(), request));
		tag.setOper(oper);
		tag.setAction(action);
		StringWriter out = new StringWriter();
		// The body has surrounding spaces, which the tag trims in what it writes.
		tag.setBodyContent(new MockBodyContent("  <button class=\"btn\">Go</button> ", out));
		tag.doAfterBody();
		return out.toString();
	}

	@Test
	public void privilegeTagHidesOrDisablesTheButtonWhenPrivLacksTheOperation() throws Exception {
		assertEquals("", privilege("INSERT,UPDATE", "DELETE", "hide"));
		// disable inserts a disabled attribute right after the tag name instead of removing the
		// button.
		assertEquals("<button disabled=\"disabled\" class=\"btn\">Go</button>", privilege("INSERT,UPDATE", "APPROVE", "disable"));
		assertEquals("<button class=\"btn\">Go</button>", privilege("INSERT,UPDATE", "UPDATE", "hide"));
		// a session without PRIV has no privilege
		assertEquals("", privilege(null, "DELETE", "hide"));
	}
}
