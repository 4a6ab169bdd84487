/*
 * Holds the short string codes for filter comparison operators as constants and returns them as
 * one array from values(); the class is never instantiated.
 */
package com.amazon.clouddrive.service.model;

public class FilterOperator
{

	private FilterOperator()
	{
		// Throws even if the constructor is reached through reflection.
		throw new UnsupportedOperationException();
	}

	public static final String LESS_THAN = "LT";
	public static final String LESS_THAN_OR_EQUAL = "LE";
	public static final String EQUAL_TO = "EQ";
	public static final String GREATER_THAN = "GT";
	public static final String GREATER_THAN_OR_EQUAL = "GE";
	public static final String BETWEEN = "BTW";
	public static final String STARTS_WITH = "SW";

	private static final String[] values = { LESS_THAN, LESS_THAN_OR_EQUAL, EQUAL_TO,
			GREATER_THAN, GREATER_THAN_OR_EQUAL, BETWEEN, STARTS_WITH};

	public static String[] values()
	{
		// Returns the same array object on every call.
		return values;
	}

}
