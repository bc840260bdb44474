package com.amazon.tv.utils;

import com.amazon.identity.auth.device.api.MultipleAccountManager;

/**
 * Builds the account mappings that MultipleAccountManager looks accounts up by.
 */
public class AccountTypeMapper {
    public MultipleAccountManager.AccountMappingType createPrimaryMappingForProfile(int profileId) {
        return new MultipleAccountManager.PrimaryUserMappingType(profileId);
    }
}
