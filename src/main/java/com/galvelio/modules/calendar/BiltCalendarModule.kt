/*
 * Defines a private local date-time pattern with seconds but no time zone.
 */
package com.galvelio.modules.calendar

private val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
