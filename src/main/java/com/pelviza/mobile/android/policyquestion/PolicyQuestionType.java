/*
 * Question kinds keyed by the numeric id found in the XML. getTypeById looks the id up in a map
 * filled once from values(), and any id not in the map gives OTHER.
 */
package com.pelviza.mobile.android.policyquestion;

import java.util.HashMap;
import java.util.Map;

public enum PolicyQuestionType {
	LOGON(1),
	OTHER(Integer.MAX_VALUE);

	private int typeId;

	private static final Map<Integer, PolicyQuestionType> typeToIdMap = new HashMap<Integer, PolicyQuestionType>();

	static {
		for (PolicyQuestionType type : PolicyQuestionType.values()) {
			typeToIdMap.put(type.typeId, type);
		}
	}

	private PolicyQuestionType(int typeId) {
		this.typeId = typeId;
	}

	public static PolicyQuestionType getTypeById(int id) {
		return typeToIdMap.containsKey(id) ? typeToIdMap.get(id) : OTHER;
	}

	public int getTypeId() {
		return typeId;
	}
}
