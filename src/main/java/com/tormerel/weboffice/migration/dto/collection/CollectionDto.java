/*
 * Contract for iterable DTO containers that pair a typed data set with messages, a log entry and a
 * migration configuration. Mutators return the collection itself so calls can be chained, for
 * example add(a).add(b).addMessage(m).
 */
package com.tormerel.weboffice.migration.dto.collection;

import com.tormerel.weboffice.migration.dto.SerializableJson;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.message.MessageDto;

import java.util.Collection;

public interface CollectionDto<T extends SerializableJson> extends Iterable<T> {
    
    public CollectionDto<T> add(T dto);
    public CollectionDto<T> addAllData(CollectionDto<T> dtos);
    public CollectionDto<T> addAllData(Collection<T> dtos);
    public CollectionDto<T> addMessage(MessageDto dto);
    public CollectionDto<T> addAllMessages(Collection<MessageDto> dtos);
    /**
     * The implementations in this package return a read-only view here.
     */
    public Collection<T>    get();
    public Collection<MessageDto> getMessages();
    public boolean          containsMessages();
    public boolean          isEmpty();
    public boolean          isNotEmpty();
    public int              size();
    
    public void          setLogEntry(String logEntry);
    public void          setMigrationConfiguration(FileTypePropertyDto migrationConfiguration);
    public FileTypePropertyDto getMigrationConfiguration();
    
}
