/*
 * Declares an empty public class that has no fields or methods.
 */
package com.rensatec.buzz.modules.location;

public class SupportMapFragmentAdapter
{
}
