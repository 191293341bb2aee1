/*
 * Builds the consent alert: the title and the agree and disagree labels go to the Alert base. On
 * display it inflates the prompt layout into the view with id box and makes two ranges of the
 * description text tappable.
 */
package rentebex.dialog;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.widget.TextView;

import rentebex.baseframe.kengsdk.R;
import rentebex.listeners.AlertCallListener;
import rentebex.utils.Utils;

public class PermissionPrompt extends Alert{


    public PermissionPrompt(AlertCallListener callListener) {
        super("个人信息保护指引", null, "同意", "不同意", callListener);
    }

    @Override
    protected void onBuilderDisplay() {
        LayoutInflater inflater = LayoutInflater.from(Utils.getContext());
        inflater.inflate(R.layout.v3_permission_prompt,findViewGroupById(R.id.box));

        String desc = "我们非常重视您的个人信息和隐私保护，为了保障您的个人权益，在进入游戏前，请务必阅读《用户协议》与《隐私政策》内的所有条款，尤其是：";
        SpannableString ss = new SpannableString(desc);
        // 《用户协议》
        ClickableSpan clickableSpan = new ClickEvent(1);
        // The offsets are character indices into desc with an exclusive end, so 41 to 47 covers
        // six characters, the length of the bracketed title; any edit to desc means recomputing
        // both ranges.
        ss.setSpan(clickableSpan, 41, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 《隐私政策》
        ClickableSpan clickableSpan2 = new ClickEvent(2);
        ss.setSpan(clickableSpan2, 48, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = findTextViewById( R.id.prompt_desc);
        textView.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickEvent spans;
        // the transparent highlight hides the pressed background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }
}
