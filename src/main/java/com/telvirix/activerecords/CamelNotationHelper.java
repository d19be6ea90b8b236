package com.telvirix.activerecords;

import java.util.Locale;

/**
 * Turns Java names into the SQL names the ORM uses for tables and columns.
 */
public class CamelNotationHelper {

	/**
	 * An underscore goes before each capital that follows a small letter or digit, then all is
	 * lower case: "FltScoreCardDbId" gives "flt_score_card_db_id", "Chapter_No" gives "chapter_no".
	 */
	public static String toSQLName(String javaName) {
		return javaName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
	}
}
