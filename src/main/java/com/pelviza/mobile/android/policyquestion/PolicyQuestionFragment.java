/*
 * Shows one policy question as a non-cancelable alert dialog and reports the user's choice to a
 * PolicyQuestionDialogConvention. The question travels as a Parcelable in the fragment arguments.
 * The convention is a plain field and is not kept in the arguments, so a recreated fragment has
 * none until setConvention is called, which showQuestion does when it finds the same question
 * already shown. The positive button calls accept with answer number 1. The negative button,
 * present only when its label is non-empty, calls reject with number 2 and the required flag.
 */
package com.pelviza.mobile.android.policyquestion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

/**
 * Policy Question dialog fragment. Holds the question data obtained from
 * the {@link PolicyQuestionBean} and matches the events to convention methods.
 */
public class PolicyQuestionFragment extends DialogFragment {

    private static final String EMPTY_STRING = "";

    public static final String QUESTION_PARAMETER = "question";
    private PolicyQuestionDialogConvention convention;

    /**
     * The host implements this callback. onQuestionsAnswered is never called from this class.
     */
    public interface PolicyQuestionDialogConvention {
        void accept(PolicyQuestionAnswerBean answer);

        void reject(PolicyQuestionAnswerBean answer, boolean isRequired);

        void onQuestionsAnswered();
    }

    /**
     * Stores the question under QUESTION_PARAMETER, the key showQuestion also reads when comparing
     * questions.
     */
    public static PolicyQuestionFragment newInstance(PolicyQuestionBean question, PolicyQuestionDialogConvention convention) {
        PolicyQuestionFragment fragment = new PolicyQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(QUESTION_PARAMETER, question);
        fragment.setArguments(bundle);
        fragment.setConvention(convention);
        return fragment;
    }

    public void setConvention(PolicyQuestionDialogConvention convention) {
        this.convention = convention;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Throws PolicyQuestionException when no question was passed, before any button is built.
        if (getArguments() == null || getArguments().getParcelable(QUESTION_PARAMETER) == null) {
            throw new PolicyQuestionException("Question was not provided to the fragment.");
        }
        final PolicyQuestionBean question = getArguments().getParcelable(QUESTION_PARAMETER);

        builder.setMessage(question.getMessage())
                .setPositiveButton(question.getAnswerOne(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The answer text sent is the button label itself, and number 1 identifies
                        // the positive button.
                        PolicyQuestionAnswerBean answer = new PolicyQuestionAnswerBean(question.getId(), question.getAnswerOne(), 1);
                        convention.accept(answer);
                    }
                });
        // A question whose second answer is empty shows only the positive button.
        if (!EMPTY_STRING.equals(question.getAnswerTwo())) {
            builder.setNegativeButton(question.getAnswerTwo(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    PolicyQuestionAnswerBean answer = new PolicyQuestionAnswerBean(question.getId(), question.getAnswerTwo(), 2);
                    // Passes the required flag so the host can decide what rejecting a required
                    // question means.
                    convention.reject(answer, question.isRequired());
                }
            });
        }
        // Not cancelable, so the back key and taps outside the dialog do not close it, and only a
        // button does.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // applies the custom background to the dialog buttons
        AlertDialog alert = (AlertDialog) getDialog();
        // The buttons exist only after the dialog has been shown, which is why the background is
        // set here in onStart and not in onCreateDialog.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setBackground(getResources().getDrawable(R.drawable.policy_question_button_background, null));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setBackground(getResources().getDrawable(R.drawable.policy_question_button_background, null));
    }

    @Override
    public void onResume() {
        super.onResume();
        // With 50, a dialog taller than half the activity's display height is capped at half that
        // height.
        PolicyQuestionsUtils.adjustDialogWindowHeight(getActivity(), getDialog().getWindow(), 50);
    }

    public PolicyQuestionDialogConvention getConvention() {
        return convention;
    }
}
