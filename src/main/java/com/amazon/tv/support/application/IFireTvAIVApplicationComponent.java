/*
 * Injection entry point: inject fills in the dependencies of an existing FireTvAIVApplication
 * instance.
 */
package com.amazon.tv.support.application;

public interface IFireTvAIVApplicationComponent {
    void inject(FireTvAIVApplication application);
}
