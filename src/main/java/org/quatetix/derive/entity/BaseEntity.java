package org.quatetix.derive.entity;

/**
 * Base class of the JSON entities.
 */
public class BaseEntity {
}
