/*
 * Pairs a component id with an optional version number as a value object whose equality and hash
 * both compare the two fields, with two nulls counting as equal.
 */
package com.amazon.identity.kcpsdk.common;

public final class ComponentVersion
{
	public final Integer version;
	public final String componentId;

	public ComponentVersion(Integer version, String componentId)
	{
		this.version = version;
		this.componentId = componentId;
	}

	@Override
	public final int hashCode()
	{
		// The id is mixed in first, then the version, using factor 31 and counting null as 0; for
		// example, both fields null gives (31+0)*31+0 = 961.
		int result = 31 + (this.componentId == null ? 0 : this.componentId.hashCode());
		return result * 31 + (this.version != null ? this.version.hashCode() : 0);
	}

	@Override
	public final boolean equals(Object other)
	{
		boolean isEqualTo = true;
		if (this == other)
			return isEqualTo;
		if ((other == null) || (!(other instanceof ComponentVersion)))
			return false;
		ComponentVersion otherVersion = (ComponentVersion) other;
		if (this.componentId == null)
		{
			if (otherVersion.componentId != null)
				return false;
		}
		else if (!this.componentId.equals(otherVersion.componentId))
			return false;
		// A null version matches only another null version.
		if (this.version == null)
		{
			if (otherVersion.version == null)
				return isEqualTo;
			else
				return false;
		}
		isEqualTo = this.version.equals(otherVersion.version);
		return isEqualTo;
	}

	@Override
	public final String toString()
	{
		// A null version prints as None.
		String str = "None";
		if (this.version != null)
			str = this.version.toString();
		return String.format("Version: %s, ComponentId: %s", new Object[] { str, this.componentId });
	}
}
