package com.pelviza.mobile.android.policyquestion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.RestRequest;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Service class that talks to the policy question rest api.
 */
public class PolicyQuestionService {
    
    /**
     * Single shared instance, so the pending queue and logon-sequence state are process-wide.
     */
    private static final PolicyQuestionService INSTANCE = new PolicyQuestionService();
    
    private boolean inLogonSequence;
    
    private Queue<PolicyQuestion> pendingQuestions;
    
    /**
     * The constructor is protected, so subclasses can override sendRequest and showQuestion.
     */
    protected PolicyQuestionService(){
        pendingQuestions = new ArrayDeque<PolicyQuestion>();
    }
    
    /**
     * Every request carries the current token. The type is added as its numeric code only when
     * given, so submitAnswer, which passes null, sends only the token.
     */
    private Map<String, Object> buildParams(Context context, QuestionType type){
        Map<String, Object> restParams = new HashMap<String, Object>();
        restParams.put("token", AppPreferences.getCurrentToken(context));
        if(type != null)
            restParams.put("type", type.getCode());
        return restParams;
    }
    
    public static PolicyQuestionService getInstance(){
        return INSTANCE;
    }
    
    /**
     * Builds the http body for the answer request.
     * @param context - The context within which the operation is being performed.
     * @param answer - The answer to be converted to XML.
     * @return Representation representing the answer in XML format.
     */
    private Representation buildAnswerBody(Context context, QuestionAnswer answer){
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XmlSerializer ser = XmlBean.createSerializer(context, baos);
        
        // A failure while writing is logged, not thrown. The document is still ended, and the body
        // is built from whatever was written.
        try {
            answer.writeXml(ser);
        } catch (Exception ex) {
            AppLog.errorWithCause("UKGMobile", "Creating XML exception.", ex);
        }
        XmlBean.endDocumentSafely(ser);
        
        return XmlBean.outputRepresentation(baos);
    }
    
    /**
     * Show the next question in the queue.
     */
    public void showNextQuestion(Activity activity, QuestionDialog.QuestionDialogListener listener){
        // Removes the head of the queue, so each call shows at most one question.
        PolicyQuestion question = pendingQuestions.poll();
       
        //Send a logon session event if the dialog is starting.
        if(question != null && !inLogonSequence && question.getType() == QuestionType.LOGON){
            inLogonSequence = true;
            SessionData sd = new SessionData(SessionData.SessionEvent.LOGON_QUESTIONS_START);
            KronosMobile.getInstance().notifyEvent(sd);
        }
        
        if(question != null)
            showQuestion(activity, question, listener);
        else{
            // The end event is sent only if a run was started. onQuestionsDone is called whenever
            // the queue is empty, even when nothing was shown.
            if(inLogonSequence){
                inLogonSequence = false;
                SessionData sd = new SessionData(SessionData.SessionEvent.LOGON_QUESTIONS_END);
                KronosMobile.getInstance().notifyEvent(sd);
            }
          
            listener.onQuestionsDone();
        }
    }
    
    /**
     * Sends a rest request using the given parameters and the callback.
     * @param context - The context within which to fire off the request.
     * @param method - The http method to use for the request.
     * @param pathAndTemplate - The path.
     * @param bodyObject - The object representing the request body. 
     * @param urlParams - Any url parameters
     * @param restParams - Any rest paramters like a token.
     * @param handler - The callback handler.
     * @param logInfo - Any logging information included with the request.
     * @return RestRequest2 representing the executed request.
     */
    protected RestRequest2 sendRequest(Context context, Method method, String pathAndTemplate,
            Object bodyObject, List<String> urlParams, Map<String, Object> restParams,
            RestResultHandler handler, Bundle logInfo){
        return RestRequestFactory2.executeXml(context, method, pathAndTemplate, bodyObject, urlParams, restParams, 
                Arrays.asList(handler), logInfo);
    }
    
    /**
     * Retrieves the pending questions.
     * @return Queue containing the pending questions.
     */
    public Queue<PolicyQuestion> getPendingQuestions(){
        // Returns the live queue, not a copy. Changes made by the caller affect what
        // showNextQuestion shows.
        return pendingQuestions;
    }
    
    /**
     * Fetches questions from the backend.
     * @param activity - The activity within which to fire off the request.
     * @param callback - The callback for when the request finishes.
     * @param type - The type of questions to fetch.
     * @return RestRequest2 representing the request.
     */
    public RestRequest2 fetchQuestions(Activity activity, final FetchCallback callback, QuestionType type){
        
        // Clearing before the request drops questions from an earlier fetch, even if this request
        // fails.
        pendingQuestions.clear();
        
        RestResultHandler handler = new RestResultHandler() {
            
            private List<PolicyQuestion> parseQuestions(Context context, String xml){
                final List<PolicyQuestion> questions = new ArrayList<PolicyQuestion>();
                RootElement root = new RootElement("questionsList");
                // Expected shape is questionsList > questions > question, giving one bean per
                // question element.
                Element child = root.getChild("questions").getChild("question");
                PolicyQuestion.bindXml(child, new XmlBean.ElementCallback<PolicyQuestion>() {
                    @Override
                    public void onParsed(PolicyQuestion bean) {
                        questions.add(bean);
                    }
                });
                
                try {
                    XmlBean.parseReader(context, root, new StringReader(xml), null);
                } catch (SAXException | IOException | NullPointerException e) {
                    AppLog.errorWithCause("UKGMobile", "Failed to parse xml representation of the questions.", e);
                    //If parsing ever succeeds in inserting some elements before choking on the rest,
                    //we want to throw them away.
                    questions.clear();
                }
                return questions;
            }
            
            @Override
            public void onSuccess(Context context, Class<? extends Context> ctxCls,
                    RESTResponse resp) {
                callback.onFinished();
            }
            
            @Override
            public void onResponseInBackground(Context context, Class<? extends Context> ctxCls,
                    RESTResponse resp) {
                try {
                    // Questions are queued only for a 200 status. Any other status leaves the
                    // queue as cleared.
                    if(Status.SUCCESS_OK.equals(resp.status)){
                        String xml = resp.getRepresentation().getText();
                        List<PolicyQuestion> questions = parseQuestions(context, xml);
                        pendingQuestions.addAll(questions);
                    }
                } catch (IOException e) {
                    AppLog.errorWithCause("UKGMobile", "Failed to get representation from response.", e);
                }
            }
            
            @Override
            public void onRequestCancelled(Context context, Class<? extends Context> ctxCls,
                    RestRequest rr) {
              //Do nothing
                
            }
            
            @Override
            public boolean accepts(Status status) {
                // Every status is accepted.
                return true;
            }
        };
        
        return sendRequest(activity, Method.GET, "/bridge/services/questionprofile/question?{_queryParams_}",
                null, null, buildParams(activity, type), handler, null);
    }
    
    /**
     * Submits the answer to a question.
     * @param context - The context within which to submit the answer.
     * @param answer - The anser to submit.
     * @param callback - The callback for success or failure.
     * @return RestRequest2 representing the request.
     */
    public RestRequest2 submitAnswer(final Context context, QuestionAnswer answer, final SubmitCallback callback){
        
        RestResultHandler handler = new RestResultHandler() {
            
            @Override
            public void onSuccess(Context context, Class<? extends Context> ctxCls,
                    RESTResponse resp) {
                // Only 200 counts as success. Any other status reaching this handler goes to
                // callback.onFailure.
                if(Status.SUCCESS_OK.equals(resp.status))
                    callback.onSuccess();
                else
                    callback.onFailure();
            }
            
            @Override
            public void onResponseInBackground(Context context, Class<? extends Context> ctxCls,
                    RESTResponse resp) {
              //Do nothing
            }
            
            @Override
            public void onRequestCancelled(Context context, Class<? extends Context> ctxCls,
                    RestRequest rr) {
              //Do nothing
            }
            
            @Override
            public boolean accepts(Status status) {
                return true;
            }
        };
        
        return sendRequest(context, Method.PUT, "/bridge/services/questionprofile/answer?{_queryParams_}", 
                buildAnswerBody(context, answer), null, buildParams(context, null), handler, null);
    }
    
    /**
     * Replaces the queue object itself, so a queue obtained earlier from getPendingQuestions no
     * longer reflects the service.
     */
    public void setPendingQuestions(Queue<PolicyQuestion> questions){
        pendingQuestions = questions;
    }
    
    /**
     * Attempts to show a fragment representing a dialog displaying a question.
     * @param activity - The activity within which to display the dialog.
     * @param listener - The listener for answering the question.
     */
    protected void showQuestion(Activity activity, PolicyQuestion question, QuestionDialog.QuestionDialogListener listener){
       PolicyQuestionHelper.showQuestionDialog(activity, question, listener);
    }

    /**
     * Sets whether a logon question sequence is in progress.
     * @param inLogonSequence - True if the logon questions have started.
     */
    protected void setInLogonSequence(boolean inLogonSequence){
        this.inLogonSequence = inLogonSequence;
    }
    
    public static abstract class FetchCallback{
        public abstract void onFinished();
    }
    
    public static abstract class SubmitCallback{
        public abstract void onSuccess();
        public abstract void onFailure();
    }
}
