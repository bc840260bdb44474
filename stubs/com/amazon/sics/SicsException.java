/*
 * Stand-in for the device's image cache service (SICS): a failed cache operation.
 */
package com.amazon.sics;

public class SicsException extends Exception {
}
