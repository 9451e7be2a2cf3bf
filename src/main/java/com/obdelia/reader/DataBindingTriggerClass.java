/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.obdelia.reader;

public class DataBindingTriggerClass {

}
