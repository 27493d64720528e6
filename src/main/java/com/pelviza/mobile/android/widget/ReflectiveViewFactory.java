package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;

/**
 * View inflation factory that reflectively instantiates views of this package
 * by prefixing the tag name with the package name during inflation.
 */
public class ReflectiveViewFactory implements LayoutInflater.Factory {

	private static final String PACKAGE_PREFIX = ReflectiveViewFactory.class.getPackage().getName() + ".";

	private final ClassLoader classLoader = getClass().getClassLoader();

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// A tag "Foo" loads the class "com.pelviza.mobile.android.widget.Foo" through the package
		// prefix.
		String className = PACKAGE_PREFIX + name;

		try {
			Class<?> viewClass = classLoader.loadClass(className);
			Constructor<?> viewConstructor = viewClass.getConstructor(Context.class, AttributeSet.class);
			if (viewConstructor != null) {
				View view = (View) viewConstructor.newInstance(context, attrs);

				return view;
			}
		} catch (Exception e) {
			// do nothing
		}

		// Any failure, such as an unknown class or a class without a (Context, AttributeSet)
		// constructor, returns null. That leaves the view to the inflater's default creation.
		return null;
	}

}
