/*
 * Renders a Bootstrap-style pagination block: a total-records box with grouped digits, then, when
 * there are records, first and previous links, a window of at most maxLinks page numbers, and next
 * and last links unless on the last page. currPage arrives zero-based and is made one-based inside
 * doTag, while totalPages is a count; each link is uri with ## replaced by a one-based page
 * number.
 */
package com.evvidor.common.taglib;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Simple JSP custom tag to display paging information.
 */
public class PaginatorTag extends SimpleTagSupport {

	/**
	 * URI template for page links; "##" is replaced by the page number.
	 */
	private String uri;

	/**
	 * current page
	 */
	private int currPage;

	/**
	 * total pages
	 */
	private int totalPages;

	/**
	 * When zero, only the record count is shown and the page list is omitted.
	 */
	private int totalRecords;

	/**
	 * Optional, default to 10 if not specified.
	 */
	private int maxLinks = 10;

	private Writer getWriter() {
		return getJspContext().getOut();
	}

	public void doTag() throws JspException {
		Writer out = getWriter();
		DecimalFormat df = new DecimalFormat("#,###");
		
		
		// Computed before currPage becomes one-based, so it compares the zero-based index:
		// currPage 4 with 5 pages is the last page.
		boolean lastPage = (currPage >= (this.totalPages-1));
		System.out.println("Last Page : "	 + lastPage);
				
		// From here on currPage is one-based; the field itself is changed.
		currPage = currPage + 1;
		
		// pgEnd is exclusive; with maxLinks 10 and current page 3, pgStart is 1 and pgEnd 11,
		// showing pages 1 to 10.
		int pgStart = Math.max(currPage - (maxLinks / 2), 1);
		int pgEnd = pgStart + maxLinks;

		// if the end exceeds the total number of pges, increment the start by
		// the diff between total # of pages and the intended end page
		if (pgEnd > this.totalPages + 1) {
			int diff = pgEnd - this.totalPages;
			pgStart -= diff - 1; // -1 coz of starts at page 1

			if (pgStart < 1) {
				pgStart = 1;
			}
			pgEnd = this.totalPages + 1;
		}

		String prevText = "<i class=\"fa fa-angle-left\"></i>";
		String nextText = "<i class=\"fa fa-angle-right\"></i>";
		String firstText = "<i class=\"fa fa-angle-double-left\"></i>";
		String lastText = "<i class=\"fa fa-angle-double-right\"></i>";
		

		StringBuffer htmlText = new StringBuffer();
		try {
			htmlText.append("<div class=\"row\">");
			
			htmlText.append("\t\t<div class=\"col-md-5 col-sm-12\">");
			
			htmlText.append("\t\t\t<div class=\"dataTables_info\">");
			htmlText.append("\t\t\t\tTotal Records : ");
			htmlText.append(df.format(totalRecords));
			htmlText.append("\t\t\t</div>");
			
			htmlText.append("\t\t</div>");
			
			htmlText.append("\t\t<div class=\"col-md-7 col-sm-12\">");
			htmlText.append("\t\t\t<div class=\"dataTables_paginate paging_bootstrap\">");
			if(totalRecords > 0) {
				htmlText.append("<ul class=\"pagination\">");

				// On the first page, first and previous links are still emitted with a disabled
				// class; previous then targets page 0.
				if(currPage > 1) {
					// first
					htmlText.append(constructLink(1, firstText, "prev"));
					// previous
					htmlText.append(constructLink(currPage - 1, prevText, "prev"));
				} else {
					htmlText.append(constructLink(1, firstText, "prev disabled"));
					htmlText.append(constructLink(currPage - 1, prevText, "prev disabled"));
				}

				for (int i = pgStart; i < pgEnd; i++) {
					if (i == currPage) {
						htmlText.append("<li class=\"active\"><a href=\"#\">"
								+ currPage + "</a></li>");
					} else {
						htmlText.append(constructLink(i));
					}
				}

				// only display next/last if is not last page
				if(lastPage == false) {
					// next
					htmlText.append(constructLink(currPage + 1, nextText, "next"));
					// last
					htmlText.append(constructLink(this.totalPages, lastText, "next"));
				}

				htmlText.append("</ul>");
			}
			
			htmlText.append("\t\t\t</div>");
			htmlText.append("\t\t</div>");
			htmlText.append("\t</div>");
			
			out.write(htmlText.toString());
		} catch (IOException ex) {
			throw new JspException("Error in Paginator tag", ex);
		}
	}

	private String constructLink(int page) {
		return constructLink(page, String.valueOf(page), null);
	}

	/**
	 * Returns an empty string for empty text; otherwise an li, with a class only when className is
	 * non-null, wrapping a link whose href has every ## in uri replaced by page.
	 */
	private String constructLink(int page, String text, String className) {
		if (text == null || text.length() == 0) {
			return "";
		}
		
		StringBuilder link = new StringBuilder("<li");
		if (className != null) {
			link.append(" class=\"").append(className).append("\"");
		}
		link.append(">").append("<a href=\"")
				.append(uri.replace("##", String.valueOf(page))).append("\">")
				.append(text).append("</a></li>");

		return link.toString();
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public void setMaxLinks(int maxLinks) {
		this.maxLinks = maxLinks;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}
	
}
