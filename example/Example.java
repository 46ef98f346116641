/*
 * The README's example: it plays the caller of the library. It wires the library from example-context.xml,
 * creates its table, writes rows through named SQL (example-queries.xml), reads back a page and a list,
 * prints them, and drops its table again.
 */
import com.evvidor.common.domain.SimpleKeyValue;
import com.evvidor.common.jdbc.DynamicJdbcDao;

import java.util.Map;

import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public class Example {

	public static void main(String[] args) throws Exception {
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("example/example-context.xml");
		DynamicJdbcDao dao = context.getBean(DynamicJdbcDao.class);
		dao.executeUpdate("book.createTable");
		try {
			String[][] books = { { "Dune", "1965" }, { "Neuromancer", "1984" }, { "Solaris", "1961" }, { "Hyperion", "1989" } };
			for (String[] book : books) {
				dao.executeInsert("book.insert", false, new SimpleKeyValue("title", book[0]), new SimpleKeyValue("published", Integer.valueOf(book[1])));
			}
			Page<Map<String, Object>> page = dao.findForPage("book.list", new PageRequest(1, 3));
			System.out.println("Page 2 of " + page.getTotalPages() + " (" + page.getTotalElements() + " books): " + page.getContent());
			System.out.println("Published before 1970: " + dao.findForList("book.list", new SimpleKeyValue("before", 1970)));
		} finally {
			dao.executeUpdate("book.dropTable");
			context.close();
		}
	}
}
