/*
 * Describes a whole document as a nameless element with no namespace, whose children are the
 * allowed root elements.
 */
package com.cybenor.blocks.xhclient.parsing;

public class DocumentDescription extends ElementDescription {

	public DocumentDescription(ElementDescription root) {
		super(null, null, new ElementDescription[] { root });
	}

	public DocumentDescription(ElementDescription roots[]) {
		super(null, null, roots);
	}

}
