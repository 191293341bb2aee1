/*
 * Lists waiting order IDs from PayOrderIDHandler on one screen, with a close button that finishes
 * it. onCreate hides both the list layout and the empty-state image, then getData makes one of
 * them visible. The layout views must therefore be found before the adapter is built. Each entry
 * is wrapped in a map under the key "orderdata" and handed to PayOrderIDExchangeAdapter.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.handler.PayOrderIDHandler;
import rentebex.utils.Utils;

public class PayOrderIDExchangeActivity   extends KengBaseActivity{
	

	private ListView listview ;
	private Button closeBtu ;
    private ImageView imageTips ;
	private PayOrderIDExchangeAdapter adapter ;
	private LinearLayout llayout ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rentebex_payorderexchange_view);
		
		llayout = findViewById(R.id.payorder_listviewlayout);
		llayout.setVisibility(View.GONE);
		
		imageTips = findViewById(R.id.payorder_viewtips);
		imageTips.setVisibility(View.GONE);
		
        listview = findViewById(R.id.payorder_listview);
        // Turns off the overscroll effect when the list is dragged past its ends.
        listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// getData toggles llayout and imageTips, so both must already be assigned when this runs.
		adapter = addListview(getData());
		listview.setAdapter(adapter);
		
		closeBtu = findViewById(R.id.payorder_view_closebtu);
		closeBtu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) { 
                finish();
			}
		});
	}
	
	/**
	 * The from keys and to view ids pair by index, so each key's value goes to the view at the
	 * same position.
	 */
	public PayOrderIDExchangeAdapter addListview(ArrayList<Map<String,Object>> list) {
		//把数据变为ListView可识别的格式   
		PayOrderIDExchangeAdapter listem = new PayOrderIDExchangeAdapter(PayOrderIDExchangeActivity.this,   
		                list,   
		                R.layout.rentebex_payorderexchange_listview_item,   
		                new String[] {"goodsmsg","msgmsg","mountmsg","timemsg","orderidmsg","btu"},     
		                new int[] {R.id.payorder_listview_goodsmsg,R.id.payorder_listview_msgmsg,R.id.payorder_listview_mountmsg,R.id.payorder_listview_timetmsg,R.id.payorder_listview_orderidmsg,R.id.payorder_listview_button});
		return listem;   
	} 
	
	//获取数据
	private ArrayList<Map<String,Object>> getData() {
		ArrayList<Map<String,Object>> list = new ArrayList<Map<String,Object>>();

		ArrayList alist = PayOrderIDHandler.getWaitingOrderIDDatas();
		 
	    // A null or empty result shows the tip image and returns an empty list, giving an adapter
	    // with no rows.
	    if(alist==null||alist.size()==0){
	    	llayout.setVisibility(View.GONE);
            imageTips.setVisibility(View.VISIBLE);
        
	    }
		else{
			llayout.setVisibility(View.VISIBLE);
            imageTips.setVisibility(View.GONE);
			
			for(int i=0;i<alist.size();i++){
				
				Map<String,Object> map = new HashMap<String,Object>();   
				map.put("orderdata", alist.get(i));
				
				list.add(map);
			}
		}
		return list;   
	}

	/**
	 * Starts from Utils.getContext(), which is cast to Activity, so that context must be an
	 * Activity.
	 */
	public static void show() {

		Intent intent = new Intent(Utils.getContext(),PayOrderIDExchangeActivity.class);
		((Activity) Utils.getContext()).startActivity(intent);
	}
}
