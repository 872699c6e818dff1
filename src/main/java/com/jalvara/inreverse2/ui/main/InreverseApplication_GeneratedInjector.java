/*
 * Entry point installed in the singleton component. SingletonC implements it, so the root
 * component can inject the InreverseApplication passed to injectInreverseApplication.
 */
package com.jalvara.inreverse2.ui.main;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = InreverseApplication.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface InreverseApplication_GeneratedInjector {
  void injectInreverseApplication(InreverseApplication inreverseApplication);
}
