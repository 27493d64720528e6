/*
 * Keeps beans as a stack at the front of a list: pushContext inserts at index 0, and
 * currentContext and popContext read or remove that same entry.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;


public class Context<E> extends BeanList<E> {
	private static final long serialVersionUID = -4253518722129069252L;
	public Context(Element element) {
		super(element);
	}

	public E currentContext() {
		return get(0);
	}

	void pushContext(E currentContext) {
		add(0, currentContext);
	}

	@SuppressWarnings("unused")
	E popContext() {
		return remove(0);
	}
}
