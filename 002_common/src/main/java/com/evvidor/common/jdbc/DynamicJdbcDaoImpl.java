package com.evvidor.common.jdbc;

import com.evvidor.common.domain.PagingInfo;
import com.evvidor.common.mapper.HashMapCamelCaseRowMapper;
import com.evvidor.common.mapper.PaginateResultSetExtractor;
import com.evvidor.common.sql.SqlStatement;
import com.evvidor.common.sql.SqlStatementBuilder;
import com.evvidor.common.utils.StringUtils;

import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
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
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class DynamicJdbcDaoImpl extends NamedParameterJdbcTemplate implements DynamicJdbcDao {
	private Logger logger = Logger.getLogger(this.getClass());

	@Autowired
	private SqlStatementBuilder			sqlStatementBuilder;

	private DataSource dataSource;
	
	public DynamicJdbcDaoImpl(DataSource dataSource) {
        super(dataSource);
        this.dataSource = dataSource;
    }
	
	@Override	
	public Page<Map<String, Object>> findForPage(String sqlServiceName, Pageable pageable, Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);		
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());
		logger.debug("SQL Offset: "+ pageable.getOffset() +", size: "+ pageable.getPageSize());
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}		
		pageable = new PageRequest(pageable.getPageNumber(), sqlStatement.getPageSize());
		logger.debug("SQL getPageNumber: "+ pageable.getPageNumber());
		logger.debug("SQL getPageSize: "+ pageable.getPageSize());		
		pageable	= new PageRequest(pageable.getPageNumber(), pageable.getPageSize());
		String countSql	= buildCountSql(sqlStatement.getSql());
		int rowCount	= queryForInt(countSql, sqlStatement.getMappedParam());
		RowMapper<Map<String, Object>> rowMapper	= HashMapCamelCaseRowMapper.getInstance();
		PaginateResultSetExtractor<Map<String, Object>> rse	= new PaginateResultSetExtractor<Map<String,Object>>(pageable, rowCount, rowMapper);
		return (Page) query(sqlStatement.getSql(), sqlStatement.getMappedParam(), rse);
	}
	
	public Page<Map<String, Object>> findForPagingInfo(String sqlServiceName, PagingInfo page, Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);		
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());		
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}
		Pageable pageable = new PageRequest(page.getCurrentPage(),page.getRowPerPage());
		logger.debug("SQL getPageNumber: "+ pageable.getPageNumber() +"  / CurrentPage:"+page.getCurrentPage());
		logger.debug("SQL getPageSize: "+ pageable.getPageSize() +  " / RowPerPage:"+page.getRowPerPage());		
		String countSql	= buildCountSql(sqlStatement.getSql());
		int rowCount	= queryForInt(countSql, sqlStatement.getMappedParam());
		logger.debug("SQL getRowCount: "+rowCount);		
		RowMapper<Map<String, Object>> rowMapper	= HashMapCamelCaseRowMapper.getInstance();
		PaginateResultSetExtractor<Map<String, Object>> rse	= new PaginateResultSetExtractor<Map<String,Object>>(pageable, rowCount, rowMapper);
		return (Page) query(sqlStatement.getSql(), sqlStatement.getMappedParam(), rse);
	}
	
	public Page<Map<String, Object>> findForPageCustom(String sqlServiceName, Pageable pageable, int rowPerPage, Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());
		logger.debug("SQL Offset: "+ pageable.getOffset() +", size: "+ pageable.getPageSize());
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}
		if (sqlStatement.isPaging()) {			
			if (rowPerPage > 0) {
				pageable = new PageRequest(pageable.getPageNumber(), rowPerPage);
				logger.debug("SQL Offset: "+ pageable.getOffset() +", custom page size: "+ rowPerPage);
			} else {
				pageable = new PageRequest(pageable.getPageNumber(), sqlStatement.getPageSize());
			}						
		}
		String countSql	= buildCountSql(sqlStatement.getSql());
		int rowCount	= queryForInt(countSql, sqlStatement.getMappedParam());
		RowMapper<Map<String, Object>> rowMapper	= HashMapCamelCaseRowMapper.getInstance();
		PaginateResultSetExtractor<Map<String, Object>> rse	= new PaginateResultSetExtractor<Map<String,Object>>(pageable, rowCount, rowMapper);
		return (Page) query(sqlStatement.getSql(), sqlStatement.getMappedParam(), rse);
	}

	@Override
	public <T> Page<T> findForPage(String sqlServiceName, RowMapper<T> mapper, Pageable pageable, Object... criteria)  throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());
		logger.debug("SQL Offset: "+ pageable.getOffset() +", size: "+ pageable.getPageSize());
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}
		if (sqlStatement.isPaging()) {			
			pageable = new PageRequest(pageable.getPageNumber(), sqlStatement.getPageSize());						
		}
		String countSql	= buildCountSql(sqlStatement.getSql());
		SqlStatement sqlStatementPageCount = sqlStatement;
		sqlStatementPageCount.getMappedParam().addValue("sorting_column", null);
		sqlStatementPageCount.getMappedParam().addValue("sorting_type", null);
		int rowCount	= queryForInt(countSql, sqlStatementPageCount.getMappedParam());
		PaginateResultSetExtractor<T> rse	= new PaginateResultSetExtractor<T>(pageable, rowCount, mapper);
		return (Page) query(sqlStatement.getSql(), sqlStatement.getMappedParam(), rse);
	}
	
	@Override
	public String findForString(String sqlServiceName, Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}		
		return queryForObject(sqlStatement.getSql(), sqlStatement.getMappedParam(), String.class);
	}

	@Override
	public <T> T findForObject(String sqlServiceName, RowMapper<T> mapper, Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}				
		try {
			return queryForObject(sqlStatement.getSql(), sqlStatement.getMappedParam(), mapper);
		}catch(Exception ex) {
			logger.error("SQL Error , Record not found for Parameter: "+sqlStatement.getMappedParam().getValues());
			logger.error("SQL Error , Exception : "+ex.getLocalizedMessage()+","+ex.getMessage());
		}
		return null;
	}
	
	public <T> List<T> findForList(String sqlServiceName,  Class<T> elementType ,Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}			
		return queryForList(sqlStatement.getSql(), sqlStatement.getMappedParam(), elementType);
	}

	@Override
	public <T> List<T> findForList(String sqlServiceName, RowMapper<T> mapper, Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}			
		return query(sqlStatement.getSql(), sqlStatement.getMappedParam(), mapper);
	}	
	
	@Override
	public <T> T find(String sqlServiceName, ResultSetExtractor<T> extractor, Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);	
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);		
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}		
		return (T) query(sqlStatement.getSql(), sqlStatement.getMappedParam(), extractor);
	}

	@Override
	public Long findForLong(String sqlServiceName, Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);	
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}		
		return queryForLong(sqlStatement.getSql(), sqlStatement.getMappedParam());		
	}	
	
	@Override
	public int executeUpdate(String sqlServiceName, Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);			
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}
		return update(sqlStatement.getSql(), sqlStatement.getMappedParam());
	}
	
	@Override
	public Long executeInsert(String sqlServiceName, boolean needKeyFlag, Object... criteria) throws Exception {
		MapSqlParameterSource paramMapping = DynamicParameterBuilder.createMapSqlParameterSource(criteria);	
		SqlStatement sqlStatement = sqlStatementBuilder.getSqlStatement(sqlServiceName, paramMapping);			
		logger.debug("SQL Name: "+ sqlStatement.getName());
		logger.debug("SQL Description: "+ sqlStatement.getDescription());
		if (sqlStatement.isShowSql()) {
			logger.debug("SQL Parameter: "+ sqlStatement.getMappedParam().getValues());
			logger.debug("SQL Statement: "+ sqlStatement.getSql());
		}
		
		int records = 0 ;
		KeyHolder keyHolder = null;
		if(needKeyFlag) {
			keyHolder = new GeneratedKeyHolder();
			
			records = update(sqlStatement.getSql(), sqlStatement.getMappedParam(), keyHolder);
			Long id = null;
			if(records > 0 ) {
				Map<String,Object> map = new LinkedHashMap<String, Object>();
				map = keyHolder.getKeys();
				Map.Entry<String,Object> entry = map.entrySet().iterator().next();
				String val = entry.getValue().toString();
				if(StringUtils.isNumeric(val)) {
					id = Long.parseLong(entry.getValue().toString());
				}
			}		
			logger.debug("SQL Key Identity: "+ id);
			logger.debug("SQL Records : "+ records );
			return id ;
		}else {
			records = update(sqlStatement.getSql(), sqlStatement.getMappedParam());
			logger.debug("SQL Records : "+ records);
			return new Long(records) ;
		}	
	}
	
	/**
	 * Create a statement creator whose result sets are scroll-insensitive.
	 */
	protected PreparedStatementCreator getPreparedStatementCreator(String sql, SqlParameterSource paramSource) {
		ParsedSql parsedSql = getParsedSql(sql);
		String sqlToUse = NamedParameterUtils.substituteNamedParameters(parsedSql, paramSource);
		Object[] params = NamedParameterUtils.buildValueArray(parsedSql, paramSource, null);
		List<SqlParameter> declaredParameters = NamedParameterUtils.buildSqlParameterList(parsedSql, paramSource);
		PreparedStatementCreatorFactory pscf = new PreparedStatementCreatorFactory(sqlToUse, declaredParameters);
		pscf.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		return pscf.newPreparedStatementCreator(params);
	}
	
	/**
	 * Build the count SQL for pagination.
	 */
	private String buildCountSql(String selectSql) {
		selectSql = selectSql.replaceAll("(ORDER BY|order by)( )(.+)( DESC| ASC| desc| asc)", "");
		String sqlCountRows = "SELECT COUNT(*) FROM ("+ selectSql + ") as T";
		return sqlCountRows;
	}

	@Override
	public Long getSequence(String sql) {
		SqlParameterSource namedParameters = new MapSqlParameterSource();
		return queryForLong(sql, namedParameters);
	}


}
