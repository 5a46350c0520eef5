/*
 * Spring bean for per-user state, session scoped behind a class-based proxy, so each HTTP session
 * gets its own instance while injecting code holds only the proxy. Ids start at -1 to mean unset,
 * and clear returns to that state.
 */
package at.gv.egiz.components.configuration.spring.model.impl;

import at.gv.egiz.components.configuration.spring.model.UserDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component("userDao")
@Scope(value="session", proxyMode=ScopedProxyMode.TARGET_CLASS)
public class UserDaoImpl implements UserDao, Serializable {

	private static final long serialVersionUID = -2845476588004847337L;
	private String serviceId;
	/**
	 * -1 marks no user set; clear restores this.
	 */
	private long uid = -1;
	private long gid = -1;
	/**
	 * Has no setter, so callers add group ids through the list that getGroupIds returns.
	 */
	private List<Long> gids = new ArrayList<Long>();

	public UserDaoImpl() {
		// Each instance, and so each session, gets a new random UUID string.
		this.serviceId = UUID.randomUUID().toString();
	}

	@Override
	public String getUserServiceId() {
		return serviceId;
	}

	@Override
	public long getUserId() {
		return uid;
	}

	@Override
	public List<Long> getGroupIds() {
		return gids;
	}

	@Override
	public void setUserId(long uid) {
		this.uid = uid;
	}

	@Override
	public long getPrimaryGroupId() {
		return gid;
	}

	@Override
	public void setPrimaryGroupId(long gid) {
		this.gid = gid;
	}

	/**
	 * Resets both ids to -1 and empties the group list but keeps serviceId, so the session keeps
	 * its id after clear.
	 */
	public void clear() {
		uid = -1;
		gid = -1;
		gids.clear();
	}
}
