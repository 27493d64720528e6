/*
 * Carries the user's answer to one policy question (the question id, the chosen label and which
 * button, 1 or 2, was pressed) and serializes it as XML. QuestionDialog creates it on a button
 * press, and PolicyQuestionService.buildAnswerBody calls writeXml to build the PUT request body.
 */
package com.pelviza.mobile.android.policyquestion;

import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class QuestionAnswer extends XmlBean {
    
    private long questionId;
    private String answer;
    private int answerNumber;
    
    private final static String ROOT_TAG = "questionAnswer";
    private final static String QUWSTION_ID_TAG = "questionId";
    private final static String ANSWER_TAG = "answerMessage";
    private final static String ANSWER_NUMBER_TAG = "answerNumber";
    
    public QuestionAnswer(long qId, String answer, int answerNum){
        questionId = qId;
        this.answer = answer;
        answerNumber = answerNum;
    }
    
    /**
     * Writes one element that holds only text, with start tag, text and end tag in that order.
     */
    private void addTextElement(String tag, String text, XmlSerializer ser) throws IOException{
        ser.startTag(null, tag);
        ser.text(text);
        ser.endTag(null, tag);
    }
    
    /**
     * Emits questionAnswer with the children questionId, answerMessage and answerNumber in that
     * order, without starting or ending the document itself. For example, question 42 answered
     * with the second button gives questionId 42 and answerNumber 2.
     */
    public void writeXml(XmlSerializer ser) throws IOException {
        ser.startTag(null, ROOT_TAG);
        
        addTextElement(QUWSTION_ID_TAG, String.valueOf(questionId), ser);
       
        addTextElement(ANSWER_TAG, answer, ser);
       
        addTextElement(ANSWER_NUMBER_TAG, String.valueOf(answerNumber), ser);
        
        ser.endTag(null, ROOT_TAG);

    }

    public String getAnswer() {
        return answer;
    }

    public int getAnswerNumber() {
        return answerNumber;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswerNumber(int answerNumber) {
        this.answerNumber = answerNumber;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }
    
    @Override
    public boolean equals(Object o){
        if(o == this)
            return true;
        else if (!(o instanceof QuestionAnswer))
            return false;
        
        QuestionAnswer ans = (QuestionAnswer)o;
        // The answer on this side must be non-null, because answer.equals is called directly.
        if(questionId != ans.questionId ||
            !answer.equals(ans.answer) ||
            answerNumber != ans.answerNumber)
            return false;
        return true;
    }
    
}
