package com.evvidor.common.oxm;

import com.evvidor.common.oxm.adapter.StringTrimmerAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * (OxmSqlService)<br>
 */
@XmlRootElement(name = "sql-service")
@XmlAccessorType(XmlAccessType.FIELD)
public class OxmSqlService {

	/** The name. */
	@XmlAttribute(name = "name")
	private String name;

	/** The type. */
	@XmlAttribute(name = "type")
	private String type = "named-parameter";

	/** The use expression. */
	@XmlAttribute(name = "useExpression")
	private boolean useExpression;

	/** The paging. */
	@XmlAttribute(name = "paging")
	private boolean paging;

	/** The show sql. */
	@XmlAttribute(name = "showSql")
	private boolean showSql = true;

	/** The author. */
	@XmlElement(name = "author")
	private String author;

	/** The refer. */
	@XmlElement(name = "refer")
	private String refer;

	/** The description. */
	@XmlElement(name = "description")
	private String description;

	/** The page size. */
	@XmlElement(name = "page-size")
	private int pageSize;

	/** The update table. */
	@XmlElement(name = "update-table")
	private String updateTable;

	/** The insert into. */
	@XmlElement(name = "insert-into")
	private String insertInto;

	/** The delete from. */
	@XmlElement(name = "delete-from")
	private String deleteFrom;

	/** The query. */
	@XmlElement(name = "query")
	@XmlJavaTypeAdapter(StringTrimmerAdapter.class)
	private String query;

	/**
	 * Gets the delete from.
	 *
	 * @return the delete from
	 */
	public String getDeleteFrom() {
		// Unlike query, table elements are read without the trimming adapter, so their text is
		// kept as written.
		return deleteFrom;
	}

	/**
	 * Sets the delete from.
	 *
	 * @param deleteFrom
	 *            the new delete from
	 */
	public void setDeleteFrom(String deleteFrom) {
		this.deleteFrom = deleteFrom;
	}

	/**
	 * Gets the update table.
	 *
	 * @return the update table
	 */
	public String getUpdateTable() {
		return updateTable;
	}

	/**
	 * Sets the update table.
	 *
	 * @param updateTable
	 *            the new update table
	 */
	public void setUpdateTable(String updateTable) {
		this.updateTable = updateTable;
	}

	/** The parameter list. */
	@XmlElement(name = "parameter")
	private List<OxmParameter> parameterList = new ArrayList<OxmParameter>();

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		// name comes from an attribute and is null when the attribute is absent.
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Checks if is paging.
	 *
	 * @return true, if is paging
	 */
	public boolean isPaging() {
		// Defaults to false when the paging attribute is absent.
		return paging;
	}

	/**
	 * Sets the paging.
	 *
	 * @param paging
	 *            the new paging
	 */
	public void setPaging(boolean paging) {
		this.paging = paging;
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param description
	 *            the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the page size.
	 *
	 * @return the page size
	 */
	public int getPageSize() {
		// Defaults to 0 when the page-size element is absent.
		return pageSize;
	}

	/**
	 * Sets the page size.
	 *
	 * @param pageSize
	 *            the new page size
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Gets the query.
	 *
	 * @return the query
	 */
	public String getQuery() {
		// When read from XML, query passes through StringTrimmerAdapter. setQuery stores its
		// argument unchanged.
		return query;
	}

	/**
	 * Sets the query.
	 *
	 * @param query
	 *            the new query
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Gets the parameter list.
	 *
	 * @return the parameter list
	 */
	public List<OxmParameter> getParameterList() {
		// Starts as an empty list and is filled from parameter elements. It is null only if the
		// setter is given null.
		return parameterList;
	}

	/**
	 * Sets the parameter list.
	 *
	 * @param parameterList
	 *            the new parameter list
	 */
	public void setParameterList(List<OxmParameter> parameterList) {
		this.parameterList = parameterList;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public String getType() {
		// Defaults to "named-parameter" when the type attribute is absent.
		return type;
	}

	/**
	 * Sets the type.
	 *
	 * @param type
	 *            the new type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Checks if is use expression.
	 *
	 * @return true, if is use expression
	 */
	public boolean isUseExpression() {
		// Defaults to false when the useExpression attribute is absent.
		return useExpression;
	}

	/**
	 * Sets the use expression.
	 *
	 * @param useExpression
	 *            the new use expression
	 */
	public void setUseExpression(boolean useExpression) {
		this.useExpression = useExpression;
	}

	/**
	 * Checks if is show sql.
	 *
	 * @return true, if is show sql
	 */
	public boolean isShowSql() {
		// Defaults to true, unlike useExpression and paging, so SQL display is on unless
		// showSql="false".
		return showSql;
	}

	/**
	 * Sets the show sql.
	 *
	 * @param showSql
	 *            the new show sql
	 */
	public void setShowSql(boolean showSql) {
		this.showSql = showSql;
	}

	/**
	 * Gets the insert into.
	 *
	 * @return the insert into
	 */
	public String getInsertInto() {
		return insertInto;
	}

	/**
	 * Sets the inser into.
	 *
	 * @param insertInto
	 *            the new inser into
	 */
	public void setInsertInto(String insertInto) {
		this.insertInto = insertInto;
	}

	/**
	 * author and refer are element text read without the trimming adapter.
	 */
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getRefer() {
		return refer;
	}

	public void setRefer(String refer) {
		this.refer = refer;
	}

	/**
	 * To string.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		// The full query text and parameter list are included, so the string grows with the query.
		return "OxmSqlService [name=" + name + ", type=" + type + ", useExpression=" + useExpression + ", paging=" + paging + ", showSql=" + showSql + ", author="
				+ author  + ", refer=" + refer +", description=" + description + ", pageSize=" + pageSize + ", updateTable=" + updateTable
				+ ", insertInto=" + insertInto + ", deleteFrom=" + deleteFrom + ", query=" + query + ", parameterList=" + parameterList + "]";
	}
}
