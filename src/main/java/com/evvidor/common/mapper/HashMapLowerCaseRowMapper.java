/*
 * Turns each row of a JDBC result into a HashMap keyed by the lower-cased column label, or the
 * column name when the label is null, with values from getObject; getInstance returns one lazily
 * created shared instance.
 */
package com.evvidor.common.mapper;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * (HashMapLowerCaseRowMapper)<br>
 */
public class HashMapLowerCaseRowMapper implements RowMapper<Map<String, Object>> {

	// ~ Static fields/initializers
	// =====================================================================================

	/** The priate static variable mapper. */
	private static HashMapLowerCaseRowMapper mapper;

	/**
	 * Gets the single instance of HashMapLowerCaseRowMapper.
	 *
	 * @return single instance of HashMapLowerCaseRowMapper
	 */
	public static HashMapLowerCaseRowMapper getInstance() {
		if (mapper == null) {
			mapper = new HashMapLowerCaseRowMapper();
		}
		return mapper;
	}

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Object> mapRow(ResultSet rs, int index) throws SQLException {
		Map<String, Object> result = new HashMap<String, Object>();

		ResultSetMetaData meta = rs.getMetaData();

		for (int i = 0; i < meta.getColumnCount(); i++) {
			String columnName = (meta.getColumnLabel(i + 1) == null ? meta.getColumnName(i + 1) : meta.getColumnLabel(i + 1));
			// Columns whose names differ only by case, such as Id and ID, map to one key, and the
			// later column's value wins.
			String key = columnName.toLowerCase();
			result.put(key, rs.getObject(i + 1));
		}
		return result;
	}
}
