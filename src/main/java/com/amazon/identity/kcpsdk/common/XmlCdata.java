/*
 * When applied, appends its text as a new CDATA child, created through the element's own owner
 * document.
 */
package com.amazon.identity.kcpsdk.common;

import org.w3c.dom.Element;

public final class XmlCdata extends XmlContent
{
	private final String cdata;

	public XmlCdata(final String cdata)
	{
		super();
		this.cdata = cdata;
	}

	@Override
	final void applyTo(final Element element)
	{
		element.appendChild(element.getOwnerDocument().createCDATASection(this.cdata));
	}
}
