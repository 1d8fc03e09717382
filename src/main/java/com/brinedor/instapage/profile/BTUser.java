/*
 * Serializable holder for one user's profile and login data, whose public fields are read and
 * written directly.
 */
package com.brinedor.instapage.profile;

import java.io.Serializable;
import java.util.Date;

public class BTUser implements Serializable {
	
	/**
	 * A fixed version id keeps older serialized objects readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -8764736628574133780L;

	public String userId;
	public String userName;
	public String userPhoneNumber;
	public String userEmail;
	public String userIntroduction;
	public String userNote;
	public String userWebsite;
	/**
	 * Starts as an empty string, not null.
	 */
	public String userLoginType = "";
	public String userIcon;
	public String userAccesstoken;
	public Date userAccesstokenExpireDate;
	public BTGender userGender;
	public Date userBirthday;
	

		public String userfrom;
		public String userAge;
	
}
