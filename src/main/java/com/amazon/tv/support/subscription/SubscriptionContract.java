/*
 * Empty final class with no members, state or behavior.
 */
package com.amazon.tv.support.subscription;

public final class SubscriptionContract {
}
