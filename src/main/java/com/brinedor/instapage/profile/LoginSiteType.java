/*
 * String constants naming the login types; each value equals its own name.
 */
package com.brinedor.instapage.profile;

public class LoginSiteType {
	
	public static final String LOGINTYPE_MAIN = "LOGINTYPE_MAIN";
	public static final String LOGINTYPE_SHARE = "LOGINTYPE_SHARE";
	public static final String LOGINTYPE_MUSIC = "LOGINTYPE_MUSIC";
	public static final String LOGINTYPE_LIKE = "LOGINTYPE_LIKE";

	

}
