package org.quatetix.derive.controller;

/**
 * Base class of the controllers.
 */
public class BaseController {
}
