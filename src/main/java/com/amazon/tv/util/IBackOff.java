/*
 * Gives the retry delay for an attempt count and sleeps for that delay.
 */
package com.amazon.tv.util;

public interface IBackOff {

    long getDelayMs(int backoffAttempts);

    void sleep(int backoffAttempts);
}
