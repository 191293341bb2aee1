/*
 * Reports ad events and error logs to the server. When KengSDK reports v3 support it uses the
 * endpoint under ApiHandler.rootv3 with the KENG_V3_APPKEY meta-data value; otherwise it uses the
 * older relative path.
 */
package rentebex.handler;

import java.util.HashMap;
import java.util.Map;

import rentebex.core.KengSDK;
import rentebex.utils.Utils;

/**
 * 数据统计
 *
 */
public class StatisticsHandler {
	
	/**
	 * 广告数据统计
	 * @param action
	 * @param adKey
	 * @param adType
	 */
	public static void reportAdAction(String action,String adKey,String adType){
		/**用户数据统计*/
		if(KengSDK.getInstance().isV3Support()){
			
			// v3 expects request_fail, so the camelCase action requestFail is renamed, and the
			// value is sent under "event", while the older API receives it under "action".
			if("requestFail".equals(action)){
				action = "request_fail";
			}
			
			Map<String, Object> params = new HashMap<>();
			params.put("event", action);
			params.put("adKey", adKey);
			params.put("adType", adType);
			ApiHandler.post(ApiHandler.rootv3+"statistics/nl/report/adEvent", params, null, Utils.getMetaDataKey("KENG_V3_APPKEY"));
			
		}else{
			
			Map<String, Object> params = new HashMap<>();
			params.put("action", action);
			params.put("adKey", adKey);
			params.put("adType", adType);
			ApiHandler.post("statistics/api/reportAdAction", params, null);
		}
	}
	
	/**
	 * 日志上报
	 * @param position 游戏位置
	 * @param errLog 错误日志
	 * @param errData 错误参数
	 * @param type 错误类型
	 * @param level 错误等级
	 */
	public static void reportErrorLog(String position,String errLog,String errData,String type,int level){
		/**用于日志数据统计*/
		if(KengSDK.getInstance().isV3Support()){
			Map<String, Object> params = new HashMap<>();
			params.put("position", position);
			params.put("errLog", errLog);
			params.put("errData", errData);
			params.put("type", type);
			// v3 receives level as a number, while the older API receives its decimal string, so 2
			// is sent there as "2".
			params.put("level", level);
			ApiHandler.post(ApiHandler.rootv3+"statistics/nl/report/error", params, null, Utils.getMetaDataKey("KENG_V3_APPKEY"));
		}else{
			Map<String, Object> params = new HashMap<>();
			params.put("position", position);
			params.put("errLog", errLog);
			params.put("errData", errData);
			params.put("type", type);
			params.put("level", String.valueOf(level));
			ApiHandler.post("statistics/api/reportErrorLog", params, null);
		}
	}
}
