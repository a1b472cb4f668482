/*
 * Declares no fields or methods, so it carries no data or behavior.
 */
package com.renlara.sdk.other;

public class EmptyStub {
}
