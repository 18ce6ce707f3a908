/*
 * Three-state flag for a file's migration result; the constants carry no fields, so code can tell
 * them apart only by identity, name or declaration order.
 */
package com.tormerel.weboffice.migration.util.constants;

/**
 * .synx/.umdb file can be flagged as migrated or not
 * <ul>
 * <li> NOK	      = file cannot be migrated,
 * <li> OK 	      = file has been migrated or does not need to be migrated
 * <li> UNCHECKED = file status has not been determined / has not been checked
 * </ul>
 */
public enum FileStatus
{
	OK, NOK, UNCHECKED
}
