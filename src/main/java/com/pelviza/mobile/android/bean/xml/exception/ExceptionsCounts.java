/*
 * Binds a SAX element to an ExceptionsCounts bean. pullXML registers end-text listeners on the
 * personId and employeeName children. Their bodies land in whichever bean the shared context
 * currently holds.
 */
package com.pelviza.mobile.android.bean.xml.exception;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

public class ExceptionsCounts extends XmlBean
{
	static final String PERSONID_TAG_NAME = 				"personId";
	static final String EMPLOYEE_NAME_TAG_NAME = 			"employeeName";
	
	public List<ExceptionBucketCount> exceptionBucketCount = new ArrayList<ExceptionBucketCount>();
	public String personId;
	public String employeeName;
	
	public static Context<ExceptionsCounts> pullXML(Element parent, StartEndListener<ExceptionsCounts> listener)
	{
		// The context is created first so that both listeners below can capture it and write into
		// its current bean when their child element closes.
		final Context <ExceptionsCounts> context = createContext(ExceptionsCounts.class, parent, listener);
		
		parent.getChild(PERSONID_TAG_NAME).setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				// If the element has no personId child, this listener never fires and the field
				// stays null.
				context.currentContext().personId = body;
			}
		});
		
		parent.getChild(EMPLOYEE_NAME_TAG_NAME).setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				context.currentContext().employeeName = body;
			}
		});
		
		return context;
	}

}
