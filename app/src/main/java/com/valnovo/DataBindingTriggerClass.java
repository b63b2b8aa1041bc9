/*
 * Declares a public class with an empty body and no members of its own.
 */
package com.valnovo;

public class DataBindingTriggerClass {
}
