/*
 * Declares the expected shape of an XML element: its namespace, its local name, and the child
 * descriptions it may contain, indexed for lookup while parsing. Children are keyed by
 * Element.getQualifiedName of namespace and name, the same function getElementDescription uses, so
 * registration and lookup stay consistent. Optional aliases map a namespace to a short alias.
 */
package com.cybenor.blocks.xhclient.parsing;

import java.util.Hashtable;

public class ElementDescription {

	protected String namespace;
	protected String name;
	/**
	 * Maps namespace to alias, not alias to namespace, and is created only when the first pair is
	 * registered.
	 */
	private Hashtable namespaceAliases;
	protected Hashtable<String, ElementDescription> children;

	public ElementDescription(String name) {
		this(null, name, null);
	}

	public ElementDescription(String name, ElementDescription... children) {
		this(null, name, children);
	}

	public ElementDescription(String namespace, String name) {
		this(namespace, name, null);
	}

	public ElementDescription(String namespace, String name, ElementDescription[] children) {
		this(null, namespace, name, children);
	}

	public ElementDescription(String namespaceAlias, String namespace, String name,
			ElementDescription[] children) {
		super();
		this.namespace = namespace;
		this.name = name;
		registerNamespaceAlias(namespaceAlias, namespace);
		// A null child array leaves children null, so every lookup then returns null.
		this.children = null;
		if (children != null) {
			this.children = new Hashtable<String, ElementDescription>();
			int n = children.length;
			for (int i = 0; i < n; i++) {
				ElementDescription child = children[i];
				// Null entries are skipped, and two children with the same qualified name keep
				// only the later one.
				if (child != null) {
					String key = Element.getQualifiedName(child.namespace, child.name);
					this.children.put(key, child);
				}
			}
		}
	}

	public ElementDescription registerNamespaceAlias(String namespaceAlias, String namespace) {
		// Does nothing unless both values are non-null, and returns this so calls can be chained.
		if (namespaceAlias != null && namespace != null) {
			if (namespaceAliases == null)
				namespaceAliases = new Hashtable();
			namespaceAliases.put(namespace, namespaceAlias);
		}
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public ElementDescription getElementDescription(String namespace, String name) {
		ElementDescription ref = null;
		if (children != null) {
			String key = Element.getQualifiedName(namespace, name);
			// A null key finds nothing instead of reaching the Hashtable, which rejects null keys.
			if (key != null) {
				Object child = children.get(key);
				ref = (ElementDescription) child;
			} //end if
		} //end if
		return ref;
	}

	public Hashtable getNamespaceAliases() {
		return namespaceAliases;
	}

}
