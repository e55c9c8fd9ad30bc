/*
 * Reads product rows, each joined with its product type and maturity type names, and maps them to
 * Product objects. One method lists all products over a connection from Database. The prefix
 * search and the single-code lookup get their connections from the JNDI data source at
 * java:comp/env/jdbc/urs. Every method catches any exception, logs it and returns what it has
 * built so far: a possibly partial list, or null for the single lookup.
 */
package draritor.infinity.dao.admin.product;

import draritor.infinity.db.Database;
import draritor.infinity.model.Product;
import draritor.infinity.web.util.InfinityHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OracleProductDAO implements ProductDAO {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(OracleProductDAO.class);

	@Override
	public List<Product> getProducts() {
		List<Product> products = new ArrayList<Product>();
		try {
			try (Connection conn = Database.getConnection(InfinityHelper.getConfigurationString("db.urs"))) {
			Statement stmt = conn.createStatement();
			// The inner joins drop products whose type or maturity code has no matching row;
			// rownum, the first column, fills the row field.
			ResultSet rst = stmt.executeQuery("select rownum, p.prod_code, p.prod_name, p.prod_type_code, t.product_type_name, "
					+ "launch_date, "
					+ " p.maturity_type_code, m.maturity_type_name, p.maturity_date "
					+ " from products p join product_types t "
					+ " on p.prod_type_code = t.product_type_code "
					+ " join maturity_types m "
					+ " on p.maturity_type_code = m.maturity_type_code ");
			while (rst.next()) {
				Product product = new Product();
				product.setRow(String.valueOf(rst.getInt(1)));
				product.setCode(rst.getString(2));
				product.setName(rst.getString(3));
				product.setTypeCode(rst.getString(4));
				product.setType(rst.getString(5));
				// getDate returns a java.sql.Date, which is rewrapped as a plain java.util.Date. A
				// null date column makes getTime throw, so the catch below returns only the
				// products read before that row.
				product.setLaunchDate(new Date(rst.getDate(6).getTime()));
				product.setMaturityTypeCode(rst.getString(7));
				product.setMaturityType(rst.getString(8));
				product.setMaturityDate(new Date(rst.getDate(9).getTime()));
				products.add(product);
			}
			}
		} catch (Exception e) {
			// SQL and connection failures are logged, not rethrown, so callers see the same result
			// as a table with no products.
			logger.error(e.getMessage(), e);
		}
		return products;
	}

	@Override
	public List<Product> getProductsByNameByCode(String code, String name) {
		List<Product> products = new ArrayList<Product>();
		try {
			Context ctx = new InitialContext();
			// The data source is looked up again on each call through a fresh InitialContext.
			DataSource ds = (DataSource)ctx.lookup("java:comp/env/jdbc/urs");
			try (Connection conn = ds.getConnection()) {
			String sql = "select rownum, p.prod_code, p.prod_name, p.prod_type_code, t.product_type_name, "
					+ "launch_date, "
					+ " p.maturity_type_code, m.maturity_type_name, p.maturity_date "
					+ " from products p join product_types t "
					+ " on p.prod_type_code = t.product_type_code "
					+ " and p.prod_code LIKE ? "
					+ " and p.prod_name LIKE ? "
					+ " join maturity_types m "
					+ " on p.maturity_type_code = m.maturity_type_code ";
			PreparedStatement stmt = conn.prepareStatement(sql);
			// Both filters are prefix matches on trimmed input: code " AB" becomes "AB%", and an
			// empty string becomes "%", which matches any non-null value.
			stmt.setString(1, code.trim() + "%");
			stmt.setString(2, name.trim() + "%");
			ResultSet rst = stmt.executeQuery();			
			while (rst.next()) {
				// The counter walks columns 1 to 9 in select order, so a column added to the query
				// must keep this sequence aligned.
				int i = 1;
				Product product = new Product();
				product.setRow(String.valueOf(rst.getInt(i++)));
				product.setCode(rst.getString(i++));
				product.setName(rst.getString(i++));
				product.setTypeCode(rst.getString(i++));
				product.setType(rst.getString(i++));
				product.setLaunchDate(new Date(rst.getDate(i++).getTime()));
				product.setMaturityTypeCode(rst.getString(i++));
				product.setMaturityType(rst.getString(i++));
				product.setMaturityDate(new Date(rst.getDate(i++).getTime()));
				products.add(product);
			}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return products;
	}

	@Override
	public Product getProduct(String code) {
		Product product = null;
		try {
			Context ctx = new InitialContext();
			DataSource ds = (DataSource)ctx.lookup("java:comp/env/jdbc/urs");
			try (Connection conn = ds.getConnection()) {
			// This query has no rownum, so column 1 is prod_code and the row field stays unset.
			String sql = "select p.prod_code, p.prod_name, p.prod_type_code, t.product_type_name, "
					+ "launch_date, "
					+ " p.maturity_type_code, m.maturity_type_name, p.maturity_date "
					+ " from products p join product_types t "
					+ " on p.prod_type_code = t.product_type_code "
					+ " and p.prod_code = ? "
					+ " join maturity_types m "
					+ " on p.maturity_type_code = m.maturity_type_code ";
			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setString(1, code.trim());
			ResultSet rst = stmt.executeQuery();			
			// Only the first matching row is read; with no match the method returns null.
			if (rst.next()){
				int i = 1;
				product = new Product();
				product.setCode(rst.getString(i++));
				product.setName(rst.getString(i++));
				product.setTypeCode(rst.getString(i++));
				product.setType(rst.getString(i++));
				product.setLaunchDate(new Date(rst.getDate(i++).getTime()));
				product.setMaturityTypeCode(rst.getString(i++));
				product.setMaturityType(rst.getString(i++));
				product.setMaturityDate(new Date(rst.getDate(i++).getTime()));
			}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return product;
	}
}
