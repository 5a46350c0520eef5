package at.gv.egiz.components.configuration.user.modul;

/**
 * Shared names for the ACL metadata key suffixes, the id sentinels and the Unix-style mode bit
 * layout. Each permission bit is at offset plus bit index, so owner read is bit 6+2=8 (0400) and
 * group write is bit 3+1=4 (0020).
 */
public interface ACLConstants {

	/**
	 * UID
	 */
	public static final String META_ACL_UID = "__UID";
	/**
	 * GID
	 */
	public static final String META_ACL_GID = "__GID";
	/** 
	 * UNIX style permissions
	 */
	public static final String META_ACL_MODE = "__MODE";
	
	/**
	 * Unset userID is -1 or 0xFFFFFFFF
	 */
	public static final long ACL_UNSET_USERID = -1;
	
	/**
	 * Unset groupID is -1 or 0xFFFFFFFF
	 */
	public static final long ACL_UNSET_GROUPID = -1;
	
	/**
	 * Root user id.
	 */
	public static final long ACL_ROOT_USERID = 0;

	/**
	 * Root group id.
	 */
	public static final long ACL_ROOT_GROUPID = 0;
	
	/**
	 * Default mode (0660)
	 */
	public static final int ACL_DEFAULT_MODE = 0660;
	
	/**
	 * The default mode as an octal string, "660". It is the fallback when a key stores no mode,
	 * and it is parsed back with radix 8.
	 */
	public static final String ACL_DEFAULT_MODE_STRING = Integer.toOctalString(ACL_DEFAULT_MODE);
	
	/**
	 * bit index for write permissions
	 */
	public static final int BIT_WRITE = 1;
	/**
	 * bit index for read permissions
	 */
	public static final int BIT_READ = 2;
	/**
	 * Bit index for execute permissions (not used in config modules yet)
	 */
	public static final int BIT_EXEC = 0;
	
	/**
	 * Bit offset for user permissions
	 */
	public static final int UID_OFFSET = 6;
	
	/**
	 * Bit offset for group permissions
	 */
	public static final int GID_OFFSET = 3;
	
	/**
	 * Bit offset for other permissions
	 */
	public static final int OTHER_OFFSET = 0;
		
	
}
