/*
 * Dialog that collects an expense name and a currency value and hands them to one listener held in
 * a static field. Created without arguments, it adds expenses: each accepted entry calls
 * onExpenseAdded, shows a toast and clears the fields for another entry, and the dialog stays open
 * until the negative button is pressed. Created with a name and value, it edits: the fields start
 * filled, and an accepted entry calls onExpenseEdited and dismisses. onCreateDialog builds the
 * views and picks the mode, then onResume takes over the positive button so a rejected entry
 * leaves the dialog open.
 */
package br.com.melvono.mapeia.trip.expenses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.custom.CustomTextView;
import br.com.melvono.mapeia.util.CurrencyFormatter;

import java.text.NumberFormat;

public class AddExpenseDialogFragment extends DialogFragment {
    private static final String ARG_NAME = "name";
    private static final String ARG_VALUE = "value";
    private EditText expenseNameView;
    private EditText expenseValueView;
    private CustomTextView valueLabelView;
    private NumberFormat numberFormatter;

    /**
     * Set in onCreateDialog from whether arguments exist. It picks the button labels and which
     * listener method is called.
     */
    private boolean isEdit = false;

    public static AddExpenseDialogFragment newInstance() {
        AddExpenseDialogFragment fragment = new AddExpenseDialogFragment();

        return fragment;
    }

    /**
     * Supplying arguments is what switches the dialog into edit mode.
     */
    public static AddExpenseDialogFragment newInstance(String name, double value) {
        AddExpenseDialogFragment fragment = new AddExpenseDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putDouble(ARG_VALUE, value);
        fragment.setArguments(args);

        return fragment;
    }

    /*
     * Override onResume to prevent to close dialog when button is clicked
	 */
    @Override
    public void onResume() {
        super.onResume();
        // The AlertDialog's own handling of the positive button dismisses it on every click.
        // Replacing the button's View.OnClickListener after the dialog is shown bypasses that, so
        // the dialog closes only through the dismiss call below.
        final AlertDialog d = (AlertDialog) getDialog();
        d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // get the value
                        double value = Double.parseDouble(expenseValueView
                                .getText().toString().trim()
                                .replace(",", "."));

					/*
                     * don't allow create expense with empty name or value <= 0
					 */
                        if (!expenseNameView.getText().toString().equals("")
                                && value > 0) {
                            if (!isEdit) {
                                // call listener
                                if (mListener != null)
                                    mListener.onExpenseAdded(
                                            expenseNameView.getText().toString(), value);
                                showAddExpenseToast();
                                expenseNameView.setText("");
                                expenseNameView.requestFocus();
                                expenseValueView.setText("0");
                            } else {
                                // call listener
                                if (mListener != null)
                                    mListener.onExpenseEdited(
                                            expenseNameView.getText().toString(), value);
                                dismiss();
                            }
                        }
                    }
                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_add_expense, null);

        // Gets the NumberFormat instance which will use the current locale.
        numberFormatter = NumberFormat.getNumberInstance(getActivity()
                .getResources().getConfiguration().locale);

        expenseNameView = (EditText) view
                .findViewById(R.id.expenses_fragment_expense_name);

        // value input
        valueLabelView = (CustomTextView) view.findViewById(R.id.value_label);
        valueLabelView.setText(valueLabelView.getText() + " ("
                + numberFormatter.getCurrency().getSymbol() + "):");
        expenseValueView = (EditText) view
                .findViewById(R.id.expenses_fragment_expense_value);
        expenseValueView.addTextChangedListener(new CurrencyFormatter(
                getActivity()));

        expenseValueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // move cursor to end when get focus
                    setEndPosition(expenseValueView);
                }
            }
        });

        // Returning true consumes the touch, so the EditText's own touch handling does not run.
        // Focusing and opening the keyboard here replaces it, and the focus listener then moves
        // the cursor to the end.
        expenseValueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // focus the value and show the keyboard when touched
                expenseValueView.requestFocus();
                showKeyboard(expenseValueView);

                return true;
            }
        });

        Bundle args = getArguments();
        // Arguments exist only when the dialog is created through the two-argument newInstance.
        if (args != null) {
            isEdit = true;
            String name = args.getString(ARG_NAME);
            double value = args.getDouble(ARG_VALUE);

            expenseNameView.setText(name);
            expenseValueView.setText(CurrencyFormatter.formatValue(value));
        } else {
            isEdit = false;
            expenseValueView.setText("0");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(getActivity().getString(
                R.string.trip_expenses_fragment_add_expense_button));
        // The empty listener still makes the builder create the positive button, which onResume
        // then takes over.
        builder.setPositiveButton((isEdit ? getActivity().getString(
                R.string.save) : getActivity().getString(R.string.add)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // A null listener means the negative button just closes the dialog. Its label is cancel
        // when editing and finalize when adding.
        builder.setNegativeButton(
                (isEdit ? getActivity().getString(R.string.cancel)
                        : getActivity().getString(R.string.finalize)), null);

        return builder.create();
    }

    /*
     * Move the cursor to end method
	 */
    private void setEndPosition(EditText editText) {
        // Placing the selection at the text length puts the cursor after the last character.
        final int position = editText.length();
        final Editable text = editText.getText();
        Selection.setSelection(text, position);
    }

    public void showKeyboard(EditText edt) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Show a toast for expense add successfully
     */
    private void showAddExpenseToast() {
        Toast mToast = Toast.makeText(getActivity(),
                getString(R.string.toast_add_expense), Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Static, so one listener is shared by every instance of this dialog and outlives them. It
     * stays set until unregisterListener is called.
     */
    private static AddExpenseListener mListener;

    public static void registerListener(AddExpenseListener listener) {
        mListener = listener;
    }

    public static void unregisterListener() {
        mListener = null;
    }

    public interface AddExpenseListener {
        public void onExpenseAdded(String name, double value);
        public void onExpenseEdited(String name, double value);
    }
}
