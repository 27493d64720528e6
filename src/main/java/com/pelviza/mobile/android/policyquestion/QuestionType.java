/*
 * Categorizes policy questions by the integer code used in XML and request parameters, and maps
 * codes back to constants through a table built once when the class loads.
 */
package com.pelviza.mobile.android.policyquestion;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains a single QuesitonType enum which categorize policy questions.
 */
public enum QuestionType {

    LOGON(1),
    OTHER(Integer.MAX_VALUE);
    
    private static final Map<Integer, QuestionType> CODE_MAP = new HashMap<Integer, QuestionType>();
    
    static{
        for(QuestionType t : values()){
            CODE_MAP.put(t.code, t);
        }
    }
    
    private int code;
    
    private QuestionType(int code){
        this.code = code;
    }
    
    public static QuestionType fromCode(int code){
        QuestionType defaultType = OTHER;
        // Unknown codes fall back to OTHER: fromCode(1) gives LOGON and fromCode(7) gives OTHER.
        return CODE_MAP.containsKey(code) ? CODE_MAP.get(code) : defaultType;
    }

    public int getCode(){
        return code;
    }
}
