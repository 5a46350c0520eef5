package at.gv.egiz.components.configuration.user.modul;

import java.util.ArrayList;
import java.util.List;

/**
 * Login state is held per thread in ThreadLocals, so a thread sees only what was set on that
 * thread. Values stay on a pooled thread until clear() is called.
 */
public class ACLContext implements ACLConstants {

    /* The user id currently logged in. A user context and more importantly an association between
     * this user context and internal threads needs to be provided by a valid webapp.
     */
	private static final ThreadLocal<Long> userId =
			new ThreadLocal<Long>() {
			       // A thread that never set a user reads -1, which is not the root id 0.
			       @Override protected Long initialValue() {
			           return ACL_UNSET_USERID;
			       }
			 };
			        
	/* The group ids of the user currently logged in. A user context and more importantly an association between
     * this user context and internal threads needs to be provided by a valid webapp.
     */
	private static final ThreadLocal<List<Long>> groupId =
			new ThreadLocal<List<Long>>() {
			       @Override protected List<Long> initialValue() {
			           // Each thread gets its own mutable list seeded with -1. A fresh thread
			           // therefore counts as a member of group -1 in hasGroupId.
			           List<Long> groupList = new ArrayList<Long>();
			           // implicit no group added
			           groupList.add(ACL_UNSET_GROUPID);
			           return groupList;
			       }
			 };

    /**
     * Retrieves the user ID of the currently logged in user.
     * @return the userId undef if no user is logged in.
     */
	public final static long getUserId() {
		return userId.get();
	}
	
    /**
     * Sets the user ID of the currently logged in user.
     * @param userId the new userId.
     */
	public final static void setUserId(long userId) {
		ACLContext.userId.set(userId);
	}
	
    /**
     * Retrieves all group IDs the user currently logged in is a member of.
     * @return the list of group ids of the current thread.
     */
	public final static List<Long> getGroupId() {
		// This returns the live per-thread list, not a copy. Changes made through it affect later
		// hasGroupId checks.
		return groupId.get();
	}
	
    /**
     * checks if a user is member of a certain group.
     * @param groupId the group id to be checked.
     * @return true if the groupId is set.
     */
	public final static boolean hasGroupId(long groupId) {
		return ACLContext.groupId.get().contains(groupId);
	}
	
    /**
     * Adds the group ID as group, the user currently logged in is a member of.
     * @param groupId the new groupId to add.
     */
	public final static void addGroupId(long groupId) {
		// Duplicates are not filtered out. contains() still answers correctly.
		ACLContext.groupId.get().add(groupId);
	}
	
    /**
     * Adds the group IDs as group, the user currently logged in is a member of.
     * @param groupId the new groupIds to add.
     */
	public final static void addAllGroupId(List<Long> groupId) {
		ACLContext.groupId.get().addAll(groupId);
	}
	

	/**
	 * Clears the ACLContext, implicitly also a logout for the user.
	 */
	public final static void clear() {
		// This empties the list completely, so the -1 entry a fresh thread starts with is gone as
		// well. The list object stays bound to the thread.
		groupId.get().clear();
		setUserId(ACL_UNSET_USERID);
	}
	
	
}
