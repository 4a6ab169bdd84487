/*
 * When applied, sets one name/value attribute on a DOM element, replacing any value already under
 * that name.
 */
package com.amazon.identity.kcpsdk.common;

import org.w3c.dom.Element;

public final class XmlAttribute extends XmlContent
{
	private final String name;
	private final String mValue;

	public XmlAttribute(final String name, final String value)
	{
		super();
		this.name = name;
		this.mValue = value;
	}

	@Override
	final void applyTo(final Element element)
	{
		element.setAttribute(this.name, this.mValue);
	}
}
