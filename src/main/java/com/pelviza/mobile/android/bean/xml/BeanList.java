/*
 * An ArrayList used as a stack topped at index 0: push inserts there, pop removes there, head
 * reads there; it also keeps its SAX Element.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;

import java.util.ArrayList;

public class BeanList<E> extends ArrayList<E> {
	private static final long	serialVersionUID	= -4253518722129069252L;

	public BeanList(Element element) {
		this.element = element;
	}

	private final Element	element;

	public E head() {
		return get(0);
	}

	/**
	 * @return the element
	 */
	public Element getElement() {
		return element;
	}

	E pop() {
		return remove(0);
	}

	void push(E object) {
		add(0, object);
	}
	
	
}
