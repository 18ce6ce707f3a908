/*
 * Keeps an insertion-ordered set of REST service DTOs, filled through add and read through get,
 * iterator and size. add ignores nulls and duplicates that are equal to a held item, while get and
 * iterator expose a read-only view over the same live set. Unlike the mapping collection, the set
 * field has no Expose annotation, so Gson set to require that annotation leaves the services out.
 */
package com.tormerel.weboffice.migration.dto.collection;

import com.tormerel.weboffice.migration.dto.mapping.UrlRestServiceDto;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * The Class UrlRestServiceDtoCollection.
 */
public class UrlRestServiceDtoCollection extends AbstractCollectionDto<UrlRestServiceDto> {

	/** The services. */
	private Collection<UrlRestServiceDto> services = new LinkedHashSet<>();

	/**
	 * Iterator.
	 *
	 * @return the iterator
	 */
	@Override
	public Iterator<UrlRestServiceDto> iterator() {
		// The iterator is taken from the read-only view, so its remove throws rather than altering
		// the set.
		return get().iterator();
	}

	/**
	 * Adds the dto, unless it is null.
	 *
	 * @param dto the dto
	 * @return the collection dto
	 */
	@Override
	public CollectionDto<UrlRestServiceDto> add(UrlRestServiceDto dto) {
		// Nulls are dropped and equal items are kept once; returns this so calls can be chained.
		CollectionUtils.addIgnoreNull(services, dto);
		return UrlRestServiceDtoCollection.this;
	}

	/**
	 * Gets an unmodifiable view of the services.
	 *
	 * @return the collection
	 */
	@Override
	public Collection<UrlRestServiceDto> get() {
		return Collections.unmodifiableCollection(services);
	}

	/**
	 * Size.
	 *
	 * @return the int
	 */
	@Override
	public int size() {
		return services.size();
	}

	/**
	 * To string.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		// Lists the services on separate lines, followed by the parent's toString output.
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("services", services);
		tsb.appendSuper(super.toString());
		return tsb.toString();
	}
}
