/*
 * Makes one attempt to send a clickstream request through the controller's data collection
 * handler, and is used as the step of recordClickstream's retry loop. A response whose signature
 * isn't "success", ignoring case, becomes a ClickstreamValidationException, which the retry loop
 * retries; a success returns null.
 */
package com.amazon.tv.support.subscription;

import com.amazon.tv.support.common.exceptions.ClickstreamValidationException;
import com.amazon.tv.support.metrics.clickstream.model.ClickStreamRequest;
import com.amazon.tv.support.metrics.clickstream.model.ClickStreamResponse;

import java.util.concurrent.Callable;

final class RecordClickstreamCallable implements Callable {
    final OnDeviceSubscriptionController controller;
    final ClickStreamRequest request;

    RecordClickstreamCallable(final OnDeviceSubscriptionController controller, final ClickStreamRequest request) {
        this.controller = controller;
        this.request = request;
    }

    @Override
    public final Object call() throws Exception {
        final ClickStreamResponse response = controller.dataCollectionServiceHandler.recordMetrics(request);
        if (!"success".equalsIgnoreCase(response.signature)) {
            throw new ClickstreamValidationException("Unable to log clickstream data. DCS returned: " + response);
        }
        return null;
    }
}
