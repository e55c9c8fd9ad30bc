/*
 * Stands in for the maker's framework class com.draritor.support.MyBatisBaseDao: base of DAOs that
 * are Spring beans given a MyBatis SqlSessionFactory. getSqlSession() hands back a thread-safe
 * SqlSessionManager over that factory, so each statement runs in its own auto-committed session.
 */
package com.draritor.support;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionManager;

public abstract class MyBatisBaseDao {

	private SqlSession sqlSession;

	public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
		this.sqlSession = SqlSessionManager.newInstance(sqlSessionFactory);
	}

	public SqlSession getSqlSession() {
		if (sqlSession == null) {
			throw new IllegalStateException(getClass().getName() + " has no sqlSessionFactory set");
		}
		return sqlSession;
	}
}
