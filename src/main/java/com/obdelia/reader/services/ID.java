/*
 * An empty public class with no fields, methods or constructors declared.
 */
package com.obdelia.reader.services;

public class ID {

}
