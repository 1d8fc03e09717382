package com.brinedor.instapage.profile;

/**
 * A user's gender, as BTUser keeps it.
 */
public enum BTGender {
    BTGenderUnknown,
    BTGenderMale,
    BTGenderFemale
}
