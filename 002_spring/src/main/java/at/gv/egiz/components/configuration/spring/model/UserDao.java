/*
 * Holds the state of one user: a service id, a user id, group ids and a primary group.
 */
package at.gv.egiz.components.configuration.spring.model;

import java.util.List;

public interface UserDao {

	String getUserServiceId();

	void setUserId(long uid);

	long getUserId();

	List<Long> getGroupIds();

	long getPrimaryGroupId();

	void setPrimaryGroupId(long gid);

	void clear();

}
