/*
 * Runs SQL that is looked up by service name and fills its named parameters from varargs criteria.
 * Each service-name method follows the same path: DynamicParameterBuilder turns the criteria into
 * a MapSqlParameterSource, SqlStatementBuilder resolves the name into a SqlStatement with its SQL
 * and mapped parameters, and an inherited NamedParameterJdbcTemplate method runs it. The paging
 * methods first run a derived COUNT query, then run the full select through a
 * PaginateResultSetExtractor that is given the page request and the total row count. Table-level
 * insert and call helpers use the stored DataSource directly. The injected builder must be set
 * before any service-name method is called.
 */
package com.evvidor.common.jdbc;

import com.evvidor.common.domain.PagingInfo;
import com.evvidor.common.mapper.HashMapCamelCaseRowMapper;
import com.evvidor.common.mapper.PaginateResultSetExtractor;
import com.evvidor.common.sql.SqlStatement;
import com.evvidor.common.sql.SqlStatementBuilder;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementCreatorFactory;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.support.DatabaseMetaDataCallback;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.jdbc.support.MetaDataAccessException;

/**
 * Implementation of {@link DynamicJdbcDao}
 *
 */
public class DynamicJdbcDaoImpl extends NamedParameterJdbcTemplate implements DynamicJdbcDao {

	/**
	 * Uses the runtime class, so a subclass logs under its own name.
	 */
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Field-injected, so it stays null if this object is built outside the Spring container, and
	 * every service-name or build method would then fail.
	 */
	@Autowired
	private SqlStatementBuilder sqlStatementBuilder;
	/**
	 * Kept alongside the template because SimpleJdbcCall, SimpleJdbcInsert and the metadata lookup
	 * each take a DataSource rather than a template.
	 */
	private DataSource dataSource;

	public DynamicJdbcDaoImpl(DataSource dataSource) {
		// The template and the stored field share one DataSource, so inserts, calls and queries
		// all reach the same database.
		super(dataSource);
		this.dataSource = dataSource;
	}

	@Override
	public Page<Map<String, Object>> findForPage(String sqlServiceName, Pageable pageable, Object... criteria) throws Exception {

		// Criteria are turned into named parameters before the statement is resolved, because the
		// builder receives the mapping along with the name.
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());
		// This logs the caller's page request before any override below, so the size shown may
		// differ from the one actually used.
		logger.info("SQL Offset: " + pageable.getOffset() + ", size: " + pageable.getPageSize());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		// A paging statement keeps the caller's page number but takes its page size from the
		// statement definition, so the caller's requested size is ignored in that case.
		if (sqlStatement.isPaging()) {
			pageable = new PageRequest(pageable.getPageNumber(), sqlStatement.getPageSize());
		}

		// The count query is derived from the same SQL and bound with the same mapped parameters,
		// so the total counts the rows the page is cut from.
		String countSql = buildCountSql(sqlStatement.getSql());
		int rowCount = this.queryForInt(countSql, sqlStatement.getMappedParam());
		
		RowMapper<Map<String, Object>> rowMapper = HashMapCamelCaseRowMapper.getInstance();
		// The extractor gets the effective page request and the total, and builds the returned
		// Page from the single full query below.
		PaginateResultSetExtractor<Map<String, Object>> rse = new PaginateResultSetExtractor<Map<String, Object>>(pageable, rowCount, rowMapper);
		
		return this.query(sqlStatement.getSql(), sqlStatement.getMappedParam(), rse);
	}

	/**
	 * Unlike the other paging methods, this one ignores the statement's paging flag and logs at
	 * debug level. The page number and size come straight from the PagingInfo. PageRequest rejects
	 * a negative page or a size below one with IllegalArgumentException.
	 */
	public Page<Map<String, Object>> findForPagingInfo(String sqlServiceName, PagingInfo page, Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);		
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());		
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}
		// PageRequest numbers pages from zero, and currentPage is passed through unchanged.
		Pageable pageable = new PageRequest(page.getCurrentPage(),page.getRowPerPage());
		logger.debug("SQL getPageNumber: "+ pageable.getPageNumber() +"  / CurrentPage:"+page.getCurrentPage());
		logger.debug("SQL getPageSize: "+ pageable.getPageSize() +  " / RowPerPage:"+page.getRowPerPage());		
		String countSql	= buildCountSql(sqlStatement.getSql());
		int rowCount	= queryForInt(countSql, sqlStatement.getMappedParam());
		logger.debug("SQL getRowCount: "+rowCount);		
		RowMapper<Map<String, Object>> rowMapper	= HashMapCamelCaseRowMapper.getInstance();
		PaginateResultSetExtractor<Map<String, Object>> rse	= new PaginateResultSetExtractor<Map<String,Object>>(pageable, rowCount, rowMapper);
		return query(sqlStatement.getSql(), sqlStatement.getMappedParam(), rse);
	}

	@Override
	public Page<Map<String, Object>> findForPageCustom(String sqlServiceName, Pageable pageable, int rowPerPage, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());
		logger.info("SQL Offset: " + pageable.getOffset() + ", size: " + pageable.getPageSize());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		if (sqlStatement.isPaging()) {
			// A zero or negative rowPerPage means no custom size, so the statement's own page size
			// is used instead.
			if (rowPerPage > 0) {
				pageable = new PageRequest(pageable.getPageNumber(), rowPerPage);
				logger.info("SQL Offset: " + pageable.getOffset() + ", custom page size: " + rowPerPage);

			} else {
				pageable = new PageRequest(pageable.getPageNumber(), sqlStatement.getPageSize());
			}
		}

		String countSql = buildCountSql(sqlStatement.getSql());
		int rowCount = this.queryForInt(countSql, sqlStatement.getMappedParam());
		
		RowMapper<Map<String, Object>> rowMapper = HashMapCamelCaseRowMapper.getInstance();
		PaginateResultSetExtractor<Map<String, Object>> rse = new PaginateResultSetExtractor<Map<String, Object>>(pageable, rowCount, rowMapper);
		
		return this.query(sqlStatement.getSql(), sqlStatement.getMappedParam(), rse);
	}

	@Override
	public <T> Page<T> findForPage(String sqlServiceName, RowMapper<T> mapper, Pageable pageable, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());
		logger.info("SQL Offset: " + pageable.getOffset() + ", size: " + pageable.getPageSize());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		if (sqlStatement.isPaging()) {
			pageable = new PageRequest(pageable.getPageNumber(), sqlStatement.getPageSize());
		}

		String countSql = buildCountSql(sqlStatement.getSql());
		int rowCount = this.queryForInt(countSql, sqlStatement.getMappedParam());
		PaginateResultSetExtractor<T> rse = new PaginateResultSetExtractor<T>(pageable, rowCount, mapper);

		return this.query(sqlStatement.getSql(), sqlStatement.getMappedParam(), rse);
	}

	@Override
	public Map<String, Object> findForMap(String sqlServiceName, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		// queryForObject expects exactly one row: none or several make Spring throw an
		// IncorrectResultSizeDataAccessException subtype.
		return this.queryForObject(sqlStatement.getSql(), sqlStatement.getMappedParam(), HashMapCamelCaseRowMapper.getInstance());
	}

	@Override
	public List<Map<String, Object>> findForList(String sqlServiceName, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		// Returns every row as a camel-case map, and an empty list when nothing matches.
		return this.query(sqlStatement.getSql(), sqlStatement.getMappedParam(), HashMapCamelCaseRowMapper.getInstance());
	}

	@Override
	public String findForString(String sqlServiceName, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		// Expects one row with one column, which Spring converts to a String.
		return this.queryForObject(sqlStatement.getSql(), sqlStatement.getMappedParam(), String.class);
	}

	@Override
	public <T> T findForObject(String sqlServiceName, Class<T> elementType, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		// Single-row, single-column result converted to elementType; a multi-column row fails the
		// conversion.
		return this.queryForObject(sqlStatement.getSql(), sqlStatement.getMappedParam(), elementType);
	}

	@Override
	public <T> T findForObject(String sqlServiceName, RowMapper<T> mapper, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		// Single-row result built by the caller's mapper, with the same exactly-one-row rule as
		// findForMap.
		return this.queryForObject(sqlStatement.getSql(), sqlStatement.getMappedParam(), mapper);
	}

	@Override
	public <T> List<T> findForList(String sqlServiceName, Class<T> elementType, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		// Each row must have one column, which is converted to elementType.
		return this.queryForList(sqlStatement.getSql(), sqlStatement.getMappedParam(), elementType);
	}

	@Override
	public <T> List<T> findForList(String sqlServiceName, RowMapper<T> mapper, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		return this.query(sqlStatement.getSql(), sqlStatement.getMappedParam(), mapper);
	}

	@Override
	public <T> T find(String sqlServiceName, ResultSetExtractor<T> extractor, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		// The extractor receives the whole result set and decides what is returned, including for
		// zero rows.
		return this.query(sqlStatement.getSql(), sqlStatement.getMappedParam(), extractor);
	}

	@Override
	public Long findForLong(String sqlServiceName, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		// Expects one row with one numeric column, and the long result is boxed to Long.
		return this.queryForLong(sqlStatement.getSql(), sqlStatement.getMappedParam());
	}

	@Override
	public int executeUpdate(String sqlServiceName, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		// Returns the affected row count reported by the driver.
		return update(sqlStatement.getSql(), sqlStatement.getMappedParam());
	}

	@Override
	public <T> T executeUpdate(String sqlServiceName, PreparedStatementCallback<T> callback, Object... criteria) throws Exception {

		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);

		logger.info("SQL Name: " + sqlStatement.getName());
		logger.info("SQL Description: " + sqlStatement.getDescription());

		if (sqlStatement.isShowSql()) {
			logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.info("SQL Statement: " + sqlStatement.getSql());
		}

		// Runs the caller's callback against the prepared statement built from the resolved SQL
		// and its bound parameters. The callback's result is returned unchanged.
		return execute(sqlStatement.getSql(), sqlStatement.getMappedParam(), callback);
	}

	@Override
	public Map<String, Object> executeCall(String procedureName, Object... parameter) throws Exception {
		// A new SimpleJdbcCall is created on every call, so procedure metadata is looked up again
		// each time. Inputs are matched to procedure parameters by name, and the returned map
		// holds the output parameters.
		SimpleJdbcCall simpleJdbcCall = new SimpleJdbcCall(dataSource).withProcedureName(procedureName);
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(parameter);
		return simpleJdbcCall.execute(paramMapping);
	}

	@Override
	public int simpleInsert(String withTableName, Object... parameter) throws Exception {
		MapSqlParameterSource parameterSource = DynamicParameterBuilder.createMapSqlParameterSource(parameter);

		// SimpleJdbcInsert builds the INSERT from the table's metadata and the parameter names,
		// and returns the affected row count.
		SimpleJdbcInsert simpleInsert = new SimpleJdbcInsert(dataSource).withTableName(withTableName);
		return simpleInsert.execute(parameterSource);
	}

	@Override
	public KeyHolder simpleInsertAndReturnKey(String withTableName, Object... parameter) throws Exception {
		MapSqlParameterSource parameterSource = DynamicParameterBuilder.createMapSqlParameterSource(parameter);

		SimpleJdbcInsert simpleInsert = new SimpleJdbcInsert(dataSource).withTableName(withTableName)
				.usingGeneratedKeyColumns(getPrimaryKeyColumns(withTableName));
		return simpleInsert.executeAndReturnKeyHolder(parameterSource);
	}

	@Override
	public int simpleDelete(String withTableName, DynamicCriteria criteria, Object... parameter) throws Exception {
		MapSqlParameterSource parameterSource = DynamicParameterBuilder.createMapSqlParameterSource(parameter);

		SqlStatement sqlStatement = sqlStatementBuilder.buildDeleteStatement(withTableName, criteria, parameterSource);
		// Unlike the service-name methods, the built SQL and parameters are always logged here,
		// with no show-SQL check.
		logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
		logger.info("SQL Statement: " + sqlStatement.getSql());

		return update(sqlStatement.getSql(), sqlStatement.getMappedParam());
	}

	@Override
	public int simpleUpdate(String withTableName, String[] withColumns, DynamicCriteria criteria, Object... parameter)
			throws Exception {
		MapSqlParameterSource parameterSource = DynamicParameterBuilder.createMapSqlParameterSource(parameter);

		// The builder receives the table, the columns to set, the criteria for the WHERE part and
		// the bound values together. Logging is unconditional, as in simpleDelete.
		SqlStatement sqlStatement = sqlStatementBuilder.buildUpdateStatement(withTableName, withColumns, criteria, parameterSource);
		logger.info("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
		logger.info("SQL Statement: " + sqlStatement.getSql());

		return update(sqlStatement.getSql(), sqlStatement.getMappedParam());
	}

	/**
	 * Expands named parameters into positional placeholders and builds the matching value array
	 * and parameter types. The factory is then told to create scroll-insensitive result sets.
	 */
	protected PreparedStatementCreator getPreparedStatementCreator(String sql, SqlParameterSource paramSource) {
		ParsedSql parsedSql = getParsedSql(sql);
		String sqlToUse = NamedParameterUtils.substituteNamedParameters(parsedSql, paramSource);
		Object[] params = NamedParameterUtils.buildValueArray(parsedSql, paramSource, null);
		List<SqlParameter> declaredParameters = NamedParameterUtils.buildSqlParameterList(parsedSql, paramSource);
		PreparedStatementCreatorFactory pscf = new PreparedStatementCreatorFactory(sqlToUse, declaredParameters);
		// A scroll-insensitive result set lets a reader move the cursor freely, such as to an
		// absolute row, instead of only forward.
		pscf.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		return pscf.newPreparedStatementCreator(params);
	}

	/**
	 * Returns the primary key column names of one table, and an empty array when the table has no
	 * primary key or is not found.
	 */
	private String[] getPrimaryKeyColumns(final String tableName) throws MetaDataAccessException {
		return (String[]) JdbcUtils.extractDatabaseMetaData(dataSource, new DatabaseMetaDataCallback() {
			public Object processMetaData(DatabaseMetaData dbmd) throws SQLException {
				List<String> keys = new ArrayList<String>();
				// Null catalog and schema leave those unrestricted, so same-named tables in
				// several schemas all contribute rows. The table name is matched exactly as
				// passed, so letter case must suit the database.
				ResultSet rs = dbmd.getPrimaryKeys(null, null, tableName);
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
				rs.close();
				return keys.toArray(new String[keys.size()]);
			}
		});
	}

	/**
	 * Turns a select into a row-count query by stripping the ORDER BY clause, which does not
	 * change the count.
	 */
	private String buildCountSql(String selectSql) {
		// Only an all-upper or all-lower ORDER BY followed by a space matches, and the clause must
		// run on one line up to a LIMIT or the end of the SQL. For example, "SELECT a FROM t ORDER
		// BY a DESC LIMIT 10" becomes "SELECT a FROM t  LIMIT 10", so the kept LIMIT still caps
		// the count.
		selectSql = selectSql.replaceAll("(ORDER BY|order by) .+?(?=\\s+(LIMIT|limit)\\b|$)", "");
		// Wrapping the select as a derived table lets any select, including grouped ones, be
		// counted. For the example above this yields "SELECT COUNT(*) FROM (SELECT a FROM t  LIMIT
		// 10) as T".
		return "SELECT COUNT(*) FROM (" + selectSql + ") as T";
	}
	
	@Override
	public Long executeInsert(String sqlServiceName, boolean needKeyFlag, Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);
		
		logger.debug("SQL Name: " + sqlStatement.getName());
		logger.debug("SQL Description: " + sqlStatement.getDescription());

		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: " + sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: " + sqlStatement.getSql());
		}
		
		int records = 0;

		if (needKeyFlag) {
			// The key holder collects the keys the driver reports for the executed statement.
			KeyHolder keyHolder = new GeneratedKeyHolder();
			records = update(sqlStatement.getSql(), sqlStatement.getMappedParam(), keyHolder);
			// getKey expects a single generated key. Several keys make Spring throw, and with no
			// key it returns null, so longValue would throw a NullPointerException.
			Long id = keyHolder.getKey().longValue();
			logger.debug("SQL Key Identity: " + id);
			logger.debug("SQL Records : " + records);
			return id;

		} else {
			records = update(sqlStatement.getSql(), sqlStatement.getMappedParam());
			logger.debug("SQL Records : " + records);
			// Boxes the int row count, so an insert of one row returns 1.
			return new Long(records);
		}
	}

	@Override
	public Long getSequence(String sql) {
		SqlParameterSource namedParameters = new MapSqlParameterSource();
		return this.queryForLong(sql, namedParameters);
	}

	@Override
	public int[] batchInsert(String sqlServiceName, Map<String, Object>[] values) throws Exception{
		// Fetches only the SQL text for the name. No criteria are mapped here, because each map in
		// values supplies the named parameters for one batch entry.
		String sql = sqlStatementBuilder.getSql(sqlServiceName);
		// Returns one update count per map, in the same order as values.
		return super.batchUpdate(sql, values);
	}

}
