/*
 * A text span drawn in red that, when tapped, calls the KengSDK method chosen by the type given at
 * construction; any type other than 1 or 2 does nothing on click.
 */
package rentebex.dialog;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import rentebex.core.KengSDK;

class ClickEvent extends ClickableSpan {

    private int jumpType = 0;

    public ClickEvent(int type){
        jumpType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after the default styling, so red replaces the link color the base class applies.
        ds.setColor(Color.RED);
    }

    @Override
    public void onClick(View view) {
        // 1: 用户协议, 2: 隐私政策
        switch (jumpType){
            case 1:
                KengSDK.getInstance().showSxkPublic();
                break;
            case 2:
                KengSDK.getInstance().showSxkPrivate();
                break;
        }
    }
}
