/*
 * Sends orders to a remote order service with Volley and asks it to verify them. The field-based
 * client overloads first record the order locally through PayOrderIDHandler.pushOrderID. They then
 * collect the order fields into a map and pass it to the map-based client. That method signs the
 * map, turns it into JSON with a sign field and POSTs it to API plus api/order/client. verify
 * signs only the order id and sends it in a GET path, and results reach the caller only through
 * PayApiListener callbacks, which may be null.
 */
package rentebex.handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.data.ProductData;
import rentebex.listeners.PayApiListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class PayApiHandler {

	/**
	 * 请修改此处参数
	 */
	public static String PayApiHandlerAA = "ab";
	/**
	 * API below is computed once from these two fields when the class initializes, so assigning
	 * them later does not change the endpoint.
	 */
	public static String PayApiHandlerbb = "cd";

	/**
	 * 以下内容不要修改
	 */
	public static String API = "https://api.paysdk." + PayApiHandlerAA + PayApiHandlerbb + ".example/";

	/**
	 * 客户端下单接口
	 */
	public static void client(String order, int productID, int delivery, Boolean autoGetPrice, PayApiListener payApiListener){
		// Name and price come from the product table of PayHandler's singleton; when autoGetPrice
		// is true the priced overload also sends money and channelId, otherwise neither is sent.
		ProductData payData = PayHandler.getInstance().payCodes.getProductData(productID);
		if(autoGetPrice){
			client(order, productID, payData.getName(), payData.getPrice(), delivery, payApiListener);
		}else{
			client(order, productID, payData.getName(), delivery, payApiListener);
		}
	}

	public static void client(String order, int productID, String productName, int delivery, PayApiListener payApiListener){

		ZLog.log("输出当前orderId:" + order + "--" + productID + "--" + delivery);
		// 推入订单
		PayOrderIDHandler.pushOrderID(order, productID, delivery);

		// The local record is pushed before any request is built, so it exists even if the request
		// later fails.
		Map<String, Object> params = new HashMap<>();
		// 游戏编号
		String appKey = Utils.getMetaDataKey("KENG_APPKEY");
		// 参与参数
		params.put("appKey", appKey);
		// 游戏内部版本号
		params.put("appVersion", Utils.getVersionCode());
		// 计费点编号
		params.put("commodityId", productID);
		// 商品名称
		params.put("commodityName", productName);
		// 发货状态
		params.put("deliveryState", delivery);
		// 网络运营商方式 网络请求方式
		params.put("networkingWay", Utils.getNetworkType());
		// 下单时间
		params.put("orderCreateTime", new Date().getTime());
		// 订单号
		params.put("orderId", order);
		// 用户网络设备id
		params.put("userPhoneId", Utils.getDeviceId());

		client(params, payApiListener);
	}

	public static void client(String order, int productID, String productName, float price, int delivery, PayApiListener payApiListener){

		// 推入订单
		PayOrderIDHandler.pushOrderID(order, productID, delivery);

		// Same fields as the unpriced overload, plus money sent as the float's string form (for
		// example 6.0f becomes "6.0") and channelId from the KENG_CHANNEL metadata.
		Map<String, Object> params = new HashMap<>();
		// 游戏编号
		String appKey = Utils.getMetaDataKey("KENG_APPKEY");
		// 参与参数
		params.put("appKey", appKey);
		// 游戏内部版本号
		params.put("appVersion", Utils.getVersionCode());
		// 计费点编号
		params.put("commodityId", productID);
		// 商品名称
		params.put("commodityName", productName);
		// 发货状态
		params.put("deliveryState",delivery);
		// 订单金额
		params.put("money", String.valueOf(price));
		// 网络运营商方式 网络请求方式
		params.put("networkingWay", Utils.getNetworkType());
		// 下单时间
		params.put("orderCreateTime", new Date().getTime());
		// 订单号
		params.put("orderId", order);
		// 用户网络设备id
		params.put("userPhoneId", Utils.getDeviceId());
		// 渠道
		params.put("channelId", Utils.getMetaDataKey("KENG_CHANNEL"));

		client(params, payApiListener);
	}

	public static void client(Map<String, Object> params, PayApiListener payApiListener){

		// The signature is computed over params before sign is added, so it never covers itself;
		// here it is upper-cased, whereas verify sends its signature as returned.
		String sign = ClientGetSignatureUtils.getSign(params).toUpperCase();
		// 从Map中生成参与参数
		final JSONObject jsonObject = getParams(params, sign);

		ZLog.log("client.json=" + jsonObject.toString());

		// 向订单系统发起请求链接
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				API + "api/order/client",
				jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						ZLog.log("支付请求完成：" + jsonObject.toString());
						if(payApiListener != null){
							// The code passed on is the response object's hashCode, not a value
							// read from the body, so callers must parse the JSON text to learn the
							// result.
							payApiListener.onCallBack(jsonObject.hashCode(), jsonObject.toString());
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(payApiListener != null){
					// Errors also report a hashCode as the code, with the message prefixed.
					payApiListener.onError(error.hashCode(), "无法产生订单：" + error.getMessage());
				}
			}
		});

		// 发起请求
		Volley.newRequestQueue(Utils.getContext()).add(jsonObjectRequest);
	}

	/**
	 * 本地订单发货接口
	 */
	public static void delivery(String order){

	}

	/**
	 * 从订单系统兑换商品接口
	 */
	public static void verify(final String orderId, final PayApiListener payApiListener){
		// Only orderId is signed, and both it and the signature become path segments, as in
		// api/order/verify/<orderId>/<sign>.
		Map<String, Object> tempParams = new HashMap<>();
		tempParams.put("orderId", orderId);
		String sign = ClientGetSignatureUtils.getSign(tempParams);

		ZLog.log("订单系统兑换中，输出orderId："+orderId+"，输出params："+tempParams+"，输出sign："+sign);
		ZLog.log("订单系统兑换中，输出api地址："+API + "api/order/verify/" + orderId + "/" + sign);

		// 向订单系统发起请求链接
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				API + "api/order/verify/" + orderId + "/" + sign,
				(JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						ZLog.log("订单系统兑换中，输出jsonobj："+ jsonObject);
						if(payApiListener != null){
							try {
								// Unlike client, the callback code is the body's integer code
								// field; if that field is missing or not a number, the exception
								// is printed and the listener is never called.
								int code = jsonObject.getInt("code");
								payApiListener.onCallBack(code, jsonObject.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(payApiListener != null){
					// The error code is the error's hashCode, and the message is passed without a
					// prefix.
					payApiListener.onError(error.hashCode(), error.getMessage());
				}
			}
		});

		// 发起请求
		Volley.newRequestQueue(Utils.getContext()).add(jsonObjectRequest);
	}

	/**
	 * 生成参数转为json对象 json obj
	 * @param params
	 * @param sign
	 * @return
	 */
	public static JSONObject getParams(Map<String, Object> params, String sign){

		try {
			JSONObject jsonObject = new JSONObject();

			// Every map entry is copied as is and sign is written last, so a sign key already in
			// params is replaced.
			for(String key:params.keySet()){
				jsonObject.put(key, params.get(key));
			}

			jsonObject.put("sign", sign);

			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when a JSONException was thrown.
		return null;
	}
}
