/*
 * Holds a document's title, list of authors and version string as a mutable bean, and defines
 * equality, hashing and ordering over those three fields. equals delegates to compareTo, which
 * checks title, then authors, then version, and stops at the first difference. hashCode sums the
 * field hashes, so it reads the same three fields.
 */
package com.amazon.clouddrive.service.model;

import java.util.List;

public class DocumentProperties implements Comparable<DocumentProperties> {

	private String title;
	private List<String> authors;
	private String documentVersion;

	/**
	 * Returns the title of the document
	 * 
	 * @return	Title of the document
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns list of people who authored the document
	 * 
	 * @return	List of authors
	 */
	public List<String> getAuthors() {
		return authors;
	}

	public void setAuthors(List<String> authors) {
		this.authors = authors;
	}

	/**
	 * Returns version of the document
	 * 
	 * @return	Version of a document
	 */
	public String getDocumentVersion() {
		return documentVersion;
	}

	public void setDocumentVersion(String documentVersion) {
		this.documentVersion = documentVersion;
	}

	@Override
	public int hashCode() {
		// Starts at 1 and adds each field's hash, with 0 for a null field; with all three fields
		// null the result is 1.
		int hashCode = 1;
		hashCode += getTitle() == null ? 0 : getTitle().hashCode();
		hashCode += getAuthors() == null ? 0 : getAuthors().hashCode();
		hashCode += getDocumentVersion() == null ? 0 : getDocumentVersion()
				.hashCode();
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof DocumentProperties == false)
			return false;
		// Equality is exactly compareTo returning 0, so any change to compareTo also changes
		// equals.
		return compareTo((DocumentProperties) obj) == 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compareTo(DocumentProperties otherobj) {
		// A null argument returns -1 instead of throwing.
		if (otherobj == null)
			return -1;
		if (otherobj == this)
			return 0;
		int result;
		DocumentProperties other = otherobj;
		Comparable<Object> thisVal_, otherVal;
		Object thisVal, otherVal_;

		{
			thisVal = (Object) this.getTitle();
			otherVal_ = (Object) other.getTitle();
			// The reference check skips identical values, including both being null; past it, a
			// null field sorts before a non-null one.
			if (thisVal != otherVal_) {
				if (thisVal == null)
					return -1;
				if (otherVal_ == null)
					return 1;
				if (thisVal instanceof Comparable<?>) {
					thisVal_ = (Comparable<Object>) thisVal;
					otherVal = (Comparable<Object>) otherVal_;
					// Titles are Strings, so this is a lexicographic comparison by character.
					result = thisVal_.compareTo(otherVal);
					if (result != 0)
						return result;
				} else if (!thisVal.equals(otherVal_)) {
					result = (thisVal.hashCode() < otherVal_.hashCode() ? -1
							: (thisVal.hashCode() > otherVal_.hashCode() ? 1 : 0));
					if (result != 0)
						return result;
				}
			}
		}
		{
			thisVal = (Object) this.getAuthors();
			otherVal_ = (Object) other.getAuthors();
			if (thisVal != otherVal_) {
				if (thisVal == null)
					return -1;
				if (otherVal_ == null)
					return 1;
				// A list that does not implement Comparable falls through to equals and is then
				// ordered by hashCode; equal hash codes give 0, and the comparison moves on to the
				// version.
				if (thisVal instanceof Comparable<?>) {
					thisVal_ = (Comparable<Object>) thisVal;
					otherVal = (Comparable<Object>) otherVal_;
					result = thisVal_.compareTo(otherVal);
					if (result != 0)
						return result;
				} else if (!thisVal.equals(otherVal_)) {
					result = (thisVal.hashCode() < otherVal_.hashCode() ? -1
							: (thisVal.hashCode() > otherVal_.hashCode() ? 1
									: 0));
					if (result != 0)
						return result;
				}
			}
		}
		{
			thisVal = (Object) this.getDocumentVersion();
			otherVal_ = (Object) other.getDocumentVersion();
			if (thisVal != otherVal_) {
				if (thisVal == null)
					return -1;
				if (otherVal_ == null)
					return 1;
				if (thisVal instanceof Comparable<?>) {
					thisVal_ = (Comparable<Object>) thisVal;
					otherVal = (Comparable<Object>) otherVal_;
					// Versions compare as text, not as numbers: "1.10" against "1.9" differs at
					// the third character ('1' against '9') and gives -8, so "1.10" sorts first.
					result = thisVal_.compareTo(otherVal);
					if (result != 0)
						return result;
				} else if (!thisVal.equals(otherVal_)) {
					result = (thisVal.hashCode() < otherVal_.hashCode() ? -1
							: (thisVal.hashCode() > otherVal_.hashCode() ? 1
									: 0));
					if (result != 0)
						return result;
				}
			}
		}
		// Reached only when every field matched by the rules above.
		return 0;

	}

}
