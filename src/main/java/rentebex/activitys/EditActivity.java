/*
 * Full-screen text input screen configured only through static fields on KengSDK: the hint, the
 * length limit, and the listeners for confirm and close. These fields are read once in onCreate,
 * and the screen finishes after either button whether or not a listener is set.
 */
package rentebex.activitys;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;

/**
 * 输入界面：提示文字 KengSDK.mHintText，最大字数 KengSDK.mWordNumber（0 为不限）
 */
public class EditActivity extends KengBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_edit);
        hideBottomUIMenu();

        // final so the click handler below can read the text at the moment OK is pressed.
        final EditText edit = findViewById(R.id.rentebex_edit_text);
        if (KengSDK.mHintText != null) {
            edit.setHint(KengSDK.mHintText);
        }
        if (KengSDK.mWordNumber > 0) {
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(KengSDK.mWordNumber)});
        }

        findViewById(R.id.rentebex_edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KengSDK.mEditTextListener != null) {
                    // The text is handed over before finish, so the listener runs while this
                    // activity is still alive.
                    KengSDK.mEditTextListener.onEditText(edit.getText().toString());
                }
                finish();
            }
        });
        findViewById(R.id.rentebex_edit_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KengSDK.mCmmonCloseListener != null) {
                    KengSDK.mCmmonCloseListener.onClose();
                }
                finish();
            }
        });
    }
}
