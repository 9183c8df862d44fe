/*
 * Declares an empty public class with no fields or methods.
 */
package com.talrizo.core.app;

public class Placeholder {
}
