/*
 * Shows one PolicyQuestion as an alert the user cannot cancel and turns a button press into a
 * QuestionAnswer for its listener. newInstance puts the question into the fragment arguments as a
 * Parcelable so it survives re-creation. The listener lives only in a field and must be set again
 * after re-creation, which PolicyQuestionHelper.showQuestionDialog does for a dialog already shown
 * under its tag. The first answer is the positive button and the optional second is the negative
 * one.
 */
package com.pelviza.mobile.android.policyquestion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import com.pelviza.mobile.android.R;

/**
 * QuestionDialog shows a single policy question to the user.
 */
public class QuestionDialog extends DialogFragment{
    
    /**
     * Not saved with the fragment state, and read at click time, so a listener set later takes
     * over for a dialog that is already open.
     */
    private QuestionDialogListener listener;
    
    public static final String QUESTION_ARG = "question";
    private static final String EMPTY = "";

    public static QuestionDialog newInstance(PolicyQuestion question, QuestionDialogListener listener){
        QuestionDialog dialog = new QuestionDialog();
        Bundle args = new Bundle();
        args.putParcelable(QUESTION_ARG, question);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }
    
    public QuestionDialogListener getListener() {
        return listener;
    }
    
    public void setListener(QuestionDialogListener listener) {
        this.listener = listener;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstance){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Fails fast with QuestionException when the fragment was built without newInstance or the
        // question is missing.
        if(getArguments() == null || getArguments().getParcelable(QUESTION_ARG) == null){
            throw new QuestionException("Question was not provided to the fragment.");
        }
        
        final PolicyQuestion question = (PolicyQuestion)getArguments().getParcelable(QUESTION_ARG);
        
        builder.setMessage(question.getMessage())
            .setPositiveButton(question.getAnswerOne(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Answer number 1 marks the first label, and PolicyQuestionService sends it as
                    // answerNumber.
                    QuestionAnswer answer = new QuestionAnswer(question.getId(), question.getAnswerOne(), 1);
                    listener.onPositiveAnswer(answer);
                }
            });
        
        // The negative button appears only when a second label differs from EMPTY, so a one-answer
        // question shows just the positive button.
        if(!EMPTY.equals(question.getAnswerTwo())){
            builder.setNegativeButton(question.getAnswerTwo(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    QuestionAnswer answer = new QuestionAnswer(question.getId(), question.getAnswerTwo(), 2);
                    // Passes the question's required flag along with the answer.
                    listener.onNegativeAnswer(answer, question.isRequired());
                }
            });
        }
        
        
        
        // The dialog cannot be dismissed by back press or outside touch, so the user must pick a
        // button.
        this.setCancelable(false);
        
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Caps the dialog height at 50 percent of the activity's screen height; resizeDialogWindow
        // waits for layout if the height is still 0.
        PolicyQuestionHelper.resizeDialogWindow(getActivity(), getDialog().getWindow(), 50);
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        //Styling buttons.
        Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
        // The buttons exist only after super.onStart has shown the dialog, which is why the
        // styling happens here.
        positive.setBackground(getResources().getDrawable(R.drawable.policy_question_button_background, null));
        Button negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        negative.setBackground(getResources().getDrawable(R.drawable.policy_question_button_background, null));
    }
    
    /**
     * Passed through PolicyQuestionService.showNextQuestion, which calls onQuestionsDone once the
     * pending queue is empty.
     */
    public static interface QuestionDialogListener{
        public void onPositiveAnswer(QuestionAnswer answer);
        public void onNegativeAnswer(QuestionAnswer answer, boolean required);
        public void onQuestionsDone();
    }
}
