package com.amazon.tv.support.subscription;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Abstract Activity class for OnDeviceSubscription Activities.
 */
public abstract class OnDeviceSubscriptionActivity extends AppCompatActivity {
}
