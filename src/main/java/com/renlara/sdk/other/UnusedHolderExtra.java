/*
 * Declares an empty final class with no fields or methods.
 */
package com.renlara.sdk.other;

public final class UnusedHolderExtra {
}
