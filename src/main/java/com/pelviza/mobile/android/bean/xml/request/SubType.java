/*
 * Parses a request subtype: its id, its name, a nested requestType read through
 * TimeOffType.fromXml, and a list of TimeOffParameter entries read from parameters/Parameter.
 * Every listener writes into the bean that subTypes.head() returns when its element ends. Only the
 * id and name go back out, through writeFields.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SubType extends XmlBean {

    public final static String ID = "id";
    public final static String NAME = "name";


    public IdValue id;
    public String name;
    /**
     * Stays null unless a requestType element is parsed.
     */
    public TimeOffType requestType;
    /**
     * Stays null until the first parameter with a non-null symbolicId arrives, so readers must
     * handle null as well as a non-empty list.
     */
    public List<TimeOffParameter> parameters;


    public enum SubTypeTag {
        SubType
    }


    public static BeanList<SubType> fromXml(Element root, ElementCallback<SubType> callback) {
        final BeanList<SubType> subTypes = XmlBean.bindBean(SubType.class, root, callback);

        IdValue.bindIdValue(root.getChild(ID), new ElementCallback<IdValue>() {
            @Override
            public void onParsed(IdValue idValue) {
                subTypes.head().id = idValue;
            }
        });

        root.getChild(NAME).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String subTypeName) {
                subTypes.head().name = subTypeName;
            }
        });

        TimeOffType.fromXml(root.getChild("requestType"),
                new ElementCallback<TimeOffType>() {
            @Override
            public void onParsed(TimeOffType requestType) {
                subTypes.head().requestType = requestType;
            }
         });

        // Parameters sit one level down, under parameters/Parameter, so parseXml is given the
        // repeated Parameter child.
        Element parametersRoot = root.getChild("parameters");
        Element parameterList = parametersRoot.getChild(TimeOffParameter.ParameterType.Parameter.name());
        TimeOffParameter.parseXml(parameterList, new ElementCallback<TimeOffParameter>() {
            @Override
            public void onParsed(TimeOffParameter param) {
                // Parameters with no symbolicId are dropped, not stored.
                if(param.symbolicId == null) {
                    return;
                }
                SubType subType = subTypes.head();
                if(subType.parameters == null) {
                    subType.parameters = new ArrayList<TimeOffParameter>();
                }
                subType.parameters.add(param);
            }
        });
        return subTypes;
    }

    /**
     * TimeOffRequest.serializeRequest calls this inside a subType element. requestType and
     * parameters are not written.
     */
    public void writeFields(XmlSerializer serializer) throws Exception {
        if (id != null) {
            serializer.startTag(null, "id");
            id.writeIdValue(serializer);
            serializer.endTag(null, "id");
        }
        if (name != null) {
            serializer.startTag(null, "name");
            serializer.text(name);
            serializer.endTag(null, "name");
        }
    }

}
