/*
 * A factory that returns a new, empty document backed by the adapter implementation.
 */
package com.go.core.utils.xml;

import com.go.core.utils.xml.adapter.DocumentAdapter;

public class DocumentCreator {

	public static Document createDocument() {

		return new DocumentAdapter();

	}

}
