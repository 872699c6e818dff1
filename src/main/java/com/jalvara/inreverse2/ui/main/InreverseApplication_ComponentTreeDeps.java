/*
 * Empty final class with no fields or methods, so it holds no state.
 */
package com.jalvara.inreverse2.ui.main;

public final class InreverseApplication_ComponentTreeDeps {
}
