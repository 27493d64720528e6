/*
 * Unchecked exception that QuestionDialog throws when it has no question to show.
 */
package com.pelviza.mobile.android.policyquestion;

public class QuestionException extends RuntimeException {

    public QuestionException(String detailMessage) {
        super(detailMessage);
    }
   
}
