/*
 * Shows a list of announcements and a detail area for the selected one. Each row's map holds an
 * AnnouncementData under "apkdata", and the row shows only its tag. The title view, text view and
 * WebView of the detail area belong to the hosting Activity, not to the row. The first getView
 * call fills that area from entry 0, and tapping a row's tag fills it from that row. choiseShowMsg
 * picks what to display, and the shared key "k_click_Notice" records that a tap happened.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.data.AnnouncementData;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class NoticeAdapter extends SimpleAdapter { 

    /**
     * Detail-area views, found again through the Activity on every getView call; showFirst and the
     * click listeners depend on them being set.
     */
    private WebView webview;
    /**
     * Reset to null for each bound row; choiseShowImage sets it when it builds an image tag.
     */
    private String imageData ;
	/**
	 * Lets showFirst run once per adapter instance, however many times rows are rebound.
	 */
	private int showI = 0 ;
	private TextView textcontent ;
	private TextView texttitle;
	private List<Map<String,Object>>  list;
	private Context context ;
	
	public NoticeAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		
		super(context, data, resource, from, to);
		// Kept so rows can be read by position and entry 0 can be read in showFirst.
		this.list=data;
		// Must be an Activity, because getView casts it to find the detail views.
		this.context=context ;

	}
	

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) { 
		
			View v = super.getView(position, convertView, parent); 

			// Throws ClassCastException if the "apkdata" value is not an AnnouncementData.
			String tag = ((AnnouncementData)list.get(position).get("apkdata")).getTag();
			final String title = ((AnnouncementData)list.get(position).get("apkdata")).getTitle();
			final String content = ((AnnouncementData)list.get(position).get("apkdata")).getContent();
			final String url = ((AnnouncementData)list.get(position).get("apkdata")).getUrl();
			final String html = ((AnnouncementData)list.get(position).get("apkdata")).getHtml();
			final String imageH = ((AnnouncementData)list.get(position).get("apkdata")).getImageH();
			final String imageV = ((AnnouncementData)list.get(position).get("apkdata")).getImageV();
			
			imageData = null ;
			TextView ntitle = (TextView) v.findViewById(R.id.notice_listview_title);
			ntitle.setText(tag);
			final ImageView clickbtu = (ImageView) v.findViewById(R.id.notice_listview_clickimage);
	
			// The image view's tag carries the row position.
			clickbtu.setTag(position);

			// These lookups must come before showFirst, which writes to texttitle, textcontent and
			// webview.
			texttitle=(TextView) ((Activity)context).findViewById(R.id.notice_textview); 
			textcontent = (TextView)  ((Activity)context).findViewById(R.id.notice_textcontent); 
			webview=(WebView) ((Activity)context).findViewById(R.id.webview);
			
			if(showI<1){
				showFirst();
				showI++ ;
			}
			
			String flag = SharedObject.getString("k_click_Notice");
			ZLog.log("公告是否已经点击："+flag);
			// This flag is shared by all rows. Once it is "click", every row drawn afterwards gets
			// the rentebex_unclickbtu background. StartupPageActivity resets it to "unclick" on each
			// launch.
			if(flag.equals("click")){
				clickbtu.setBackgroundResource(R.drawable.rentebex_unclickbtu);
			}
			
			ntitle.setOnClickListener(new View.OnClickListener() {  
			
				@Override
				public void onClick(View arg0) {
				
					clickbtu.setBackgroundResource(R.drawable.rentebex_unclickbtu);
					// Persists the tapped state so rows bound later, and later adapter instances,
					// read "click".
					SharedObject.updateKey("k_click_Notice", "click");
					texttitle.setText(title);
					ZLog.log("输出当前url:"+url);
					choiseShowMsg(url, html, imageV, imageH, content);
					
				}
			});
			return v; 
			} 
	
	
	public void showFirst(){
		
		// Needs at least one entry; this is met whenever getView runs, because a row exists.
		String title = ((AnnouncementData)list.get(0).get("apkdata")).getTitle();
		String content = ((AnnouncementData)list.get(0).get("apkdata")).getContent();
		String url = ((AnnouncementData)list.get(0).get("apkdata")).getUrl();
		String html = ((AnnouncementData)list.get(0).get("apkdata")).getHtml();
		String imageH = ((AnnouncementData)list.get(0).get("apkdata")).getImageH();
		String imageV = ((AnnouncementData)list.get(0).get("apkdata")).getImageV();
		
		texttitle.setText(title);
		
		choiseShowMsg(url, html, imageV, imageH, content);
		
	}
	
	/**
	 * Tries url, then html, then content, and treats both null and the literal text "null" as
	 * absent. For example, url "null", html "<p>x</p>", portrait mode and imageV "a.png" load the
	 * image tag for a.png followed by <p>x</p>. When every input is absent, the detail views keep
	 * whatever they showed before.
	 */
	public void choiseShowMsg(String url,String html,String imageV,String imageH,String content){
		
		if(url!=null&&!url.equals("null")){
			ZLog.log("1");
			webview.setVisibility(View.VISIBLE);
			textcontent.setVisibility(View.GONE);
			webview.loadUrl(url);
		}
		else if(html!=null&&!html.equals("null")){
			ZLog.log("2");
			webview.setVisibility(View.VISIBLE);
			textcontent.setVisibility(View.GONE);
			webview.loadDataWithBaseURL(null, choiseShowImage(imageH,imageV)+html, "text/html", "UTF-8", null);
		}
		else if(content!=null&&!content.equals("null")){
			ZLog.log("3");
			webview.setVisibility(View.GONE);
			textcontent.setVisibility(View.VISIBLE);
			textcontent.setText(content);
			// The WebView is hidden here but still receives any image markup, which is "" when
			// both images are absent.
			webview.loadDataWithBaseURL(null, choiseShowImage(imageH,imageV), "text/html", "UTF-8", null);
		}
		else {
			ZLog.log("4");
		}
	}
	
	

	/**
	 * Landscape prefers imageH and portrait prefers imageV. The other image is used when the
	 * preferred one is null or "null". Returns "" when both are. A tag returned is also stored
	 * in imageData.
	 */
	public String choiseShowImage(String imageH,String imageV){
		
		if(Utils.getIsLandScape()){
			if(imageH!=null&&!imageH.equals("null")){
				imageData = "<img style='max-width:100%;height:auto' src='"+imageH+"'/><br>";
				return imageData;
			}
			else if(imageV!=null&&!imageV.equals("null")){
				imageData = "<img style='max-width:100%;height:auto' src='"+imageV+"'/><br>";
				return imageData;
			}
		}
		else{
			if(imageV!=null&&!imageV.equals("null")){
				imageData = "<img style='max-width:100%;height:auto' src='"+imageV+"'/><br>";
				return imageData;
			}
			else if(imageH!=null&&!imageH.equals("null")){
				imageData = "<img style='max-width:100%;height:auto' src='"+imageH+"'/><br>";
				return imageData;
			}
		}
		
		return "";
	}
	
}
