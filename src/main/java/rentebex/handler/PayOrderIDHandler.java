/*
 * Keeps a static in-memory list of orders and mirrors it to shared storage under
 * pay_order_id_manager as a JSON array of orderId, payid, state and time. init must run first,
 * since it creates the list that every other method reads. It then reloads stored entries through
 * pushOrderID, which re-reads name, description and price from the product table. Each change
 * rewrites the whole stored array. Lookups by payid or order id feed PayApiHandler.verify, and
 * getOrderID builds new ids from random letters and the clock.
 */
package rentebex.handler;

import android.util.Log;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.config.OrderStateConfig;
import rentebex.data.OrderIDData;
import rentebex.data.ProductData;
import rentebex.listeners.PayApiListener;
import rentebex.utils.SharedObject;
import rentebex.utils.ZLog;

public class PayOrderIDHandler {
	
	/**
	 * 当前订单索引
	 */
	private static ArrayList<OrderIDData> ordersList;

	/**
	 * 订单号随机源
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	
	
	/**
	 * 初始化
	 */
	public static void init(){
		// 初始化list
		ordersList = new ArrayList<>();
		//读数据
		String ArrData = SharedObject.getString("pay_order_id_manager");
		ZLog.log("初始化时，请求订单数据，输出订单数据："+ArrData);
		// 不为空则解析json
		if (ArrData != null) {
			try {
				// 解析json
				JSONArray arrayJson = new JSONArray(ArrData);

				parsing(arrayJson);

			} catch (JSONException e) {
				// A stored string that is not a JSON array is discarded as a whole, leaving the
				// list empty; the bad value stays in storage until the next save.
				Log.e("KengSDK", "Error:Pay order ArrData data is error, ArrData value is '" + ArrData + "'");
				e.printStackTrace();
			}
		}		
	}

	/**
	 * 解析数据
	 * @param arrData
	 */
	private static void parsing(JSONArray arrData) {
		// 循环全部数据
		for (int i = 0; i < arrData.length(); i++){
			// A malformed entry is skipped on its own, so the other entries still load.
			try {
				// 单条订单数据
				JSONObject item = arrData.getJSONObject(i);
				String id = item.getString("orderId");
				int payid = item.getInt("payid");
				int state = item.getInt("state");
				String date = item.getString("time");
				// Reloading goes through pushOrderID, so the array is rewritten after each entry,
				// and an entry whose payid is no longer in the product table is dropped from
				// memory and left out of later saves.
				pushOrderID(id, payid, state, date);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * 获得当前订单索引
	 * @return
	 */
	public static ArrayList<OrderIDData> getOrderIDs(){
		// The live list is returned, so changes made by the caller affect later lookups and the
		// next save.
		return ordersList;
	}

	/**
	 * 推送订单id
	 * 默认使用系统当前精准到秒的时间
	 * @param orderID 订单
	 * @param payid 支付的id
	 * @param state 状态
	 */
	public static void pushOrderID(String orderID, int payid, int state){
		// 默认使用当前时间推入
		pushOrderID(orderID, payid, state, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}
	
	/**
	 * 推送订单id
	 * @param orderID 订单
	 * @param payid 支付的id
	 * @param state 状态
	 * @param arrDate 时间
	 */
	public static void pushOrderID(String orderID, int payid, int state, String arrDate){
		
		ProductData iapData = PayHandler.getInstance().payCodes.getProductData(payid);
		
		// Without product data the order is neither recorded nor saved, and no error reaches the
		// caller.
		if (iapData == null) {
			ZLog.error("计费点信息获取失败，无法获取订单信息!");
			return;
		}
		
		try {
			OrderIDData data = new OrderIDData(orderID, payid, iapData.getName(), iapData.getDesc(), iapData.getPrice(), state, arrDate);
			// There is no duplicate check: pushing the same orderId twice keeps two entries, and
			// lookup by order id returns the first.
			ordersList.add(data);
			
			// 保存数据
			saveOrderIDData();	
		} catch (Exception e) {
			e.printStackTrace();
			ZLog.log("订单存储存在异常，抛出异常："+e.getMessage());
		}
	}
	
	/**
	 * 兑换订单数据
	 * @param payid
	 * @param payApiListener
	 */
	public static void verifyPayID(final int payid, final PayApiListener payApiListener){
		// 获得订单id数据
		OrderIDData data = getOrderIDDataAt(payid);
		// 不为空进行兑换
		if (data != null) {
			// Verification uses the newest order for this payid that still has state 0; with none,
			// the listener receives code 600 at once and no request is made.
			PayApiHandler.verify(data.orderId, payApiListener);
		}else{
			// 为空跳出
			payApiListener.onCallBack(600, "local is null order data.");
		}		
	}
	
	/**
	 * 兑换订单数据
	 * @param orderID
	 * @param payApiListener
	 */
	public static void verifyOrderID(String orderID, final PayApiListener payApiListener){
		// 获得订单id数据
		OrderIDData data = getOrderIDDataAt(orderID);
		// 不为空进行兑换
		if (data != null) {
			// Lookup is by exact orderId, and an unknown id gets the same local 600 result.
			PayApiHandler.verify(data.orderId, payApiListener);
		}else{
			// 为空跳出
			payApiListener.onCallBack(600, "local is null order data.");
		}
	}
	
	/**
	 * 根据订单id发货
	 * @param orderID
	 */
	public static void deliveryOrderID(String orderID){
		//	查找订单号
		OrderIDData data = getOrderIDDataAt(orderID);
		
		// State 1 marks the order delivered; the log below runs even when the id was not found.
		if (data != null) {
			// 发货状态
			data.state = 1;
			// 保存
			saveOrderIDData();
		}
		
		Log.i("KengSDK", orderID + "已成功发货！");
	}

	/**
	 * 设置订单为异常状态
	 * @param orderID
	 */
	public static void errorOrderID(String orderID){
		//	查找订单号
		OrderIDData data = getOrderIDDataAt(orderID);

		// The order is removed before saving, so it vanishes from storage rather than being stored
		// with the error state.
		if (data != null) {
			// 状态设置为无效订单
			data.state = OrderStateConfig.ERROR;
			//从list中移除
			ordersList.remove(data);
			// 保存
			saveOrderIDData();
		}

		Log.i("KengSDK", orderID + "无效订单！");
	}

	/**
	 * 存订单数据
	 */
	private static void saveOrderIDData(){
		ZLog.log("输出当前订单："+ordersList);
		// 新订单数据
		JSONArray arrayJson = new JSONArray();

		// Only these four fields are stored; name, description and price are restored from the
		// product table at init.
		for (OrderIDData data : ordersList){
			try {
				JSONObject item = new JSONObject();
				item.put("orderId",data.orderId);
				item.put("payid",data.payid);
				item.put("state",data.state);
				item.put("time",data.time);

				arrayJson.put(item);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 存储
		SharedObject.updateKey("pay_order_id_manager", arrayJson.toString());
	}

	/**
	 * 根据订单号获得订单数据
	 * @param orderID
	 * @return
	 */
	public static OrderIDData getOrderIDDataAt(String orderID){

		for (OrderIDData data : ordersList) {
			// The first match in insertion order wins.
			if (orderID.equals(data.orderId)) {
				return data;
			}
		}

		return null;
	}

	/**
	 * 根据支付id获得最新订单号
	 * @param payid
	 * @return
	 */
	public static OrderIDData getOrderIDDataAt(int payid){
		// State 0 is the undelivered state that deliveryOrderID changes to 1.
		return getOrderIDDataAt(payid, 0);
	}
	
	/**
	 * 根据支付id和状态获得最新订单号
	 * @param payid
	 * @param state
	 * @return
	 */
	public static OrderIDData getOrderIDDataAt(int payid, int state){
		//	循环所有订单
		for (int i = ordersList.size()-1; i >= 0; i--) {
			// 当前订单
			OrderIDData data = ordersList.get(i);
			// 相同id，发货状态符合
			if (payid == data.payid && data.state == state) {
				// The scan runs from the end, so the most recently pushed match is returned.
				return data;
			}
		}
		return null;
	}
	
	/**
	 * 获得所有未發貨訂單
	 * @return
	 */
	public static ArrayList<OrderIDData> getWaitingOrderIDDatas(){
		// 未發貨訂單集合
		ArrayList<OrderIDData> waitingList = new ArrayList<OrderIDData>();
		// 循環所有訂單
		for (int i = ordersList.size()-1; i >= 0; i--) {
			// 當前訂單
			OrderIDData data = ordersList.get(i);
			// 沒發貨
			if(data.state == 0){
				// Walking backwards makes the result newest first.
				waitingList.add(data);
			}
		}
		return waitingList;
	}
	
	/**
	 * 获得当前是否有漏发货通知
	 * @return
	 */
	public static Boolean hasWaiting(){
		ZLog.log("订单数据:"+ordersList);
		for(OrderIDData data:ordersList){
			// 状态0/2
			if(data.state==0 || data.state==2){
				// State 2 also counts as pending here, although getWaitingOrderIDDatas returns
				// only state 0.
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 生成一个订单 默认36位
	 * @return
	 */
	public static String getOrderID(){
		// 默认36
		return getOrderID(36);
	}

	/**
	 * 生成一个订单 自定义位数，如果超出会只截取时间
	 * @param length
	 * @return
     */
	public static String getOrderID(int length){

		// (长度-4)的一半，4位留给前缀
		int leng = (length-4)/2;

		// 当前时间
		long time = new Date().getTime();

		// timeStr is the millisecond clock in decimal, for example 13 digits.
		String timeStr = time + "";

		// 记录订单号随机部分
		String rand = "";
		// 打乱顺序的对应的字符串
		String letters = "qwertyuioplkjhgfdsazxcvbnm";

		// 如果date的长度大于设定的长度
		if(timeStr.length() > leng){
			// If the time is too long, only its last leng digits are kept: with length 20, leng is
			// 8 and a 13-digit time keeps its last 8, giving 4+8+8 = 20 characters.
			int sub = timeStr.length()-leng;
			timeStr = timeStr.substring(sub);
		}else{
			// This sets leng to timeStr.length(), so the random part matches the time's length and
			// the result is shorter than asked: with the default 36, leng is 16, a 13-digit time
			// makes it 13, and the id is 4+13+13 = 30 characters.
			leng = leng + (timeStr.length()-leng);
		}

		// 循环生成在长度范围内的乱序随机数
		for(int i = 0; i < leng; i++){
			// Each random character is a lowercase letter drawn from the 26-character string letters.
			rand = rand+letters.charAt(RANDOM.nextInt(letters.length()));
		}

		// 返回前缀+随机串+时间
		return "kdyx" + rand + timeStr;
	}
}
