/*
 * Maps an employee exception XML element onto an EmployeeException bean through Android SAX
 * listeners. bind gets the bean list from bindBean and registers end-text listeners on the
 * personId and employeeName children. When a closing tag is read, its listener writes the text
 * into the bean at the head of that list. bind attaches no listener for exceptionBucketCount.
 */
package com.pelviza.mobile.android.bean.xml.exception;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

//<employeeException>
//  <personId><![CDATA[180]]></personId>
//  <employeeName>...</employeeName>
//  <exceptionBucketCount>
//      <count>1</count>
//  </exceptionBucketCount>
//</employeeException>  
public class EmployeeException extends XmlBean {
    
    public String personId;
    public String employeeName;
    /**
     * Starts as an empty list, so callers can iterate it without a null check.
     */
    public List<ExceptionBucketCount> exceptionBucketCount = new ArrayList<ExceptionBucketCount>();
    
    public static BeanList<EmployeeException> bind(Element element, final ElementCallback<EmployeeException> callback) {
        final BeanList<EmployeeException> beanList = bindBean(EmployeeException.class, element, callback);
        
        Element child = element.getChild("personId");
        child.setEndTextElementListener(new EndTextElementListener() {
            public void end(String text) {
                // head() is read when the closing tag fires, not when bind runs, so the text goes
                // to whichever bean heads the list at that moment.
                EmployeeException bean = beanList.head();
                bean.personId = text;
            }
        });
        
        child = element.getChild("employeeName");
        child.setEndTextElementListener(new EndTextElementListener() {
            public void end(String text) {
                EmployeeException bean = beanList.head();
                bean.employeeName = text;
            }
        });
        
        return beanList;
    }
}
