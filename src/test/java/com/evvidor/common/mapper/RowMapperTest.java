/*
 * Checks the mapping classes against the shared evv_person rows. AnnotationRowMapper fills @Column
 * fields and gives null for a class without @Mappable. The two hash-map mappers key each row in
 * camel case or in lower case. The table is filled once, because every test here only reads.
 */
package com.evvidor.common.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvidor.common.TestDatabase;
import com.evvidor.common.annotation.Column;
import com.evvidor.common.annotation.Mappable;
import com.evvidor.common.domain.SimpleKeyValue;
import com.evvidor.common.jdbc.DynamicJdbcDao;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RowMapperTest {

	/**
	 * Typed as the interface; the mappers are passed to its RowMapper overloads.
	 */
	private static DynamicJdbcDao dao;

	@Mappable
	public static class Person {
		@Column(name = "first_name")
		private String name;
		/**
		 * The test expects AGE to fill this field from the column age, so column names match
		 * regardless of case here.
		 */
		@Column(name = "AGE")
		private Integer years;
		private String lastName;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getYears() {
			return years;
		}

		public void setYears(Integer years) {
			this.years = years;
		}

		public String getLastName() {
			return lastName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}
	}

	/** The same fields, without @Mappable. */
	public static class NotMappable extends Person {
	}

	@BeforeClass
	public static void createTable() {
		dao = TestDatabase.context().getBean(DynamicJdbcDao.class);
		TestDatabase.createPersonTable();
		// Reset once for the class, because no test here writes to the table.
		TestDatabase.resetPersons();
	}

	@AfterClass
	public static void dropTable() {
		TestDatabase.dropPersonTable();
	}

	@Test
	public void annotationRowMapperFillsTheColumnFieldsOfAMappableClass() throws Exception {
		List<Person> persons = dao.findForList("person.ordered", AnnotationRowMapper.newInstance(Person.class));
		assertEquals(5, persons.size());
		assertEquals("Alice", persons.get(0).getName());
		assertEquals(Integer.valueOf(30), persons.get(0).getYears());
		// Index 2 is Carol, whose NULL age leaves the Integer field null rather than 0.
		assertNull(persons.get(2).getYears());
		assertNull("last_name has no @Column field", persons.get(0).getLastName());

		// Dan is the only row named Dan, so findForObject maps exactly one row.
		Person dan = dao.findForObject("person.list", AnnotationRowMapper.newInstance(Person.class), new SimpleKeyValue("firstName", "Dan"));
		assertEquals(Integer.valueOf(25), dan.getYears());
	}

	@Test
	public void annotationRowMapperGivesNullForAClassThatIsNotMappable() throws Exception {
		// Mappable is not marked @Inherited, so a subclass of a @Mappable class does not carry it,
		// and the mapper gives null.
		assertNull(dao.findForObject("person.list", AnnotationRowMapper.newInstance(NotMappable.class), new SimpleKeyValue("firstName", "Dan")));
	}

	@Test
	public void hashMapRowMappersGiveOneMapPerRow() throws Exception {
		List<Map<String, Object>> camel = dao.findForList("person.ordered", HashMapCamelCaseRowMapper.getInstance());
		List<Map<String, Object>> lower = dao.findForList("person.ordered", HashMapLowerCaseRowMapper.getInstance());
		assertEquals(5, camel.size());
		assertEquals(5, lower.size());
		// Index 1 is Bob in id order. The camel-case mapper keys him as firstName and lastName,
		// and the lower-case mapper as first_name and last_name.
		assertEquals(Arrays.asList("Bob", "Jones"), Arrays.asList(camel.get(1).get("firstName"), camel.get(1).get("lastName")));
		assertEquals(Arrays.asList("Bob", "Jones"), Arrays.asList(lower.get(1).get("first_name"), lower.get(1).get("last_name")));
	}
}
