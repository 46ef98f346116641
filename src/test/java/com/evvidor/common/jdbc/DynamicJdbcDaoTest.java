/*
 * Integration tests that drive DynamicJdbcDaoImpl against the evv_person table on the test
 * database, checking each read, paging, write and stored-procedure path. @BeforeClass adds a
 * sequence and a procedure next to the table, and @AfterClass drops them in reverse order. Before
 * every test, the table is reset to the same five rows. Results are checked through the DAO's
 * return values and through direct JdbcTemplate queries that bypass the DAO.
 */
package com.evvidor.common.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvidor.common.TestDatabase;
import com.evvidor.common.domain.PagingInfo;
import com.evvidor.common.domain.SimpleKeyValue;
import com.evvidor.common.mapper.HashMapLowerCaseRowMapper;
import com.evvidor.common.oxm.OxmParameter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.ResultSetExtractor;

public class DynamicJdbcDaoTest {

	/**
	 * Typed as the implementation because findForPagingInfo, used below, is not part of
	 * DynamicJdbcDao.
	 */
	private static DynamicJdbcDaoImpl dao;
	/**
	 * A plain JdbcTemplate on the same DataSource, so that checks do not depend on the code under
	 * test.
	 */
	private static JdbcTemplate jdbc;

	/** A bean given as criteria. */
	public static class PersonCriteria {
		/**
		 * Read through its getter, so lastName becomes the criterion key.
		 */
		private String lastName;

		public PersonCriteria(String lastName) {
			this.lastName = lastName;
		}

		public String getLastName() {
			return lastName;
		}
	}

	@BeforeClass
	public static void createTables() {
		dao = TestDatabase.context().getBean(DynamicJdbcDaoImpl.class);
		jdbc = TestDatabase.jdbc();
		TestDatabase.createPersonTable();
		jdbc.execute("CREATE SEQUENCE evv_person_seq START WITH 100");
		jdbc.execute("CREATE PROCEDURE evv_add_numbers(IN a INT, IN b INT, OUT total INT) BEGIN SET total = a + b; END");
	}

	@AfterClass
	public static void dropTables() {
		jdbc.execute("DROP PROCEDURE IF EXISTS evv_add_numbers");
		jdbc.execute("DROP SEQUENCE IF EXISTS evv_person_seq");
		TestDatabase.dropPersonTable();
	}

	@Before
	public void resetRows() {
		// Every test starts from Alice, Bob, Carol, Dan and Eve. The tests look ids up with idOf
		// instead of assuming fixed values.
		TestDatabase.resetPersons();
	}

	/**
	 * Reads the camel-case key, so it only suits maps from the default mapping. Lower-case mapped
	 * rows carry first_name instead.
	 */
	private static List<Object> firstNames(List<Map<String, Object>> rows) {
		List<Object> names = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			names.add(row.get("firstName"));
		}
		return names;
	}

	/**
	 * queryForInt needs exactly one matching row, so each name passed here must be unique in the
	 * table.
	 */
	private static int idOf(String firstName) {
		return jdbc.queryForInt("SELECT id FROM evv_person WHERE first_name = ?", firstName);
	}

	@Test
	public void findForListGivesCamelCaseMapsFilteredByAMap() throws Exception {
		List<Map<String, Object>> rows = dao.findForList("person.list", Collections.singletonMap("lastName", "Smith"));
		// Carol's age is NULL, so the default minAge leaves her out
		assertEquals(Arrays.<Object>asList("Alice"), firstNames(rows));
		assertEquals("Smith", rows.get(0).get("lastName"));
	}

	@Test
	public void criteriaMayBeASimpleKeyValueOrABean() throws Exception {
		// Alice is the only first name that contains lic, so a fragment of the name is enough to
		// match.
		assertEquals(Arrays.<Object>asList("Alice"), firstNames(dao.findForList("person.list", new SimpleKeyValue("firstName", "lic"))));
		// Bob and Eve are the two Joneses, and both have an age, so both pass the age filter.
		assertEquals(Arrays.<Object>asList("Bob", "Eve"), firstNames(dao.findForList("person.list", new PersonCriteria("Jones"))));
	}

	@Test
	public void singleValueQueries() throws Exception {
		// person.template returns Carol even though her age is NULL, so unlike person.list it
		// applies no age filter.
		assertEquals(Arrays.asList("Alice", "Carol"), dao.findForList("person.template", String.class, new SimpleKeyValue("lastName", "Smith")));
		// assertEquals compares the boxed 40 by equals, so the age must come back as an Integer.
		assertEquals(40, dao.findForMap("person.list", new SimpleKeyValue("firstName", "Bob")).get("age"));
		assertEquals("Dan", dao.findForString("person.firstName", new SimpleKeyValue("id", idOf("Dan"))));
		// Count of all five rows: findForLong gives a Long, while findForObject converts the same
		// value to the requested Integer.
		assertEquals(Long.valueOf(5), dao.findForLong("person.count"));
		assertEquals(Integer.valueOf(5), dao.findForObject("person.count", Integer.class));
	}

	@Test
	public void findHandsTheRowsToAnExtractor() throws Exception {
		String joined = dao.find("person.ordered", new ResultSetExtractor<String>() {
			public String extractData(ResultSet rs) throws SQLException {
				StringBuilder names = new StringBuilder();
				while (rs.next()) {
					names.append(rs.getString("first_name").charAt(0));
				}
				return names.toString();
			}
		});
		// One initial per row in id order: A from Alice through E from Eve.
		assertEquals("ABCDE", joined);
	}

	@Test
	public void pagesGiveTheRowsOfThePageAndTheTotal() throws Exception {
		// Page 1 with size 2 starts at offset 2, which gives Carol and Dan. The total still counts
		// all five rows.
		Page<Map<String, Object>> page = dao.findForPage("person.ordered", new PageRequest(1, 2));
		assertEquals(Arrays.<Object>asList("Carol", "Dan"), firstNames(page.getContent()));
		assertEquals(5, page.getTotalElements());

		// Page 2 with size 2 starts at offset 4, leaving only Eve. The lower-case mapper keys her
		// row as first_name.
		Page<Map<String, Object>> mapped = dao.findForPage("person.ordered", HashMapLowerCaseRowMapper.getInstance(), new PageRequest(2, 2));
		assertEquals(1, mapped.getContent().size());
		assertEquals("Eve", mapped.getContent().get(0).get("first_name"));

		PagingInfo pagingInfo = new PagingInfo();
		pagingInfo.setCurrentPage(0);
		pagingInfo.setRowPerPage(4);
		// Four rows per page over five rows gives two pages, because 5 divided by 4 rounds up to
		// 2.
		Page<Map<String, Object>> info = dao.findForPagingInfo("person.ordered", pagingInfo);
		assertEquals(Arrays.<Object>asList("Alice", "Bob", "Carol", "Dan"), firstNames(info.getContent()));
		assertEquals(2, info.getTotalPages());

		Page<Map<String, Object>> byName = dao.findForPage("person.byName", new PageRequest(0, 2));
		// The first two rows in this service's order are Alice and Carol, while the total still
		// counts all five rows.
		assertEquals(Arrays.<Object>asList("Alice", "Carol"), firstNames(byName.getContent()));
		assertEquals(5, byName.getTotalElements());
	}

	@Test
	public void pagingServiceUsesItsPageSizeUnlessACustomOneIsGiven() throws Exception {
		// Only two rows come back despite the request for 4, so the service's own page size of 2
		// applies. Five rows at 2 per page gives 3 pages.
		Page<Map<String, Object>> page = dao.findForPage("person.ordered.paging", new PageRequest(0, 4));
		assertEquals(Arrays.<Object>asList("Alice", "Bob"), firstNames(page.getContent()));
		assertEquals(3, page.getTotalPages());

		// A custom size of 3 puts page 1 at offset 3, which gives Dan and Eve.
		Page<Map<String, Object>> custom = dao.findForPageCustom("person.ordered.paging", new PageRequest(1, 4), 3);
		assertEquals(Arrays.<Object>asList("Dan", "Eve"), firstNames(custom.getContent()));
		// A custom size of 0 falls back to the service's 2, so page 1 starts at offset 2 and gives
		// Carol and Dan.
		Page<Map<String, Object>> noCustom = dao.findForPageCustom("person.ordered.paging", new PageRequest(1, 4), 0);
		assertEquals(Arrays.<Object>asList("Carol", "Dan"), firstNames(noCustom.getContent()));
	}

	@Test
	public void executeUpdateAndInsert() throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("id", idOf("Carol"));
		values.put("age", 28);
		// Carol's age starts as NULL, so reading 28 afterwards proves the update hit her row.
		assertEquals(1, dao.executeUpdate("person.updateAge", values));
		assertEquals(28, jdbc.queryForInt("SELECT age FROM evv_person WHERE first_name = 'Carol'"));

		values.put("age", 29);
		// The same map, now with age 29, goes to a callback that runs the statement itself and
		// returns its count of 1.
		Integer count = dao.executeUpdate("person.updateAge", new PreparedStatementCallback<Integer>() {
			public Integer doInPreparedStatement(PreparedStatement ps) throws SQLException {
				return ps.executeUpdate();
			}
		}, values);
		assertEquals(Integer.valueOf(1), count);
		assertEquals(29, jdbc.queryForInt("SELECT age FROM evv_person WHERE first_name = 'Carol'"));

		// Without a key request the result is the row count, 1.
		assertEquals(Long.valueOf(1), dao.executeInsert("person.insert", false, new SimpleKeyValue("firstName", "Finn")));
		Long key = dao.executeInsert("person.insert", true, new SimpleKeyValue("firstName", "Gus"));
		assertEquals(idOf("Gus"), key.intValue());
		// No last name was passed, so the Unknown stored here comes from the person.insert
		// service, not from the caller.
		assertEquals("Unknown", jdbc.queryForObject("SELECT last_name FROM evv_person WHERE id = ?", String.class, key));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void batchInsertRunsTheNamedSqlForEachRow() throws Exception {
		Map<String, Object> hal = new HashMap<String, Object>();
		hal.put("firstName", "Hal");
		hal.put("lastName", "Ng");
		hal.put("age", 50);
		// Copies Hal's values and changes only the first name, so both rows get the last name Ng
		// and count 2 below.
		Map<String, Object> ivy = new HashMap<String, Object>(hal);
		ivy.put("firstName", "Ivy");
		assertArrayEquals(new int[] { 1, 1 }, dao.batchInsert("person.insert", new Map[] { hal, ivy }));
		assertEquals(2, jdbc.queryForInt("SELECT COUNT(*) FROM evv_person WHERE last_name = 'Ng'"));
	}

	@Test
	public void simpleInsertWithAndWithoutKey() throws Exception {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("first_name", "Jo");
		row.put("last_name", "Lee");
		// Keys are raw column names. The map is reused with only first_name changed, which leaves
		// two Lees.
		assertEquals(1, dao.simpleInsert("evv_person", row));
		row.put("first_name", "Kim");
		Number key = dao.simpleInsertAndReturnKey("evv_person", row).getKey();
		assertEquals(idOf("Kim"), key.intValue());
		assertEquals(2, jdbc.queryForInt("SELECT COUNT(*) FROM evv_person WHERE last_name = 'Lee'"));
	}

	/**
	 * Builds a one-parameter WHERE by hand. The parameter's text is the fragment id = :id, and it
	 * is bound from a criterion named id.
	 */
	private static DynamicCriteria byId() {
		OxmParameter id = new OxmParameter();
		id.setName("id");
		id.setText("id = :id");
		DynamicCriteria criteria = new DynamicCriteria();
		criteria.getParameterList().add(id);
		return criteria;
	}

	@Test
	public void simpleUpdateAndDeleteByCriteria() throws Exception {
		int id = idOf("Bob");
		// The SET fragment takes age from the criteria and the WHERE takes id, so only Bob
		// changes, from 40 to 41.
		assertEquals(1, dao.simpleUpdate("evv_person", new String[] { "age = :age" }, byId(), new SimpleKeyValue("id", id), new SimpleKeyValue("age", 41)));
		assertEquals(41, jdbc.queryForInt("SELECT age FROM evv_person WHERE id = ?", id));
		assertEquals(1, dao.simpleDelete("evv_person", byId(), new SimpleKeyValue("id", id)));
		// Bob is gone, leaving 4 of the 5 rows.
		assertEquals(4, jdbc.queryForInt("SELECT COUNT(*) FROM evv_person"));

		DynamicCriteria smithById = byId();
		smithById.getParameterList().get(0).setNullable(true);
		OxmParameter lastName = new OxmParameter();
		lastName.setName("lastName");
		lastName.setText("last_name = :lastName");
		smithById.getParameterList().add(lastName);
		// a nullable criterion that has a value narrows the delete too
		assertEquals(1, dao.simpleDelete("evv_person", smithById, new SimpleKeyValue("lastName", "Smith"), new SimpleKeyValue("id", idOf("Alice"))));
		assertEquals(3, jdbc.queryForInt("SELECT COUNT(*) FROM evv_person"));
	}

	@Test
	public void simpleUpdateAndDeleteRefuseAnEmptyWhere() throws Exception {
		try {
			// No id value is given, so the WHERE would be empty, and the call must fail before it
			// touches any row.
			dao.simpleDelete("evv_person", byId());
			fail("a delete without criteria value must fail");
		} catch (Exception e) {
			assertEquals("Parameter is empty in where cause.", e.getMessage());
		}
		try {
			dao.simpleUpdate("evv_person", new String[] { "age = :age" }, byId(), new SimpleKeyValue("age", 1));
			fail("an update without criteria value must fail");
		} catch (Exception e) {
			assertEquals("Parameter is empty in where cause.", e.getMessage());
		}
		// All five rows remain and none got age 1. Carol is counted through IS NULL, because NULL
		// <> 1 alone is not true.
		assertEquals(5, jdbc.queryForInt("SELECT COUNT(*) FROM evv_person WHERE age IS NULL OR age <> 1"));
	}

	@Test
	public void getSequenceGivesTheNextValue() {
		// The sequence starts at 100, but only the step of 1 between two calls is checked.
		Long first = dao.getSequence("SELECT NEXTVAL(evv_person_seq)");
		assertEquals(Long.valueOf(first + 1), dao.getSequence("SELECT NEXTVAL(evv_person_seq)"));
	}

	@Test
	public void executeCallRunsAStoredProcedureWithInAndOutParameters() throws Exception {
		Map<String, Object> in = new HashMap<String, Object>();
		in.put("a", 2);
		in.put("b", 40);
		// 2 and 40 go in, and the OUT parameter total comes back under its own name as 42.
		Map<String, Object> out = dao.executeCall("evv_add_numbers", in);
		assertTrue(out.toString(), out.containsKey("total"));
		assertEquals(42, ((Number) out.get("total")).intValue());
	}
}
