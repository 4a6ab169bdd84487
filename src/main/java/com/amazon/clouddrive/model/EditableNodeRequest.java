package com.amazon.clouddrive.model;

import java.util.List;
import java.util.Map;

/**
 * Plain request holder whose equality, hash and ordering all cover the same thirteen fields.
 * Changing the field set means updating hashCode and compareTo together.
 */
@SuppressWarnings({"all", "deprecation", "unchecked"})public class EditableNodeRequest implements CloudDriveRequest, IEditableNode {
	// These three fields are public, so they can be assigned directly as well as through their
	// setters.
	public String kind;
	public List<String> parents;
	public String name;
	private String description;
	private String id;
	private ContentProperties contentProperties;
	private Map<String,Map<String,String>> properties;
	private List<String> labels;
	private String status;
	private CollectionProperties collectionProperties;
	private Map<String,List<String>> parentMap;
	private Settings settings;
	private List<String> transforms;

	public final String getName( )
	{
		return name;
	}

	public final void setName( final String name )
	{
		this.name = name;
	}

	public final String getDescription( )
	{
		return description;
	}

	public final void setDescription( final String description )
	{
		this.description = description;
	}

	public final List<String> getParents( )
	{
		return parents;
	}

	// The caller's list is kept as given, not copied. Later changes to it alter this request and
	// its hashCode.
	public final void setParents( final List<String> parents )
	{
		this.parents = parents;
	}

	public final String getId( )
	{
		return id;
	}

	public final void setId( final String id )
	{
		this.id = id;
	}

	public final ContentProperties getContentProperties( )
	{
		return contentProperties;
	}

	public final void setContentProperties( final ContentProperties contentProperties )
	{
		this.contentProperties = contentProperties;
	}

	public final Map<String,Map<String,String>> getProperties( )
	{
		return properties;
	}

	public final void setProperties( final Map<String,Map<String,String>> properties )
	{
		this.properties = properties;
	}

	public final String getKind( )
	{
		return kind;
	}

	public final void setKind( final String kind )
	{
		this.kind = kind;
	}

	public final List<String> getLabels( )
	{
		return labels;
	}

	public final void setLabels( final List<String> labels )
	{
		this.labels = labels;
	}

	public final String getStatus( )
	{
		return status;
	}

	public final void setStatus( final String status )
	{
		this.status = status;
	}

	public final CollectionProperties getCollectionProperties( )
	{
		return collectionProperties;
	}

	public final void setCollectionProperties( final CollectionProperties collectionProperties )
	{
		this.collectionProperties = collectionProperties;
	}

	public final Map<String,List<String>> getParentMap( )
	{
		return parentMap;
	}

	public final void setParentMap( final Map<String,List<String>> parentMap )
	{
		this.parentMap = parentMap;
	}

	public final Settings getSettings( )
	{
		return settings;
	}

	public final void setSettings( final Settings settings )
	{
		this.settings = settings;
	}

	public final List<String> getTransforms( )
	{
		return transforms;
	}

	public final void setTransforms( final List<String> transforms )
	{
		this.transforms = transforms;
	}

	// Sums each field's hash, so field order does not affect the result. Overflow wraps silently
	// in int arithmetic.
	public int hashCode( )
	{
		int ret = 0;

		ret += name == null ? 0 : name.hashCode();
		// Runs after the name term whether or not name is null. A request with every field null
		// hashes to 1, and one with only name "a" hashes to 97 + 1 = 98.
		++ret;

		ret += description == null ? 0 : description.hashCode();

		ret += parents == null ? 0 : parents.hashCode();

		ret += id == null ? 0 : id.hashCode();

		ret += contentProperties == null ? 0 : contentProperties.hashCode();

		ret += properties == null ? 0 : properties.hashCode();

		ret += kind == null ? 0 : kind.hashCode();

		ret += labels == null ? 0 : labels.hashCode();

		ret += status == null ? 0 : status.hashCode();

		ret += collectionProperties == null ? 0 : collectionProperties.hashCode();

		ret += parentMap == null ? 0 : parentMap.hashCode();

		ret += settings == null ? 0 : settings.hashCode();

		ret += transforms == null ? 0 : transforms.hashCode();

		return ret;
	}

	// Equality is defined as compareTo returning 0. Any change to the comparison rules also
	// changes equals.
	public boolean equals( final Object obj )
	{
		boolean ret = true;

		if(obj != this)
		{
			if( obj instanceof EditableNodeRequest )
			{
				// The instanceof check above guarantees that compareTo never takes its
				// non-EditableNodeRequest branch from here.
				ret = ( this.compareTo( ( EditableNodeRequest ) obj ) == 0 );
			}
			else
			{
				ret = false;
			}
		}

		return ret;
	}

	// Compares field by field in a fixed order and returns at the first difference. The order is
	// name, description, parents, id, contentProperties, properties, kind, labels, status,
	// collectionProperties, parentMap, settings, transforms. Reordering the blocks changes how
	// requests sort.
	public final int compareTo( final CloudDriveRequest obj )
	{
		final EditableNodeRequest that;
		Object thisfield;
		Object thatfield;
		int ret;
		int thishashcode;
		int thathashcode;

		ret = 0;

		// A null argument sorts after this request.
		if(obj == null)
		{
			ret = -1;
		}
		else if(obj == this)
		{
			ret = 0;
		}
		else if(!(obj instanceof EditableNodeRequest))
		{
			// Any other CloudDriveRequest type sorts before this one, whatever its field values.
			ret = 1;
		}
		else
		{
			that = (EditableNodeRequest)obj;

			thisfield = name;
			thatfield = that.name;

			// The same reference, or both fields null, counts as equal and moves on to the next
			// field.
			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				// A null field sorts before a non-null one, so requests missing an earlier field
				// come first.
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				// String fields take this branch. List and Map fields fall through to the equals
				// and hashCode path below, since the standard collection interfaces are not
				// Comparable.
				if( thisfield instanceof Comparable )
				{
					// The raw cast relies on both fields having the same declared type, which
					// holds because each block reads one field from both objects.
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					// Only runs when equals reports a difference. The two hash codes then decide
					// the sign; in the list and map fields equal hashes fall back to the values.
					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
				}
			}

			thisfield = description;
			thatfield = that.description;

			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				if( thisfield instanceof Comparable )
				{
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
				}
			}

			thisfield = parents;
			thatfield = that.parents;

			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				if( thisfield instanceof Comparable )
				{
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
					else
					{
						return compareStringLists( (List<String>)thisfield, (List<String>)thatfield );
					}
				}
			}

			thisfield = id;
			thatfield = that.id;

			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				if( thisfield instanceof Comparable )
				{
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
				}
			}

			thisfield = contentProperties;
			thatfield = that.contentProperties;

			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				if( thisfield instanceof Comparable )
				{
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
				}
			}

			thisfield = properties;
			thatfield = that.properties;

			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				if( thisfield instanceof Comparable )
				{
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
					else
					{
						return String.valueOf( thisfield ).compareTo( String.valueOf( thatfield ) );
					}
				}
			}

			thisfield = kind;
			thatfield = that.kind;

			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				if( thisfield instanceof Comparable )
				{
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
				}
			}

			thisfield = labels;
			thatfield = that.labels;

			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				if( thisfield instanceof Comparable )
				{
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
					else
					{
						return compareStringLists( (List<String>)thisfield, (List<String>)thatfield );
					}
				}
			}

			thisfield = status;
			thatfield = that.status;

			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				if( thisfield instanceof Comparable )
				{
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
				}
			}

			thisfield = collectionProperties;
			thatfield = that.collectionProperties;

			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				if( thisfield instanceof Comparable )
				{
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
					else
					{
						return String.valueOf( thisfield ).compareTo( String.valueOf( thatfield ) );
					}
				}
			}

			thisfield = parentMap;
			thatfield = that.parentMap;

			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				if( thisfield instanceof Comparable )
				{
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
					else
					{
						return String.valueOf( thisfield ).compareTo( String.valueOf( thatfield ) );
					}
				}
			}

			thisfield = settings;
			thatfield = that.settings;

			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				if( thisfield instanceof Comparable )
				{
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
				}
			}

			thisfield = transforms;
			thatfield = that.transforms;

			if(thisfield != thatfield) // intentionally a ! = instead of a ! .equals
			{
				if(thisfield == null) 
					return -1;

				if(thatfield == null) 
					return 1;

				if( thisfield instanceof Comparable )
				{
					ret = ((Comparable)thisfield).compareTo( thatfield );
					if( ret != 0 )
					{
						return ret;
					}
				}
				else if( !thisfield.equals( thatfield )) // use equals to determine inequality since Comparable is missing
				{
					// use hashcode to sort when Comparable is missing
					thishashcode = thisfield.hashCode();
					thathashcode = thatfield.hashCode();

					if( thishashcode < thathashcode )
					{
						return -1;
					}
					else if( thishashcode > thathashcode )
					{
						return 1;
					}
					else
					{
						return compareStringLists( (List<String>)thisfield, (List<String>)thatfield );
					}
				}
			}

		}

		// Reached only when every field matched, or when obj was this instance, so the result is
		// 0. The null and foreign-type branches above also leave their -1 or 1 here.
		return ret;
	}

	private static int compareStringLists( final List<String> a, final List<String> b )
	{
		final int n = Math.min( a.size(), b.size() );
		for( int i = 0; i < n; i++ )
		{
			final String x = a.get( i );
			final String y = b.get( i );
			if( x != y )
			{
				if( x == null )
					return -1;
				if( y == null )
					return 1;
				final int c = x.compareTo( y );
				if( c != 0 )
					return c;
			}
		}
		return a.size() - b.size();
	}
}
