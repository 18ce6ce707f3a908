/*
 * Shared base for typed DTO collections. It holds the parts common to all of them: a migration
 * configuration, a list of messages and a log entry. Subclasses supply the data store through
 * iterator, add, get and size. Emptiness checks and both addAllData methods are built on those
 * subclass methods, so they follow whatever null and duplicate handling the subclass's add
 * applies.
 */
package com.tormerel.weboffice.migration.dto.collection;

import com.google.gson.annotations.Expose;
import com.tormerel.weboffice.migration.dto.SerializableJson;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.message.MessageDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public abstract class AbstractCollectionDto<T extends SerializableJson> implements CollectionDto<T> {

    @Expose
    private FileTypePropertyDto         configuration;
    @Expose
    private Collection<MessageDto>      messages = new ArrayList<>();
    @Expose
    private String                      logEntry;


    @Override
    public boolean isEmpty() {
        // Emptiness comes from the subclass iterator, so only data items count, not messages.
        return ! iterator().hasNext();
    }

    @Override
    public boolean isNotEmpty() {
        return iterator().hasNext();
    }

    @Override
    public CollectionDto<T> addMessage(MessageDto dto) {
        CollectionUtils.addIgnoreNull(messages, dto);
        return this;
    }

    @Override
    public CollectionDto<T> addAllMessages(Collection<MessageDto> dtos) {
        // Unlike addMessage, a null collection here is rejected, though null entries inside it are
        // skipped.
        if ( dtos == null ) {
            throw new NullPointerException("dtos");
        }
        for ( MessageDto dto : dtos ) {
            CollectionUtils.addIgnoreNull(messages, dto);
        }
        return this;
    }

    @Override
    public Collection<MessageDto> getMessages() {
        // Read-only view backed by the live list, so messages added later show through it.
        return Collections.unmodifiableCollection(messages);
    }

    @Override
    public boolean containsMessages() {
        return CollectionUtils.isNotEmpty(messages);
    }

    @Override
    public CollectionDto<T> addAllData(CollectionDto<T> dtos) {
        if ( dtos == null ) {
            throw new NullPointerException("dtos == null");
        }
        // Each item goes through the subclass add, so nulls are dropped and, in set-backed
        // subclasses, duplicates collapse.
        for ( T dto : dtos ) {
            add(dto);
        }
        return this;
    }

    @Override
    public CollectionDto<T> addAllData(Collection<T> dtos) {
        if ( dtos == null ) {
            throw new NullPointerException("dtos == null");
        }
        for ( T dto : dtos ) {
            add(dto);
        }
        return this;
    }

    @Override
    public void setLogEntry(String logEntry) {
        this.logEntry = logEntry;
    }

    @Override
    public void setMigrationConfiguration(FileTypePropertyDto migrationConfiguration) {
        this.configuration = migrationConfiguration;
    }
    
    @Override
    public FileTypePropertyDto getMigrationConfiguration() {
        return configuration;
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("configuration", configuration);
        tsb.append("messages", messages);
        tsb.append("logEntry", logEntry);
        return tsb.toString();
    }

}
