/*
 * Holds lookup tables for ad points, plans and publishing platforms as static maps keyed by
 * string. The constructor creates these maps, so each new instance replaces them for all
 * instances, and they are null until the first instance is built. The getters are instance methods
 * that read those shared maps. initAdPlanData only reports success to a non-null listener and sets
 * the inited flag.
 */
package rentebex.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.config.PlansConfig;
import rentebex.config.PointConfig;
import rentebex.config.PublicizesPlatformConfig;
import rentebex.listeners.PostListener;
import rentebex.utils.SDKUtils;

public class PlansHandler {
	
	// 存储广告数据
	private static Map<String, PointConfig> pointConfigs;
	// 存储计划数据
	private static Map<String, PlansConfig> plansConfigs;
	// 存储发布平台数据集合
	private static Map<String, PublicizesPlatformConfig> publicizesPlatformConfigs;
	
	private static Boolean inited = false;
	
	public PlansHandler(){
		pointConfigs = new HashMap<String, PointConfig>();
		plansConfigs = new HashMap<String, PlansConfig>();
		publicizesPlatformConfigs = new HashMap<String, PublicizesPlatformConfig>();
	}
	
	public static void initAdPlanData(PostListener handler){
		
		// Both branches give the same result: a non-null handler gets onSuccess(null) whether or
		// not inited is already set.
		if (inited && handler != null) {
			handler.onSuccess(null);
			return;
		}
		if (handler != null) {
			handler.onSuccess(null);
		}
		
		inited = true;
	}
	
	public PointConfig getPointConfig(String pointKey){
		// Returns null both for an absent key and for a key mapped to null.
		if (pointConfigs.containsKey(pointKey)) {
			PointConfig config = pointConfigs.get(pointKey);
			if (config != null) {
				return config;
			}
		}
		return null;
	}
	
	public PlansConfig getPlanConfig(String pointKey){
		PointConfig config = getPointConfig(pointKey);
		if(config != null){
			// A plan is reached through its point's plan field, so an unknown point key yields
			// null.
			return config.plan;
		}
		return null;
	}
	
	public PlansConfig getPlanConfigByName(String plansKey){
		if (plansConfigs.containsKey(plansKey)) {
			return plansConfigs.get(plansKey);
		}
		return null;
	}
	
	public PublicizesPlatformConfig getPubliceizesPlatformConfig(String platform){
		if (publicizesPlatformConfigs.containsKey(platform)) {
			return publicizesPlatformConfigs.get(platform);
		}
		return null;
	}
	
	public ArrayList<String> getPlansArrayList(){
		// This list is built from the point map, not the plan map.
		return SDKUtils.mapToArrayList(pointConfigs);
	}
	
	public ArrayList<String> getPublicizesPlatformConfigArrayList(){
		return SDKUtils.mapToArrayList(publicizesPlatformConfigs);
	}
}
