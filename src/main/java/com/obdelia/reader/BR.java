/*
 * Integer ids for bindable data-binding properties, which DataBinderMapperImpl turns back into
 * names.
 */
package com.obdelia.reader;

public class BR
{
    public static final int _all = 0;
    public static final int author = 1;
    public static final int book = 2;
}
