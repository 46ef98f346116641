/*
 * Carries one statement built from a sql-service: its name and description, the final SQL text,
 * flags for logging and paging, a page size, a type string and the named values to bind. It has no
 * behaviour of its own. It is a mutable holder whose fields stay null, false or zero until a
 * setter fills them.
 */
package com.evvidor.common.sql;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * A statement built from a sql-service, with its mapped parameters.
 */
public class SqlStatement {

	private String name;
	private String description;
	private String sql;
	private boolean showSql;
	/**
	 * When true, pageSize gives the rows per page.
	 */
	private boolean paging;
	private int pageSize;
	private String type;
	/**
	 * Spring's named-parameter source, whose keys must match the :name placeholders in sql.
	 */
	private MapSqlParameterSource mappedParam;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public boolean isShowSql() {
		return showSql;
	}

	public void setShowSql(boolean showSql) {
		this.showSql = showSql;
	}

	public boolean isPaging() {
		return paging;
	}

	public void setPaging(boolean paging) {
		this.paging = paging;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public MapSqlParameterSource getMappedParam() {
		return mappedParam;
	}

	public void setMappedParam(MapSqlParameterSource mappedParam) {
		this.mappedParam = mappedParam;
	}
}
