package com.evvidor.common;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The tests' Spring context (test-context.xml) and their table evv_person on MariaDB.
 */
public final class TestDatabase {

	private static ClassPathXmlApplicationContext context;

	private TestDatabase() {
	}

	/**
	 * One context for all test classes, created on first use. Synchronized so callers on several
	 * threads never build two.
	 */
	public static synchronized ClassPathXmlApplicationContext context() {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("test-context.xml");
		}
		return context;
	}

	public static JdbcTemplate jdbc() {
		return new JdbcTemplate(context().getBean(javax.sql.DataSource.class));
	}

	public static void createPersonTable() {
		jdbc().execute("CREATE TABLE evv_person (id INT AUTO_INCREMENT PRIMARY KEY, first_name VARCHAR(50), last_name VARCHAR(50), age INT)");
	}

	/** Empties evv_person and fills it with Alice, Bob, Carol, Dan and Eve, in that id order. */
	public static void resetPersons() {
		JdbcTemplate jdbc = jdbc();
		// In MariaDB, TRUNCATE also restarts AUTO_INCREMENT, so the five rows get ids in insertion
		// order.
		jdbc.execute("TRUNCATE TABLE evv_person");
		// Carol's NULL age is relied on by the filters and mappers under test.
		jdbc.execute("INSERT INTO evv_person (first_name, last_name, age) VALUES ('Alice', 'Smith', 30), ('Bob', 'Jones', 40),"
				+ " ('Carol', 'Smith', NULL), ('Dan', 'Brown', 25), ('Eve', 'Jones', 35)");
	}

	public static void dropPersonTable() {
		jdbc().execute("DROP TABLE IF EXISTS evv_person");
	}
}
