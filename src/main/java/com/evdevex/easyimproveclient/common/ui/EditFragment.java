/*
 * Text editing screen that reads its title, starting text and an editable flag from the fragment
 * arguments, shows the text in et_write, and returns the edited text to the caller. init, called
 * from onChildCreateView, fills the fields and the edit box. onViewCreated sets the action bar
 * title and adds one finish button; a tap on it sets result code 0 and the current text as result
 * string, then closes the fragment.
 */
package com.evdevex.easyimproveclient.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evdevex.easyimproveclient.R;

import org.quatetix.derive.base.SlidingExitFragment;

public class EditFragment extends SlidingExitFragment {
    String title;
    int comefromcode = -1;
    String content;
    boolean isEdit = true;

    EditText et_write;

    Button button;

    @Override
    protected View onChildCreateView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.edit, null);
        init(contentView);
        return contentView;
    }

    public void init(View view) {

        // With no arguments the title and content become empty strings and the edit box is
        // disabled; inside a present Bundle, a missing ISEDIT key also reads as false, and a
        // missing COMEFROMCODE reads as 0.
        title = getArguments() != null ? getArguments().getString(
                "COMEFROM") : "";
        content = getArguments() != null ? getArguments().getString("COMEFROMCONTENT")
                : "";
        comefromcode = getArguments() != null ? getArguments().getInt("COMEFROMCODE")
                : -1;

        isEdit = getArguments() != null ? getArguments().getBoolean("ISEDIT")
                : false;
        et_write = (EditText) view.findViewById(R.id.et_write);

        et_write.setText(content);
        // Both branches end with the box enabled exactly when isEdit is true.
        if (!isEdit) {
            et_write.setEnabled(isEdit);
        } else {
            et_write.setEnabled(true);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar();
    }

    private void initActionBar() {
        mActionBar.setTitle(title);
        // Guard so a second onViewCreated on the same instance does not add a duplicate button.
        if (button == null) {
            button = mActionBar.addButton("完成");
            button.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
            button.setTextSize(16);
            button.setTextColor(this.getResources().getColor(android.R.color.white));

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Result code 0 is always returned with the text, whether or not the text was
                    // changed.
                    setResultCode(0);
                    setResultStr(et_write.getText().toString());
                    finishFragment();
                }
            });


        }
    }

}
