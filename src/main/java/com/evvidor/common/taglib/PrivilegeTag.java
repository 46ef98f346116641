/*
 * Outputs its trimmed body unless oper is DELETE, INSERT, UPDATE or APPROVE and that word occurs
 * nowhere in the session attribute PRIV. In that case the body is dropped when action is hide and
 * otherwise its first button is disabled. The check is a substring test, so any PRIV text
 * containing the word counts as granted.
 */
package com.evvidor.common.taglib;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PrivilegeTag extends BodyTagSupport {

	private static final long serialVersionUID = -6815652871312832685L;

	private String oper;
	private String action;

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int doAfterBody() {
		try {
			BodyContent bodyContent = super.getBodyContent();
			String bodyString = bodyContent.getString();
			JspWriter out = bodyContent.getEnclosingWriter();

			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			HttpSession session = request.getSession();

			bodyString = bodyString.trim();

			if (session != null) {
				// A missing attribute counts as empty, so every listed operation is treated as not
				// granted.
				String priv = session.getAttribute("PRIV") != null ? (String) session.getAttribute("PRIV") : "";

				if ("DELETE".equals(oper) && priv.indexOf("DELETE") < 0) {
					bodyString = hideOrDisable(bodyString, action);
				}
				if ("INSERT".equals(oper) && priv.indexOf("INSERT") < 0) {
					bodyString = hideOrDisable(bodyString, action);
				}
				if ("UPDATE".equals(oper) && priv.indexOf("UPDATE") < 0) {
					bodyString = hideOrDisable(bodyString, action);
				}
				if ("APPROVE".equals(oper) && priv.indexOf("APPROVE") < 0) {
					bodyString = hideOrDisable(bodyString, action);
				}
			} else {
				System.out.println("no session");
			}

			out.print(bodyString);

		} catch (Exception e) {
			// Any failure is only printed; if it happens before the print, the body produces no
			// output.
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

	/**
	 * Inserts the attribute right after the first <button, 7 characters in; e.g. <button class=x>
	 * becomes <button disabled="disabled" class=x>. Bodies without a button pass through.
	 */
	private String hideOrDisable(String bodyString, String action) {
		if ("hide".equals(action)) {
			return "";
		} else {
			int buttonPos = bodyString.indexOf("<button");
			if (buttonPos >= 0) {
				String disable = " disabled=\"disabled\"";
				bodyString = bodyString.substring(0, buttonPos + 7) + disable + bodyString.substring(buttonPos + 7);
			}
			return bodyString;
		}
	}
}
