/*
 * Collects one page of rows from a JDBC result set into a Spring Data Page, mapping each row with
 * the given RowMapper and using the supplied rowCount as the total. The constructor turns the
 * Pageable into a 1-based first row number and a page size. extractData then maps every row when
 * there is no Pageable, counts through a forward-only result set, or jumps straight to the first
 * row on a scrollable one.
 */
package com.evvidor.common.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * (PaginateResultSetExtractor)<br>
 * 
 * @param <T>
 *            the result class
 */
public class PaginateResultSetExtractor<T> implements ResultSetExtractor<Page<T>> {

	// ~ Instance fields
	// ========================================================================================

	/** The first result. */
	private int firstResult;

	/** The fetch size. */
	private int fetchSize;

	/** The row mapper. */
	private RowMapper<T> rowMapper;

	/** The pageable. */
	private Pageable pageable;

	/** The row count. */
	private int rowCount;

	// ~ Constructors
	// ========================================================================================

	/**
	 * New instance PaginateResultSetExtractor.
	 *
	 * @param rowCount
	 *            Total row count
	 * @param pageable
	 *            Pagination object
	 * @param rowMapper
	 *            Mapping record retrieved to desired object
	 */
	public PaginateResultSetExtractor(Pageable pageable, int rowCount, RowMapper<T> rowMapper) {
		this.rowMapper = rowMapper;
		if (pageable != null) {
			// Example: page 2 of size 10 gives firstResult 21, the 1-based position of the first
			// row on the page.
			this.firstResult = (pageable.getPageNumber() * pageable.getPageSize()) + 1;
			this.fetchSize = pageable.getPageSize();
		}
		this.rowCount = rowCount;
		this.pageable = pageable;
	}

	/**
	 * 
	 *
	 * {@inheritDoc}
	 */
	@Override
	public Page<T> extractData(ResultSet rs) throws SQLException, DataAccessException {

		List<T> pageItems = new ArrayList<T>();
		int currentRow = 0;
		rs.setFetchSize(fetchSize);

		if (pageable == null) {
			while (rs.next()) {
				T obj = rowMapper.mapRow(rs, currentRow);
				if (obj != null) {
					pageItems.add(obj);
				}
				currentRow++;
			}
		} else {

			if (ResultSet.TYPE_FORWARD_ONLY == rs.getType()) {
				while (rs.next()) {
					// currentRow + 1 is the 1-based row number; with firstResult 21 and fetchSize
					// 10, rows 21 to 30 are mapped, and reading row 31 stops the loop.
					if ((currentRow + 1) >= firstResult && (currentRow + 1) < (firstResult + fetchSize)) {
						pageItems.add(rowMapper.mapRow(rs, currentRow));
					}
					if ((currentRow + 1) >= (firstResult + fetchSize)) {
						break;
					}
					currentRow++;
				}
			} else {
				if (firstResult == 0) {
					firstResult = 1;
				}
				// absolute moves to the 1-based row; if that row is past the end, the page stays
				// empty, otherwise the do-while maps at most fetchSize rows.
				if (rs.absolute(firstResult)) {
					do {
						T obj = rowMapper.mapRow(rs, currentRow);
						if (obj != null) {
							pageItems.add(obj);
						}
						currentRow++;
					} while (rs.next() && currentRow < fetchSize);
				}
			}
		}
		return new PageImpl<T>(pageItems, pageable, rowCount);
	}
}
