/*
 * Dialog that shows a URL in a WebView, with a single close button.
 */
package rentebex.dialog;

import android.view.LayoutInflater;
import android.webkit.WebView;

import rentebex.baseframe.kengsdk.R;

/**
 * 网页弹窗：box 中放一个 WebView 加载 url（如 file:///android_asset/ 下的协议页面）
 */
public class WebViewAlert extends Alert {

    public WebViewAlert(String url, String title) {
        // The WebView exists by now because the base constructor already inflated it through
        // onBuilderDisplay; the page begins loading after the dialog is shown.
        super(title, null, "关闭", null, null);
        ((WebView) findViewById(R.id.alert_webview)).loadUrl(url);
    }

    @Override
    protected void onBuilderDisplay() {
        LayoutInflater.from(getContext()).inflate(R.layout.rentebex_alert_webview, findViewGroupById(R.id.box));
    }

    public static WebViewAlert show(String url, String title) {
        return new WebViewAlert(url, title);
    }
}
