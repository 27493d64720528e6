/*
 * Maps an exceptionBucketCount XML element onto a bean holding one integer. An end-text listener
 * on the count child writes into the bean at the head of the list from bindBean.
 */
package com.pelviza.mobile.android.bean.xml.exception;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

//<exceptionBucketCount>
//    <count>1</count>
//</exceptionBucketCount>
public class ExceptionBucketCount extends XmlBean {

    public int count;

    public static BeanList<ExceptionBucketCount> bind(Element element, final ElementCallback<ExceptionBucketCount> callback) {
        final BeanList<ExceptionBucketCount> beanList = bindBean(ExceptionBucketCount.class, element, callback);

        Element child = element.getChild("count");
        child.setEndTextElementListener(new EndTextElementListener() {
            public void end(String text) {
                ExceptionBucketCount bean = beanList.head();
                // The text is trimmed before parsing so that indentation or line breaks around the
                // number do not reach the parser; 0 is passed as the fallback.
                bean.count = DateTimeFormatHelper.parseIntOr(text.trim(), 0);
            }
        });

        return beanList;
    }

}
