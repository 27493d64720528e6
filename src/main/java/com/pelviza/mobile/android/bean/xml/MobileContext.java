/*
 * Holds the parameters and target module id of a MobileContext XML element. parse wires SAX
 * listeners on a root element and returns a MobileContext that fills in only as a parser later
 * walks that root: each Parameter element becomes a Parameter appended to parameters, and
 * TargetModuleID text sets targetModuleId. serialize writes the same structure back, and
 * fillParameter copies stored values into a Parameter the caller supplies.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class MobileContext extends XmlBean {
	
	public List<Parameter> parameters = new ArrayList<Parameter>();
	
	public String targetModuleId;
	
	public String getTargetModuleId() {
		return targetModuleId;
	}

	public void setTargetModuleId(String targetModuleId) {
		this.targetModuleId = targetModuleId;
	}
	
	/**
	 * Copies value, defaultValue and displayName from the first stored parameter whose lowercased
	 * name contains the argument's lowercased name, then stops; with no match the argument is left
	 * unchanged. For example, an argument named "user" matches a stored "UserName".
	 */
	public void fillParameter(Parameter parameter) {
		Iterator<Parameter> it = parameters.iterator(); 
		while (it.hasNext()) {
			Parameter p = it.next();
			if (p.name.toLowerCase().contains(parameter.name.toLowerCase())) { 
				parameter.value = p.value;
				parameter.defaultValue = p.defaultValue;
				parameter.displayName = p.displayName;
				return;
			}
		}
		
	}

	public static class Parameter extends XmlBean {
		private static final String NAME = "Name";
		private static final String VALUE = "Value";
		private static final String DEFAULT_VALUE = "DefaultValue";
        private static final String DISPLAY_NAME = "DisplayName";

        public Parameter() {
		}
		
		public Parameter(String name) {
			this.name = name;
		}

		public String name;
		public String value;
        public String displayName;
		public String defaultValue;
		
		/**
		 * The listeners for the four children all write into list.head(), the bean for the
		 * Parameter element being parsed, and the same list is returned to the caller.
		 */
		public static BeanList<Parameter> bind(Element parent, ElementCallback<Parameter> callback) {

			final BeanList<Parameter> list = bindBean(Parameter.class, parent, callback);
			
			parent.getChild(NAME).setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					list.head().name = body;
				}
			});
			
			parent.getChild(VALUE).setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					list.head().value = body;
				}
			});

			parent.getChild(DEFAULT_VALUE).setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					list.head().defaultValue = body;
				}
			});

            parent.getChild(DISPLAY_NAME).setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					list.head().displayName = body;
				}
			});

            return list;
		}
		
		/**
		 * Takes the other parameter's value, displayName and defaultValue only when the names are
		 * exactly equal, case included, unlike the substring match in fillParameter; otherwise
		 * nothing changes.
		 */
		public void mergeFrom(Parameter other) {
			if (name.equals(other.name)) {
				value = other.value;
                displayName = other.displayName;
				defaultValue = other.defaultValue;
			}
		}
		
		/**
		 * Only a null value falls back to defaultValue; an empty value is returned as is, so value
		 * "" with defaultValue "5" gives "".
		 */
		public String getEffectiveValue() {
			if (value == null)
				return defaultValue;
			return value;
		}
		
		@Override
		public void serialize(XmlSerializer s) throws Exception {
			final String PARAM = "Parameter";
			s.startTag(null, PARAM);
			
			// the value is only written for a named parameter
			if (name != null && name.length() > 0) {
				s.startTag(null, NAME);
				s.text(name);
				s.endTag(null, NAME);
				if (value != null) {
					s.startTag(null, VALUE);
					s.text(value);
					s.endTag(null, VALUE);				
				}
			}
			
			s.endTag(null, PARAM);
		}
		
	}
	
	public static final String MOBILE_CONTEXT = "MobileContext";
	private static final String PARAMETER = "Parameter";
	private static final String TARGET_MODULE_ID = "TargetModuleID";

	/**
	 * The returned object starts empty; its fields are set only when the caller runs a parser on
	 * root, so it should be read after parsing finishes.
	 */
	public static MobileContext parse(RootElement root) {
		
		final MobileContext result = new MobileContext();		

		ElementCallback<Parameter> parameterCallback = new ElementCallback<Parameter>() {
			@Override
			public void onParsed(Parameter bean) {
				result.parameters.add(bean);
			}
		};
		Element child = root.getChild(PARAMETER);
		Parameter.bind(child, parameterCallback);
	
		child = root.getChild(TARGET_MODULE_ID);
		child.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				result.setTargetModuleId(body);
			}
		});
		return result;
		
	}
	
	@Override
	public void serialize(XmlSerializer s) throws Exception {
		s.startTag(null, MOBILE_CONTEXT);
		
		// Parameters are written in list order, all before TargetModuleID.
		for (Parameter p : parameters) {
			p.serialize(s);
		}
		
		if (targetModuleId != null) {
			s.startTag(null, TARGET_MODULE_ID);
			s.text(targetModuleId);
			s.endTag(null, TARGET_MODULE_ID);			
		}
		
		s.endTag(null, MOBILE_CONTEXT);	
	}
	
}
