package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;

/**
 * Maps an unqualified layout tag to a class in this package. For example, "Button" becomes
 * com.pelviza.mobile.android.widget.Button, which needs a public (Context, AttributeSet)
 * constructor.
 */
public class KMInflaterFactory implements LayoutInflater.Factory {

	private static final String packageName = KMInflaterFactory.class.getPackage().getName() + "."; 
	private final ClassLoader classLoader = getClass().getClassLoader();
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View view = null;
		// Using the tag name that was passed in, instantiate a class of the name, if possible.
		String fullName = packageName + name;
		try {
			Class<?> theClass = classLoader.loadClass(fullName);
			Constructor<?> constructor = theClass.getConstructor(new Class[] {Context.class, AttributeSet.class});
			if (constructor != null) {
				view = (View) constructor.newInstance(context, attrs);
			}
		} catch (Exception ex) {
		}
		return view;
	}

}
