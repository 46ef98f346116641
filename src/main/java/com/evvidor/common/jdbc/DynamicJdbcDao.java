/*
 * Declares the contract for running catalogue SQL by name. Each query or update names a
 * sql-service and passes its criteria as varargs. The simple* methods instead build SQL from a
 * table name and DynamicCriteria, and getSequence takes raw SQL. Reads come back as maps, typed
 * values, mapped objects or Spring Data pages. Writes report affected-row counts, generated keys
 * or OUT parameters. The tests below show each method's result for concrete rows.
 */
package com.evvidor.common.jdbc;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Runs the named SQL of the catalogue (SqlStatementBuilder) through Spring JDBC.
 * Criteria are Maps, SimpleKeyValues or beans (see {@link DynamicParameterBuilder}).
 */
public interface DynamicJdbcDao {

	/**
	 * The Pageable picks the page, and the total counts every matching row: page 1 of size 2 over
	 * five rows gives the third and fourth rows, with a total of 5.
	 */
	Page<Map<String, Object>> findForPage(String sqlServiceName, Pageable pageable, Object... criteria) throws Exception;

	/**
	 * A positive rowPerPage replaces the service's own page size. The tests show that 0 keeps the
	 * service's size and that the Pageable's size is not used for such a service.
	 */
	Page<Map<String, Object>> findForPageCustom(String sqlServiceName, Pageable pageable, int rowPerPage, Object... criteria) throws Exception;

	<T> Page<T> findForPage(String sqlServiceName, RowMapper<T> mapper, Pageable pageable, Object... criteria) throws Exception;

	/**
	 * Gives one row as a map, keyed as findForList keys it.
	 */
	Map<String, Object> findForMap(String sqlServiceName, Object... criteria) throws Exception;

	/**
	 * Each row becomes a map with camel-case keys, so the column first_name is read as firstName.
	 */
	List<Map<String, Object>> findForList(String sqlServiceName, Object... criteria) throws Exception;

	String findForString(String sqlServiceName, Object... criteria) throws Exception;

	<T> T findForObject(String sqlServiceName, Class<T> elementType, Object... criteria) throws Exception;

	<T> T findForObject(String sqlServiceName, RowMapper<T> mapper, Object... criteria) throws Exception;

	<T> List<T> findForList(String sqlServiceName, Class<T> elementType, Object... criteria) throws Exception;

	<T> List<T> findForList(String sqlServiceName, RowMapper<T> mapper, Object... criteria) throws Exception;

	<T> T find(String sqlServiceName, ResultSetExtractor<T> extractor, Object... criteria) throws Exception;

	/**
	 * For single-number results such as a COUNT(*); the tests get 5 for five rows.
	 */
	Long findForLong(String sqlServiceName, Object... criteria) throws Exception;

	/**
	 * Gives the number of rows the statement changed.
	 */
	int executeUpdate(String sqlServiceName, Object... criteria) throws Exception;

	<T> T executeUpdate(String sqlServiceName, PreparedStatementCallback<T> callback, Object... criteria) throws Exception;

	/**
	 * Takes IN values keyed by parameter name, and returns the OUT values keyed the same way.
	 */
	Map<String, Object> executeCall(String procedureName, Object... parameter) throws Exception;

	/**
	 * The criteria keys here are column names such as first_name, not camel-case names.
	 */
	int simpleInsert(String withTableName, Object... parameter) throws Exception;

	/**
	 * Like simpleInsert, but returns the generated key of the new row.
	 */
	KeyHolder simpleInsertAndReturnKey(String withTableName, Object... parameter) throws Exception;

	/**
	 * The tests show that this fails when none of the criteria parameters gets a value, instead of
	 * deleting unfiltered.
	 */
	int simpleDelete(String withTableName, DynamicCriteria criteria, Object... parameter) throws Exception;

	/**
	 * Each withColumns entry is a SET fragment such as age = :age, bound from the same parameters
	 * as the WHERE.
	 */
	int simpleUpdate(String withTableName, String[] withColumns, DynamicCriteria criteria, Object... parameter) throws Exception;

	/**
	 * With needKeyFlag false this gives the row count, such as 1. With true it gives the new row's
	 * generated key.
	 */
	Long executeInsert(String sqlServiceName, boolean needKeyFlag, Object... criteria) throws Exception;

	/**
	 * Runs the given SQL text itself, not a catalogue name.
	 */
	Long getSequence(String sql);

	/**
	 * Runs the named insert once per map and gives one count per map, in the same order.
	 */
	int[] batchInsert(String sqlServiceName, Map<String, Object>[] values) throws Exception;
}
