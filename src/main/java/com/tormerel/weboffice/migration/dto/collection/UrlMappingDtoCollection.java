/*
 * Holds an insertion-ordered set of URL mapping DTOs, tagged with an optional URL type, and
 * exposes it through add, get, iterator and size. Items enter only through add, which drops nulls.
 * Because the backing store is a LinkedHashSet, add also drops items equal to one already held.
 * get and iterator hand out a read-only view of that same live set, so callers see later additions
 * but cannot change the set. Both fields carry Expose, so a Gson instance set to honour that
 * annotation writes the type and the mappings.
 */
package com.tormerel.weboffice.migration.dto.collection;

import com.google.gson.annotations.Expose;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * The Class UrlMappingDtoCollection.
 */
public class UrlMappingDtoCollection extends AbstractCollectionDto<UrlMappingDto> {

	/** The url type. */
	@Expose
	private UrlType urlType;

	/** The mappings. */
	@Expose
	private Collection<UrlMappingDto> mappings = new LinkedHashSet<>();

	/**
	 * Creates a new url mapping dto collection without url type.
	 *
	 * @return the collection dto
	 */
	public static CollectionDto<UrlMappingDto> newInstance() {
		// The private no-argument constructor leaves urlType null; this factory is the only way
		// for outside code to get such an instance, and it returns it typed as the interface.
		return new UrlMappingDtoCollection();
	}

	/**
	 * Instantiates a new url mapping dto collection.
	 */
	private UrlMappingDtoCollection() {
	}

	/**
	 * Instantiates a new url mapping dto collection.
	 *
	 * @param urlType the url type
	 */
	public UrlMappingDtoCollection(UrlType urlType) {
		// No check is made, so urlType may be null here as well.
		this.urlType = urlType;
	}

	/**
	 * Gets the url type.
	 *
	 * @return the url type
	 */
	public UrlType getUrlType() {
		return urlType;
	}

	/**
	 * Iterator.
	 *
	 * @return the iterator
	 */
	@Override
	public Iterator<UrlMappingDto> iterator() {
		// The iterator comes from the unmodifiable view, so calling remove on it throws
		// UnsupportedOperationException instead of changing the set.
		return get().iterator();
	}

	/**
	 * Adds the dto, unless it is null.
	 *
	 * @param dto the dto
	 * @return the collection dto
	 */
	@Override
	public CollectionDto<UrlMappingDto> add(UrlMappingDto dto) {
		// Null is skipped; an item equal to one already held is ignored by the set, and the
		// earlier item keeps its position.
		CollectionUtils.addIgnoreNull(mappings, dto);
		// Returns this same instance so calls can be chained, as in add(a).add(b).
		return UrlMappingDtoCollection.this;
	}

	/**
	 * Gets an unmodifiable view of the mappings.
	 *
	 * @return the collection
	 */
	@Override
	public Collection<UrlMappingDto> get() {
		return Collections.unmodifiableCollection(mappings);
	}

	/**
	 * Size.
	 *
	 * @return the int
	 */
	@Override
	public int size() {
		return mappings.size();
	}

	/**
	 * To string.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		// Prints each field on its own line and then appends the parent's toString output.
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("urlType", urlType);
		tsb.append("mappings", mappings);
		tsb.appendSuper(super.toString());
		return tsb.toString();
	}
}
