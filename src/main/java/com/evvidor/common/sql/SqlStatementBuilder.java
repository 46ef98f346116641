/*
 * Loads named SQL definitions from XML resources into an in-memory registry after construction,
 * then builds SqlStatement objects by name. For definitions with parameters, it binds the supplied
 * values. For SELECT text, it also appends each bound parameter's fragment as extra criteria,
 * while text containing the template prefix is rendered through SpEL instead. Separate builders
 * assemble DELETE and UPDATE statements from a DynamicCriteria. Both resource and marshaller must
 * be set before loadResource runs, since it reads both.
 */
package com.evvidor.common.sql;

import com.evvidor.common.el.TemplateParserContext;
import com.evvidor.common.exception.SQLNameNotMatchException;
import com.evvidor.common.jdbc.DynamicCriteria;
import com.evvidor.common.oxm.OxmMarshaller;
import com.evvidor.common.oxm.OxmParameter;
import com.evvidor.common.oxm.OxmQueryCollection;
import com.evvidor.common.oxm.OxmSqlService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.util.StringUtils;

public class SqlStatementBuilder {

	private Logger logger;
	private String resource;

	/**
	 * Definitions keyed by name; a later definition with the same name replaces an earlier one,
	 * since loadResource uses put.
	 */
	private Map<String, OxmSqlService> sqlStatementRegistry;
	private OxmMarshaller marshaller;
	private ExpressionParser parser;
	/**
	 * Its expression prefix is what marks query text for SpEL template evaluation in
	 * getSqlStatement.
	 */
	private TemplateParserContext context;

	public SqlStatementBuilder() {
		super();
		logger = Logger.getLogger(getClass());
		sqlStatementRegistry = new HashMap<String, OxmSqlService>();
		parser = new SpelExpressionParser();
		context = new TemplateParserContext();
	}

	/**
	 * Reads each existing resource matched by the pattern as UTF-8, unmarshals it and registers
	 * every service with a non-blank name; null collections and unnamed services are skipped. A
	 * read failure is logged and the other resources still load, but a failure resolving the
	 * pattern itself propagates.
	 */
	@PostConstruct
	public void loadResource() throws IOException {
		String xmlInput;
		ResourcePatternResolver pathResolver = new PathMatchingResourcePatternResolver();
		Resource[] resourceList = pathResolver.getResources(resource);

		for (Resource r : resourceList) {
			if (r.exists()) {
				logger.debug("Load sql statement from :" + r.toString());
				try (InputStream in = r.getInputStream()) {
					xmlInput = IOUtils.toString(in, "UTF-8");
					OxmQueryCollection queryCollection = marshaller.unmarshall(xmlInput);
					if (queryCollection != null && queryCollection.getSqlServiceList() != null && queryCollection.getSqlServiceList().size() > 0) {
						for (OxmSqlService sqlService : queryCollection.getSqlServiceList()) {
							if (sqlService != null && StringUtils.hasText(sqlService.getName())) {
								sqlStatementRegistry.put(sqlService.getName(), sqlService);
							}
						}
					}
				} catch (IOException e) {
					logger.error(e);
				}
			}
		}
	}

	/**
	 * Returns the stored query trimmed, with no parameter handling; an unknown name throws rather
	 * than returning null.
	 */
	public String getSql(String name) throws SQLNameNotMatchException {
		if (!sqlStatementRegistry.containsKey(name)) {
			throw new SQLNameNotMatchException("Can't find sql-service name: " + name);
		}

		return sqlStatementRegistry.get(name).getQuery().trim();
	}

	/**
	 * Only the SQL text is set on the result; paging, type and parameters stay as SqlStatement
	 * initialises them.
	 */
	public SqlStatement getSqlStatement(String name) throws SQLNameNotMatchException {
		if (!sqlStatementRegistry.containsKey(name)) {
			throw new SQLNameNotMatchException("Can't find sql-service name: " + name);
		}

		SqlStatement result = new SqlStatement();
		result.setSql(getSql(name));
		return result;
	}

	/**
	 * The SELECT and WHERE tests are case-sensitive substring checks for all-upper or all-lower
	 * keywords, so Select counts as non-SELECT text. A null criteriaMapping binds nothing and
	 * appends no fragments.
	 */
	public SqlStatement getSqlStatement(String name, MapSqlParameterSource criteriaMapping) throws SQLNameNotMatchException {
		if (!sqlStatementRegistry.containsKey(name)) {
			throw new SQLNameNotMatchException("Can't find sql-service name: " + name);
		}

		OxmSqlService sqlService = sqlStatementRegistry.get(name);
		StringBuffer sqlQuery = new StringBuffer(sqlService.getQuery().trim());
		StringBuffer sqlParam = new StringBuffer();
		MapSqlParameterSource paramMapped = new MapSqlParameterSource();

		if (sqlService.getParameterList() != null && !sqlService.getParameterList().isEmpty()) {
			if (sqlQuery.indexOf("SELECT") < 0 && sqlQuery.indexOf("select") < 0) {
				handleSql(sqlParam, paramMapped, sqlService, criteriaMapping);
			} else {
				handleSelect(sqlParam, paramMapped, sqlService, criteriaMapping);
			}
		}

		SqlStatement result = new SqlStatement();
		String sqlResult = null;

		// Template path: the fragments gathered in sqlParam are not used; the template sees only
		// the parameters bound in paramMapped.
		if (sqlQuery.indexOf(context.getExpressionPrefix()) >= 0) {
			sqlResult = evaluateExpression(sqlQuery.toString(), sqlService.getParameterList(), paramMapped);
		} else {
			// Gives the fragments a clause to extend, e.g. SELECT * FROM t with fragment AND a =
			// :a becomes SELECT * FROM t WHERE 1 = 1 AND a = :a.
			if (StringUtils.hasText(sqlParam) && sqlQuery.indexOf("WHERE") == -1 && sqlQuery.indexOf("where") == -1) {
				sqlQuery.append(" WHERE 1 = 1 ");
			}

			sqlResult = sqlQuery.append(sqlParam.toString()).toString();
		}

		result.setSql(sqlResult);
		result.setPageSize(sqlService.getPageSize());
		result.setPaging(sqlService.isPaging());
		result.setDescription(sqlService.getDescription());
		result.setName(sqlService.getName());
		result.setShowSql(sqlService.isShowSql());
		result.setType(sqlService.getType());
		result.setMappedParam(paramMapped);

		return result;
	}

	/**
	 * Non-SELECT path: binds every declared parameter to the supplied value, else a non-blank
	 * default, else null; a required parameter with neither throws NullPointerException. Nothing
	 * is appended to the statement text.
	 */
	private void handleSql(StringBuffer sql, MapSqlParameterSource paramMapped, OxmSqlService sqlService, MapSqlParameterSource criteriaMapping) {
		if (criteriaMapping == null) {
			return;
		}

		for (OxmParameter parameter : sqlService.getParameterList()) {
			Object paramValue = criteriaMapping.hasValue(parameter.getName()) ? criteriaMapping.getValue(parameter.getName()) : null;

			// use default value
			if (paramValue == null && StringUtils.hasText(parameter.getDefaultValue())) {
				paramValue = parameter.getDefaultValue();
			} else if (paramValue == null && parameter.isRequired()) {
				throw new NullPointerException("Require value for field:" + parameter.getName());
			}

			paramMapped.addValue(parameter.getName(), paramValue);
		}
	}

	/**
	 * SELECT path: a parameter adds both a binding and its trimmed text fragment when it ends up
	 * with a value or is nullable; otherwise it is left out entirely, dropping its criterion.
	 */
	private void handleSelect(StringBuffer sql, MapSqlParameterSource paramMapped, OxmSqlService sqlService, MapSqlParameterSource criteriaMapping) {
		if (criteriaMapping == null) {
			return;
		}

		for (OxmParameter parameter : sqlService.getParameterList()) {
			Object paramValue = null;

			if (criteriaMapping.getValues().containsKey(parameter.getName().trim())) {
				paramValue = criteriaMapping.getValue(parameter.getName());
			}

			// use default value if parameter not found
			if (paramValue == null && StringUtils.hasText(parameter.getDefaultValue())) {
				paramValue = parameter.getDefaultValue();
			} else {
				// Prefix and suffix wrap only a supplied non-null value, never a default; e.g.
				// prefix % and suffix % turn abc into %abc%.
				if (StringUtils.hasText(parameter.getPrefix()) && paramValue != null) {
					paramValue = parameter.getPrefix() + paramValue;
				}

				if (StringUtils.hasText(parameter.getSuffix()) && paramValue != null) {
					paramValue = paramValue + parameter.getSuffix();
				}
			}

			// add parameter if not null
			if (paramValue != null) {
				paramMapped.addValue(parameter.getName(), paramValue);
				// Spaces on both sides keep consecutive fragments from running together.
				sql.append(" ");
				sql.append(parameter.getText().trim());
				sql.append(" ");
			} else if (parameter.isNullable()) {
				// nullable parameter is added with a null value
				paramMapped.addValue(parameter.getName(), paramValue);
				sql.append(" ");
				sql.append(parameter.getText().trim());
				sql.append(" ");
			}
		}
	}

	/**
	 * Each SpEL variable is the OxmParameter object itself, not its value, and only parameters
	 * bound in parameterSource become variables. After evaluation, every space followed by a line
	 * break is removed along with the break, and the result is trimmed.
	 */
	private String evaluateExpression(String sql, List<OxmParameter> parameterList, MapSqlParameterSource parameterSource) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();

		if (parameterSource != null && parameterList != null) {
			for (OxmParameter p : parameterList) {
				if (parameterSource.getValues().containsKey(p.getName())) {
					parameterMap.put(p.getName(), p);
				}
			}
		}

		StandardEvaluationContext evalContext = new StandardEvaluationContext();
		evalContext.setVariables(parameterMap);

		return parser.parseExpression(sql, context).getValue(evalContext).toString().replaceAll(" \\n", "").trim();
	}

	/**
	 * Considers only parameters named as keys in parameterSource. A required one with a null value
	 * and no default throws. A non-null or nullable one adds AND plus its text, e.g. a bound to 5
	 * with text a = :a, plus b null and not nullable, yields AND a = :a.
	 */
	private String buildSqlCriteria(List<OxmParameter> parameterList, MapSqlParameterSource parameterSource) throws Exception {
		StringBuilder buff = new StringBuilder();
		Map<String, Object> parameterSourceMap = parameterSource.getValues();

		for (OxmParameter oxmParameter : parameterList) {
			if (parameterSourceMap.containsKey(oxmParameter.getName())) {
				Object value = parameterSourceMap.get(oxmParameter.getName());
				// check required field
				if (oxmParameter.isRequired() && value == null && oxmParameter.getDefaultValue() == null) {
					throw new Exception("Required field value for [" + oxmParameter.getName() + "] is missing. ");
				}

				// check for specific criteria based on nullable
				if (value != null || oxmParameter.isNullable()) {
					buff.append(" AND ");
					buff.append(oxmParameter.getText());
					buff.append(" ");
				}
			}
		}

		return buff.toString().trim();
	}

	// based on criteria dynamic sql
	public SqlStatement buildDeleteStatement(String withTableName, DynamicCriteria criteria, MapSqlParameterSource parameterSource) throws Exception {
		// An empty criteria string throws below, so a DELETE is never built without at least one
		// criterion.
		StringBuilder buff = new StringBuilder();
		String where = buildSqlCriteria(criteria.getParameterList(), parameterSource);

		// basic dynamic sql delete
		buff.append("DELETE FROM ");
		buff.append(withTableName);

		// add where clause
		if (StringUtils.hasText(where)) {
			buff.append(" WHERE 1 = 1 ");
			buff.append(where);

			SqlStatement stmt = new SqlStatement();
			stmt.setMappedParam(parameterSource);
			stmt.setSql(buff.toString());

			return stmt;
		} else {
			throw new Exception("Parameter is empty in where cause.");
		}
	}

	// based on criteria dynamic sql
	public SqlStatement buildUpdateStatement(String withTableName, String[] withColumns, DynamicCriteria criteria, MapSqlParameterSource parameterSource) throws Exception {
		// Columns are joined with plain commas, e.g. {a = :a, b = :b} gives SET a = :a,b = :b;
		// empty criteria throws as in delete.
		StringBuilder buff = new StringBuilder();
		String where = buildSqlCriteria(criteria.getParameterList(), parameterSource);

		// basic dynamic sql update
		buff.append("UPDATE ");
		buff.append(withTableName);
		buff.append(" SET ");
		buff.append(StringUtils.arrayToCommaDelimitedString(withColumns));

		// add where clause
		if (StringUtils.hasText(where)) {
			buff.append(" WHERE 1 = 1 ");
			buff.append(where);

			SqlStatement stmt = new SqlStatement();
			stmt.setMappedParam(parameterSource);
			stmt.setSql(buff.toString());

			return stmt;
		} else {
			throw new Exception("Parameter is empty in where cause.");
		}
	}

	/**
	 * @return the marshaller
	 */
	public OxmMarshaller getMarshaller() {
		return marshaller;
	}

	/**
	 * @param marshaller
	 *            the marshaller to set
	 */
	public void setMarshaller(OxmMarshaller marshaller) {
		this.marshaller = marshaller;
	}

	/**
	 * @return the resource
	 */
	public String getResource() {
		return resource;
	}

	/**
	 * @param resource
	 *            the resource to set
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}

}
