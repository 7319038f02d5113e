/*
 * Gates opening a collection marked as in development behind a numeric developer code.
 * checkDeveloperCode returns true at once for a null or non-development collection, or when the
 * code matches. On a mismatch it shows a dialog and returns false; the dialog's Ok button later
 * calls MainActivity.openCollection with the entered code. setActivity must run first, because the
 * dialog, resources and input service all come from the stored activity.
 */
package com.galteno.whooptriggerz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galteno.scalejunkie.R;

public class DeveloperCodeChecker {

    static MainActivity activity;

    static void setActivity(MainActivity a) {
        activity = a;
    }

    static boolean checkDeveloperCode(final Collection collection, Integer developerCode) {
        final EditText codeInput;
        boolean match = true;

        if (collection != null && collection.isDevelopment()) {
            match = checkDeveloperCode(developerCode, collection.getDeveloperCode());
            if (!match) {
                Resources res = activity.getResources();
                final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity)
                        .setTitle(res.getString(R.string.developer_code_description))
                        .setMessage(res.getString(R.string.developer_code_message))
                        .setIcon(R.drawable.icon);

                codeInput = new EditText(activity);
                codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The raw input type switches the keyboard to a phone pad, and the length filter
                // caps the entry at four characters.
                codeInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                InputFilter lengthFilter = new InputFilter.LengthFilter(4);
                codeInput.setFilters(new InputFilter[]{lengthFilter});

                // Forces the soft keyboard open only if the new field actually took focus.
                if (codeInput.requestFocus()) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }

                alertBuilder.setView(codeInput);
                alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                        dialog.dismiss();
                        // Empty or non-numeric text makes parseInt throw; the catch leaves code
                        // null, and a null code fails the comparison in the private
                        // checkDeveloperCode.
                        Integer code = null;
                        try {
                            code = Integer.parseInt(codeInput.getText().toString());
                        } catch (Exception ex) {
                        }
                        activity.openCollection(collection, code);
                    }
                });

                // Cancel only hides the keyboard and closes the dialog, with no call back into the
                // activity.
                alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
                alertBuilder.show();
            }
        }

        return match;
    }

    /**
     * A null storeCode never matches; otherwise its value must equal defaultCode, so 1234 against
     * 1234 gives true and 1235 gives false.
     */
    private static boolean checkDeveloperCode(Integer storeCode, int defaultCode) {
        boolean bMatch = true;

        if (storeCode == null || storeCode.intValue() != defaultCode) {
            bMatch = false;
        }
        return bMatch;
    }
}
