/*
 * Owns the ad setup and decides which ad platform shows an ad for a named position. initAppliction
 * prepares PublicizesFactory, builds the shared handler with its config and PlansHandler, and
 * registers each platform's init-type ads and init classes; init then registers the video,
 * interstitial ("ad") and banner classes. showAd, showVideoAd and showBannerAd all go through
 * showZAd, which checks the position's PointConfig and interval, picks a platform by plan weight,
 * resolves its class for the ad type and calls onShow. The banner on screen is kept in
 * currentBannerAd, so no second banner opens until closeBannerAd clears it.
 */
package rentebex.handler;

import java.util.Map;

import rentebex.config.AdParmasConfig;
import rentebex.config.PlansConfig;
import rentebex.config.PointConfig;
import rentebex.config.PublicizesConfig;
import rentebex.core.KengSDK;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PublicizesFactory;
import rentebex.modules.BannerAd;
import rentebex.modules.BaseAd;
import rentebex.modules.FlowAd;
import rentebex.modules.FlowDataAd;
import rentebex.modules.ZAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 广告句柄
 *
 */
public class PublicizesHandler {

	public PlansHandler plans;
	public PublicizesConfig config;
	
	private static PublicizesHandler mAdHandler;
	
	public static PublicizesHandler getInstance(){
		return mAdHandler;
	}
	
	/**
	 * 初始化广告句柄
	 */
	public static void initAppliction(){
		PublicizesFactory.init();
		if(mAdHandler==null){
			mAdHandler = new PublicizesHandler();
		}
		// Runs on every initAppliction call, not only when the handler is first built.
		getInstance().initNeedLibs();
	}
	
	/**
	 * 广告
	 */
	public PublicizesHandler(){
		/**广告配置表*/
		config = new PublicizesConfig("kengadv2.config");
		/**方案句柄*/
		plans = new PlansHandler();
	}

	public void initNeedLibs(){
		ZLog.log("初始化needLibs:"+ PublicizesConfig.adPlatfromNames);
		// With no platform names nothing is registered, not even the init-type ads.
		if(PublicizesConfig.adPlatfromNames ==null) return;
		PublicizesFactory.initZAd(PublicizesConfig.adPlatfromNames,"init");
		for(String platform: PublicizesConfig.adPlatfromNames){
			String applictionInit = config.getInitClassName(platform);
			if(applictionInit!=null)ApplicationInitFactory.initApplictionInitClass(applictionInit);
		}
	}

	/**
	 * Each call registers one type key for every platform in the static list.
	 */
	public void init(){
		/**初始化激励视频实体类*/
		PublicizesFactory.initZAd(PublicizesConfig.adPlatfromNames,"video");
		/**初始化插屏实体类*/
		PublicizesFactory.initZAd(PublicizesConfig.adPlatfromNames,"ad");
		/**初始化Banner类型*/
		PublicizesFactory.initZAd(PublicizesConfig.adPlatfromNames,"banner");
	}
  	
  	/**
  	 * 显示广告
  	 * @param adPos
  	 */
  	public void showAd(String adPos){
  		showZAd(adPos,"ad");
  	}
  	
  	/**
  	 * 显示奖励广告
  	 * @param adPos
  	 */
  	public void showVideoAd(String adPos){
  		showZAd(adPos,"video");
  	}
  	
  	/**
  	 * 显示Banner广告
  	 * @param adPos
  	 */
  	public void showBannerAd(String adPos){
		// Ignored while a banner is tracked; closeBannerAd must run before another one can be
		// shown.
		if(currentBannerAd==null){
			showZAd(adPos,"banner");
		}
  	}
  	
  	public void closeBannerAd(){
  		if(currentBannerAd==null){
  			return;
  		}
  		currentBannerAd.onClose();
  		// Clearing the field is what lets showBannerAd open the next banner.
  		currentBannerAd = null;
  	}
	
	/**
	 * 判断广告位是否可用
	 * @param adPos
	 */
	public Boolean isAvailable(String adPos){
		// True only when the position has a PointConfig and its plan reports that position's own
		// configured type as available.
		PointConfig pointConfig = plans.getPointConfig(adPos);
		if(pointConfig!=null){
			if(pointConfig.plan.isAvailable(pointConfig.getType())){
				return true;
			}
		}
		return false;
	}
  	
  	/**当前显示的Banner广告*/
    public BannerAd currentBannerAd;
  	
  	/**
  	 * 广告展示
  	 * @param adPos
  	 * @param adType
  	 */
  	private void showZAd(String adPos,String adType){
    	ZLog.log("Show ad adPos is "+adPos);
    	String currentAdLibsName = null;
		/**获取广告配置*/
		PointConfig pointConfig = plans.getPointConfig(adPos);
		// The interval starts at 1; with an AdParmasConfig for the position it becomes that
		// config's ad_interval value, default "3"; video and banner are forced back to 1. Example:
		// a position with ad_interval "5" passes 5 to canShow for "ad" but 1 for "video". A
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		String count = "1";
		AdParmasConfig adParamsConfig = KengSDK.getInstance().getAdParamsConfig(adPos);
		/**广告间隔*/
		if(adParamsConfig!=null){
			count = adParamsConfig.getParmas("ad_interval","3");
		}
		/**激励视频广告不在控制之类*/
		if("video".equals(adType)||"banner".equals(adType)){
			count = "1";
		}
		ZLog.log("输出当前间隔次数："+count+"，输出当前广告位："+adPos);
		/**获取广告点配置，判断广告位当前是否可展示*/
		if(pointConfig==null||!pointConfig.canShow(Integer.parseInt(count))){
			/**本地未进行配置，正在尝试显示广告 或者未处理好广告库调用频次限制*/
			if(pointConfig!=null){
				/**本地已经配置好，正在继续处理广告*/
				ZLog.log("广告位["+adPos+"]还正在尝试"+pointConfig.getCount()+"次调用，每"+count+"次会成功调用1次");
				// A configured position refused by canShow only logs and returns.
				return;
			}else{
				// Unconfigured positions fall back to local mode only when the meta-data key
				// KENGSDK_PLANS_DISABLE equals "open".
				boolean isLocal = "open".equals(Utils.getMetaDataKey("KENGSDK_PLANS_DISABLE"));
				if(isLocal){
					if(PublicizesConfig.adPlatfromNames!=null){
						// Walks the platforms from last to first and shows the first that resolves
						// to a ZAd; for example, with [A, B, C] and no class for C, B is shown and
						// A is never tried.
						for(int i=PublicizesConfig.adPlatfromNames.length-1;i>=0;i--){
							currentAdLibsName = PublicizesConfig.adPlatfromNames[i];
							if(currentAdLibsName==null) continue;
							String zAdName = config.getZAdClassName(currentAdLibsName,adType);
							ZAd zAd = PublicizesFactory.getZAdFormClass(zAdName);
							ZLog.log("showZAd:"+currentAdLibsName+","+zAd+","+zAdName);
							/**显示广告*/
							if(zAd==null) continue;
							if(zAd instanceof BannerAd){
								currentBannerAd = (BannerAd) zAd;
							}
							if(zAd instanceof BaseAd){
								((BaseAd) zAd).onShow();
							}
							return;
						}
					}else{
						ZLog.log("广告位[PublicizesConfig.adPlatfromNames]缺省配置为null");
					}
				}else{
					ZLog.log("广告位["+adPos+"]未配置！");
				}
				return;
			}
		}

		// The requested type must match the position's configured type, otherwise nothing is
		// shown.
		if(adType.equals(pointConfig.getType())){
			currentAdLibsName = pointConfig.plan.getWeightAdPlatformKey(adType);
		}else{
			ZLog.log("广告位["+adPos+"]类型不是["+adType+"]类型，请调整");
			return;
		}
		
		// A null platform from the weighted choice shows nothing, and since instanceof is false
		// for null, an unresolved class shows nothing either.
		if(currentAdLibsName!=null){
			String zAdName = config.getZAdClassName(currentAdLibsName,adType);
			ZAd zAd = PublicizesFactory.getZAdFormClass(zAdName);
			ZLog.log("showZAd:"+currentAdLibsName+","+zAd+","+zAdName);
			/**显示广告*/
			if(zAd instanceof BannerAd){
				currentBannerAd = (BannerAd) zAd;
			}
			if(zAd instanceof BaseAd){
				/**显示广告*/
				((BaseAd) zAd).onShow();
			}
		}
  	}

	public FlowDataAd createFlowAd(){
		/**获取数据*/
		PlansConfig plansConfig = PublicizesHandler.getInstance().plans.getPlanConfigByName("CommentAd");
		String currentAdLibName = null;
		if(plansConfig!=null){
			ZLog.log("已配置COMMENT_AD广告方案，输出广告方案："+plansConfig);
			currentAdLibName = plansConfig.getWeightAdPlatformKey();
			if(currentAdLibName==null){
				ZLog.error("信息流广告方案配置为空，请核实后台是否添加对应配置");
				return null;
			}
		}else{
			// Without a CommentAd plan the method still continues, passing a null platform name on
			// to getBannerClassName.
			ZLog.error("未配置信息流广告方案，请核实后台是否添加对应配置");
		}
		ZLog.log("信息流广告标识:"+ currentAdLibName);
		String bannerClassName = PublicizesHandler.getInstance().config.getBannerClassName(currentAdLibName);

		// Flow ads are keyed by class name; the entry whose key equals the platform's banner class
		// name builds the ad, otherwise null is returned.
		for(Map.Entry<String, FlowAd> entry: PublicizesFactory.getAllFlowAd().entrySet()){
			if(entry.getKey().equals(bannerClassName)){
				ZLog.log("返回信息流广告");
				return entry.getValue().createAd();
			}
		}
		return null;
	}
}
