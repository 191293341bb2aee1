/*
 * Starts the splash ad for the platform chosen by the START_AD plan, or by the first default
 * platform when that plan is missing, and reports the outcome through a CommonCallListener. Each
 * failure to find a platform, a class name or a loadable class ends in onError with code 404, and
 * the splash ad's close event is turned into onSuccess.
 */
package rentebex.handler;

import rentebex.config.PlansConfig;
import rentebex.config.PublicizesConfig;
import rentebex.factorys.PublicizesFactory;
import rentebex.listeners.AdListener;
import rentebex.listeners.CommonCallListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class StartAdHandler {
	
	private static StartAdHandler mStartAdHandler;
	
	public static StartAdHandler getInstance() {
		if(mStartAdHandler==null){
			mStartAdHandler = new StartAdHandler();
		}
		
		return mStartAdHandler;
	}
	
	public void requestOtherStartAd(CommonCallListener listener){
		
		/**获取开屏广告类型*/
		PlansConfig plansConfig = PublicizesHandler.getInstance().plans.getPlanConfig("START_AD");
		String currentAdLibName = null;
		if(plansConfig!=null){
			ZLog.log("已配置START_AD广告位，正在查询广告方案可用性");
			currentAdLibName = plansConfig.getWeightAdPlatformKey("start");
		}else{
			if(PublicizesConfig.adPlatfromNames!=null&&PublicizesConfig.adPlatfromNames.length>0){
				currentAdLibName = PublicizesConfig.adPlatfromNames[0];
				ZLog.log("使用缺省广告配置："+currentAdLibName);
			}
		}
		
		// A plan that exists but yields no platform also ends here, because the default platform
		// is used only when the plan is missing.
		if(currentAdLibName==null){
			listener.onError(404, "开屏类不存在");
			return;
		}

		ZLog.log("开屏:"+ currentAdLibName);
		String startClassName = PublicizesHandler.getInstance().config.getStartClassName(currentAdLibName);
		if(startClassName==null){
			listener.onError(404, "开屏类名不存在");
			return;
		}
		
		if(Utils.foundClass(startClassName)){
			/**实例化并初始化开屏接口*/
			PublicizesFactory.newStartAdInstance(startClassName).onInit(new AdListener() {
				@Override
				public void onError(int code, String msg) {listener.onError(code, msg);}
				/**创建结束，可以自动进入游戏*/
				@Override
				public void onClose() {listener.onSuccess();}
				/**实现AdListener接口中的方法*/
				@Override
				public void onShow() {}
				@Override
				public void onClick() {}
				@Override
				public void onDataResuest() {}
			});
		}else{
			listener.onError(404, "开屏类型不存在:"+startClassName);
		}
	}
}
