package com.amazon.avod.sdk;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Indicates the Amazon Instant Video application was not connected when an
 * operation was attempted on one of the services.
 */
@SuppressFBWarnings(value = "NM_CLASS_NOT_EXCEPTION",
                    justification = "cannot change name, already used in other libraries")
public final class AppNotConnectedException extends Throwable {

}
