package com.evvidor.common.mapper;

import com.evvidor.common.annotation.Column;
import com.evvidor.common.annotation.Mappable;
import com.evvidor.common.utils.ClassUtil;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * (AnnotationRowMapper)<br>
 * 
 *
 * @param <T>
 *            the type parameter
 */
public class AnnotationRowMapper<T> implements RowMapper<T> {

	// ~ Instance fields
	// ========================================================================================

	/** The logger. */
	private Logger logger = Logger.getLogger(AnnotationRowMapper.class);

	/** The class we are mapping to. */
	private Class<T> beanClazz;

	/** The mapped fields. */
	private Map<String, String> mappedFields;

	/** The mapped properties. */
	private Map<String, PropertyDescriptor> mappedProperties;

	// ~ Methods
	// ================================================================================================

	/**
	 * New instance annotation row mapper.
	 *
	 * @param <T2>
	 *            the type parameter
	 * @param mappedClass
	 *            the mapped class
	 * @return the annotation row mapper
	 */
	public static <T2> AnnotationRowMapper<T2> newInstance(Class<T2> mappedClass) {
		return new AnnotationRowMapper<T2>(mappedClass);
	}

	/**
	 * Create a new AnnotationRowMapper, accepting unpopulated properties in the
	 * target bean.
	 * <p>
	 * Consider using the {@link #newInstance} factory method instead, which allows
	 * for specifying the mapped type once only.
	 * 
	 * @param beanClazz
	 *            the class to map each row of the ResultSet onto
	 */
	public AnnotationRowMapper(Class<T> beanClazz) {
		this.beanClazz = beanClazz;
		mappedFields = new HashMap<String, String>();
		mappedProperties = new HashMap<String, PropertyDescriptor>();

		// Only properties with a setter are kept, keyed by lower-cased name so that lookups ignore
		// case.
		PropertyDescriptor[] pds = BeanUtils.getPropertyDescriptors(beanClazz);
		for (PropertyDescriptor pd : pds) {
			if (pd.getWriteMethod() != null) {
				mappedProperties.put(pd.getName().toLowerCase(), pd);
			}
		}

		// Column names and field names are both lower-cased. Two fields whose column names differ
		// only by case collide, and the later one wins.
		Field[] fields = ClassUtil.getAnnotatedDeclaredFields(beanClazz, Column.class, false);
		for (Field f : fields) {
			Column column = f.getAnnotation(Column.class);
			logger.debug("Mapping " + column.name() + " to " + f.getName());
			// The field name must match a writable property name, ignoring case, or mapRow skips
			// that column.
			mappedFields.put(column.name().toLowerCase(), f.getName().toLowerCase());
		}
	}

	/**
	 *
	 * {@inheritDoc}
	 * <p>
	 * Extract the values for all columns in the current row.
	 * <p>
	 * Utilizes public setters and result set metadata.
	 * 
	 * @see java.sql.ResultSetMetaData
	 */
	@Override
	public T mapRow(ResultSet rs, int rowNumber) throws SQLException {
		// The Mappable check runs for every row and only counts an annotation declared on
		// beanClazz itself. A subclass of a Mappable class gets null for each row.
		if (!AnnotationUtils.isAnnotationDeclaredLocally(Mappable.class, beanClazz)) {
			return null;
		}

		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		// The bean class needs a no-argument constructor.
		T mappedObject = BeanUtils.instantiate(beanClazz);
		BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(mappedObject);

		for (int index = 1; index <= columnCount; index++) {
			// The column label, such as an SQL alias, is preferred over the column name.
			String column = JdbcUtils.lookupColumnName(rsmd, index);
			String mappedColumn = null;
			if (column != null) {
				mappedColumn = mappedFields.get(column.toLowerCase());
			}
			PropertyDescriptor pd = null;
			if (mappedColumn != null) {
				pd = mappedProperties.get(mappedColumn.replaceAll(" ", "").toLowerCase());
			}
			if (pd != null) {
				try {
					Object value = getColumnValue(rs, index, pd);
					// Only the first row is logged, so the log is not repeated for every row.
					if (logger.isDebugEnabled() && rowNumber == 0) {
						logger.debug("Mapping column '" + column + "' to property '" + pd.getName() + "' of type "
								+ pd.getPropertyType());
					}
					try {
						bw.setPropertyValue(pd.getName(), value);
					} catch (TypeMismatchException e) {
						if (value != null) {
							throw e;
						}
						logger.debug("Intercepted TypeMismatchException for row " + rowNumber + " and column '" + column
								+ "' with value " + value + " when setting property '" + pd.getName() + "' of type "
								+ pd.getPropertyType() + " on object: " + mappedObject);
					}
				} catch (Exception ex) {
					// Every failure, including a rethrown mismatch, is reported with the column
					// and property names.
					throw new DataRetrievalFailureException(
							"Unable to map column " + column + " to property " + pd.getName(), ex);
				}
			}
		}
		return mappedObject;
	}

	/**
	 * Retrieve a JDBC object value for the specified column.
	 * <p>
	 * The default implementation calls {@link JdbcUtils#getResultSetValue(ResultSet, int, Class)}.
	 * 
	 * @param rs
	 *            is the ResultSet holding the data
	 * @param index
	 *            is the column index
	 * @param pd
	 *            the the bean property that each result object is expected to match (or {@code null} if none specified)
	 * @return the Object value
	 * @throws SQLException
	 *             in case of extraction failure
	 */
	protected Object getColumnValue(ResultSet rs, int index, PropertyDescriptor pd) throws SQLException {
		// The property type selects the JDBC getter, so the value comes back in the target type
		// where the driver allows it.
		return JdbcUtils.getResultSetValue(rs, index, pd.getPropertyType());
	}
}
