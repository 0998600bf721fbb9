package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

/**
 * Stand-in for the sticky-headers library's handler interface (the library is not served here):
 * gives the layout manager the adapter's items, among which header items implement {@link StickyHeader}.
 */
public interface StickyHeaderHandler {

    List<?> getAdapterData();
}
