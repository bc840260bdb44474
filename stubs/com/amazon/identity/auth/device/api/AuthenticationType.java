/*
 * Stand-in for the account service's authentication kinds.
 */
package com.amazon.identity.auth.device.api;

public enum AuthenticationType {
    OAuth
}
