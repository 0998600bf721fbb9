package com.brandongogetap.stickyheaders.exposed;

/**
 * Stand-in for the sticky-headers library's marker interface (the library is not served here): marks adapter items
 * that are group headers.
 */
public interface StickyHeader {
}
