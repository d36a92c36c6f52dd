/*
 * Checks whether this tablet's id is in a comma-separated list read from one database row, and
 * returns OK, NOOK or ERROR. NOOK covers both "not listed" and "could not connect or no row",
 * while any exception gives ERROR.
 */
package com.galdazo.flyingfeet.etc;

import java.sql.ResultSet;

public class Llicencies {

	public final static int OK = 0;
	public final static int NOOK = 1;
	public final static int ERROR = 2;

	public static int test() {
		int resultat = NOOK;
		MySQLAccess mySQLDirect = new MySQLAccess();
		try {
			String query = "SELECT LLICENCIES AS IDS FROM LLICENCIES.LLICENCIES WHERE CODI='D'";
			if (mySQLDirect.connect()) {
				ResultSet rs = mySQLDirect.query(query);
				if (rs != null) {
					if (rs.next()) {
						String[] ids = new String(MySQLAccess.getBytes(rs, "IDS")).split(",");
						for (String id : ids) {
							Integer tid;
							try {
								// Non-numeric entries become 0; for example, the list "3,x,7" with
								// tablet id 7 parses to 3, 0, 7 and stops at 7 with OK.
								tid = Integer.valueOf(id);
							} catch (Exception e) {
								tid = 0;
							}
							if (Params.getInstance().getIdTablet().equals(tid)) {
								resultat = OK;
								break;
							}
						}
					}
					rs.close();
				}
				mySQLDirect.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultat = ERROR;
		}
		return resultat;
	}

}
