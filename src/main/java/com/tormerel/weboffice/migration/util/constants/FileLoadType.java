/*
 * Names where the file to migrate comes from, as two bare constants with no fields or behavior.
 */
package com.tormerel.weboffice.migration.util.constants;

/**
 * Migration editor can be started
 * <ul>
 * <li> either with a .synx/.umdb file provided on the server
 * <li> or with a .synx/.umdb upload
 * </ul>
 */
public enum FileLoadType
{

	UPLOAD,	SERVER
}
