package com.evvidor.common.domain;

/**
 * The page asked for: its number (from 0) and its number of rows.
 */
public class PagingInfo {

	/**
	 * currentPage counts from 0 and rowPerPage must be at least 1, because PageRequest rejects
	 * other values when the DAO builds one.
	 */
	private int currentPage;
	private int rowPerPage;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getRowPerPage() {
		return rowPerPage;
	}

	public void setRowPerPage(int rowPerPage) {
		this.rowPerPage = rowPerPage;
	}
}
