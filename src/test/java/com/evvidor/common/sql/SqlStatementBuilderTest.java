/*
 * Checks the SQL builder taken from the shared test Spring context. Named statements are looked up
 * by name, and optional conditions are kept only for parameters that hold values. Defaults and
 * value patterns are filled into the mapped parameters, required parameters are enforced, and
 * templates are rendered from the given values. The builder is fetched once before all tests and
 * shared by them, so no test may change its state. Every expected string depends on the statement
 * definitions the builder reads, so changing a definition means changing the matching assertion.
 */
package com.evvidor.common.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvidor.common.TestDatabase;
import com.evvidor.common.exception.SQLNameNotMatchException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public class SqlStatementBuilderTest {

	private static SqlStatementBuilder builder;

	@BeforeClass
	public static void wire() {
		builder = TestDatabase.context().getBean(SqlStatementBuilder.class);
	}

	@Test
	public void loadsEveryFileThatThePatternMatches() throws Exception {
		// Both names come from the loaded definitions. getSql returns the text directly, and
		// getSqlStatement without parameters still gives a statement object.
		assertEquals("SELECT COUNT(*) FROM evv_person", builder.getSql("person.count"));
		assertEquals("UPDATE evv_person SET age = :age WHERE id = :id", builder.getSqlStatement("person.updateAge").getSql());
	}

	@Test(expected = SQLNameNotMatchException.class)
	public void unknownNameIsRefused() throws Exception {
		// An unknown name must throw rather than return null, even with an empty parameter source.
		builder.getSqlStatement("person.nothing", new MapSqlParameterSource());
	}

	@Test
	public void selectAddsTheParametersThatHaveValues() throws Exception {
		// lastName is present but null, so it counts as having no value and its condition must be
		// left out.
		MapSqlParameterSource criteria = new MapSqlParameterSource("firstName", "li").addValue("lastName", null);
		SqlStatement statement = builder.getSqlStatement("person.list", criteria);

		String sql = statement.getSql();
		assertTrue(sql, sql.startsWith("SELECT id, first_name, last_name, age FROM evv_person WHERE 1 = 1"));
		assertTrue(sql, sql.contains("AND first_name LIKE :firstName"));
		assertFalse(sql, sql.contains("last_name ="));
		// minAge and noAge were never passed, yet their conditions appear, so the statement
		// definition must supply them.
		assertTrue(sql, sql.contains("AND age >= :minAge"));
		assertTrue(sql, sql.contains("AND (:noAge IS NULL OR age IS NULL)"));

		MapSqlParameterSource mapped = statement.getMappedParam();
		// The LIKE value is wrapped in percent signs, and minAge gets the string 0 as its default.
		// noAge is declared with a null value, and lastName is dropped entirely.
		assertEquals("%li%", mapped.getValue("firstName"));
		assertEquals("0", mapped.getValue("minAge"));
		assertTrue(mapped.hasValue("noAge"));
		assertNull(mapped.getValue("noAge"));
		assertFalse(mapped.hasValue("lastName"));
		assertEquals("People, filtered by the parameters given", statement.getDescription());

		String lowerCase = builder.getSqlStatement("person.adults", new MapSqlParameterSource("lastName", "Smith")).getSql();
		// Lower-case keywords are kept as written, and the condition is appended after the fixed
		// WHERE part; trim is needed because surrounding whitespace is not asserted.
		assertEquals("select first_name from evv_person where age >= 18 AND last_name = :lastName", lowerCase.trim());
	}

	@Test
	public void otherStatementsMapDefaultsAndRequireTheirRequiredParameters() throws Exception {
		SqlStatement statement = builder.getSqlStatement("person.insert", new MapSqlParameterSource("firstName", "Zoe"));
		// lastName gets its declared default, and age stays null when it is not passed.
		assertEquals("Unknown", statement.getMappedParam().getValue("lastName"));
		assertNull(statement.getMappedParam().getValue("age"));
		try {
			// A missing required firstName is reported by a NullPointerException whose message
			// names the field.
			builder.getSqlStatement("person.insert", new MapSqlParameterSource("age", 3));
			fail("a required parameter without value must fail");
		} catch (NullPointerException e) {
			assertEquals("Require value for field:firstName", e.getMessage());
		}
	}

	@Test
	public void templateIsEvaluatedWithTheParametersThatHaveValues() throws Exception {
		String with = builder.getSqlStatement("person.template", new MapSqlParameterSource("lastName", "Smith")).getSql();
		assertEquals("SELECT first_name FROM evv_person WHERE 1 = 1 AND last_name = :lastName ORDER BY id ASC", with);
		String without = builder.getSqlStatement("person.template", new MapSqlParameterSource()).getSql();
		// With no values the optional part renders as nothing, leaving the double space between
		// the surrounding text.
		assertEquals("SELECT first_name FROM evv_person WHERE 1 = 1  ORDER BY id ASC", without);
	}
}
