/*
 * Declares a Dagger module with no bindings, so including it adds nothing.
 */
package com.amazon.tv.support.application;

@dagger.Module
public abstract class FireTvAIVApplicationAbstractModule {
}
