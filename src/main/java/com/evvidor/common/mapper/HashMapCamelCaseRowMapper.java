/*
 * Turns each row of a JDBC result into a HashMap whose keys are column labels passed through
 * BeanPropertyUtils.camelCase and whose values come from getObject; getInstance hands out one
 * lazily created shared instance.
 */
package com.evvidor.common.mapper;

import com.evvidor.common.utils.BeanPropertyUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * (HashMapCamelCaseRowMapper)<br>
 */
public class HashMapCamelCaseRowMapper implements RowMapper<Map<String, Object>> {

    /** The private static variable mapper. */
    private static HashMapCamelCaseRowMapper mapper;

    /**
     * Gets the single instance of HashMapCamelCaseRowMapper.
     *
     * @return single instance of HashMapCamelCaseRowMapper
     */
    public static HashMapCamelCaseRowMapper getInstance() {
        if (mapper == null) {
            mapper = new HashMapCamelCaseRowMapper();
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

        // The loop counts from zero while JDBC columns count from one, hence every i + 1 below.
        for (int i = 0; i < meta.getColumnCount(); i++) {
            String columnName = (meta.getColumnLabel(i + 1) == null ? meta.getColumnName(i + 1) : meta.getColumnLabel(i + 1));
            String key = BeanPropertyUtils.camelCase(columnName);
            // If two columns yield the same key, the later column's value replaces the earlier
            // one.
            result.put(key, rs.getObject(i + 1));
        }
        return result;
    }

}
