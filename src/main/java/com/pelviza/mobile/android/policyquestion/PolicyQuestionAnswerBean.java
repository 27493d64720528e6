/*
 * Holds one answer to a policy question (the question id, the chosen answer text and its position,
 * 1 or 2) and writes it as a questionAnswer XML element with three text children through a
 * caller-supplied XmlSerializer. The fragment builds these objects from button clicks, and equals
 * compares all three fields.
 */
package com.pelviza.mobile.android.policyquestion;

import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class PolicyQuestionAnswerBean extends XmlBean {
	
	private static final String ROOT_TAG = "questionAnswer";
	
	private static final String QUWSTION_ID_TAG = "questionId";
	private static final String ANSWER_TAG = "answerMessage";
	private static final String ANSWER_NUMBER_TAG = "answerNumber";
	
	private long questionId;
	private String answer;
	private int answerNumber;
	
	public PolicyQuestionAnswerBean(long questionId, String answer, int answerNumber) {
		this.questionId = questionId;
		this.answer = answer;
		this.answerNumber = answerNumber;
	}
	
	public long getQuestionId() {
		return questionId;
	}
	
	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}
	
	public String getAnswer() {
		return answer;
	}
	
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	
	public int getAnswerNumber() {
		return answerNumber;
	}
	
	public void setAnswerNumber(int answerNumber) {
		this.answerNumber = answerNumber;
	}
	
	/**
	 * Writes the children in a fixed order (questionId, answerMessage, answerNumber), all with no
	 * namespace. The caller owns the serializer and must already have started the document,
	 * because this adds only the element.
	 */
	public void generateXMLForSave(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, ROOT_TAG);
		createInnerTag(QUWSTION_ID_TAG, String.valueOf(questionId), serializer);
		createInnerTag(ANSWER_TAG, answer, serializer);
		createInnerTag(ANSWER_NUMBER_TAG, String.valueOf(answerNumber), serializer);
		serializer.endTag(null, ROOT_TAG);
	}
	
	private void createInnerTag(final String tag, String text, final XmlSerializer serializer) throws IOException {
		serializer.startTag(null, tag);
		serializer.text(text);
		serializer.endTag(null, tag);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!( o instanceof PolicyQuestionAnswerBean)) {
			return false;
		}
		
		PolicyQuestionAnswerBean bean = (PolicyQuestionAnswerBean) o;
		
		// True only when the id, the answer text and the number all match. If this bean's answer
		// is null, answer.equals throws NullPointerException.
		return !(questionId != bean.questionId || !answer.equals(bean.answer) || answerNumber != bean.answerNumber);
	}
}
