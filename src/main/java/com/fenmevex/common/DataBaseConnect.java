package com.fenmevex.common;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 数据库连接类(获得connection;执行sql语句；关闭)
 */
public class DataBaseConnect {
	/**
	 * Filled once by the static block; if reading the config fails, the error is only printed and
	 * these stay null.
	 */
	private static String className;
	private static String dataUrl;
	private static String userName;
	private static String passWord;

	static {
		try {
			className = DataBaseConfigFile.read("className");
			dataUrl = DataBaseConfigFile.read("dataUrl");
			userName = DataBaseConfigFile.read("userName");
			passWord = DataBaseConfigFile.read("passWord");
			Class.forName(className);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One connection shared by all callers, opened lazily and kept until disConnect.
	 */
	private static Connection connection = null;

	/**
	 * Returns null when opening fails; the next call tries again because the field is still null.
	 */
	public static Connection getConnection() {
		if (null == connection) {
			try {
				connection = DriverManager.getConnection(dataUrl, userName, passWord);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return connection;
	}

	private static Statement stmtStatement = null;
	private static ResultSet resultSet = null;

	/**
	 * Each row holds the values of colNames in that order, read by column label. On SQLException
	 * the rows read so far are returned, and none without a connection, so an empty list can mean
	 * failure. The statement and result set are closed here, the connection is not.
	 */
	public static List<Vector<String>> executeQuery(String sqlStr, List<String> colNames) {
		List<Vector<String>> dataList = new ArrayList<Vector<String>>();
		try {
			Connection conn = DataBaseConnect.getConnection();
			// getConnection has printed why there is no connection; no rows then.
			if (null == conn) {
				return dataList;
			}
			stmtStatement = conn.createStatement();
			resultSet = stmtStatement.executeQuery(sqlStr);
			while (resultSet.next()) {
				Vector<String> recode = new Vector<String>();
				for (String colName : colNames) {
					String colData = resultSet.getString(colName);
					recode.add(colData);
				}
				dataList.add(recode);
			}
			return dataList;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != resultSet) {
				try {
					resultSet.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (null != stmtStatement) {
				try {
					stmtStatement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return dataList;
	}

	/**
	 * Same as the List version, for an array of column names; params are bound to the ? marks of
	 * sqlStr in order.
	 */
	public static List<Vector<String>> executeQuery(String sqlStr, String[] colNames, String... params) {
		List<Vector<String>> dataList = new ArrayList<Vector<String>>();
		try {
			Connection conn = DataBaseConnect.getConnection();
			// getConnection has printed why there is no connection; no rows then.
			if (null == conn) {
				return dataList;
			}
			PreparedStatement statement = conn.prepareStatement(sqlStr);
			for (int i = 0; i < params.length; i++) {
				statement.setString(i + 1, params[i]);
			}
			stmtStatement = statement;
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				Vector<String> recode = new Vector<String>();
				for (String colName : colNames) {
					String colData = resultSet.getString(colName);
					recode.add(colData);
				}
				dataList.add(recode);
			}
			return dataList;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != resultSet) {
				try {
					resultSet.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (null != stmtStatement) {
				try {
					stmtStatement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return dataList;
	}

	/**
	 * Clearing the field makes the next getConnection open a new connection.
	 */
	public static void disConnect() {
		try {
			if (null != connection) {
				connection.close();
				connection = null;
			}
		} catch (SQLException e) {
			System.out.println("关闭Connection失败!!!");
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		String[] colNames = { "id", "table_id", "table_name", "table_cn_name", "describe", "isdownload" };
		String sqlStr = "select t.id, t.table_id, t.table_name, t.table_cn_name, t.describe, t.isdownload from s_tableinfo t order by t.table_id";
		List<Vector<String>> dataList = executeQuery(sqlStr, colNames);
		for (Vector<String> recode : dataList) {
			System.out.println(recode);
		}
	}
}
