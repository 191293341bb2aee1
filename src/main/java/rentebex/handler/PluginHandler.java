/*
 * Loads the plugin configuration, registers each platform's application-init class, and routes
 * calls by method name to the loaded plugin objects through reflection. initAppliction must run
 * first: it prepares PluginFactory and builds the single shared handler, whose constructor reads
 * the config and registers the init classes, so getInstance returns null until then. init later
 * loads the SDK plugins, guarded by the static inited flag. callArgs, callStringArgs and call then
 * look methods up on whatever PluginFactory currently holds.
 */
package rentebex.handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import rentebex.config.PluginConfig;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PluginFactory;
import rentebex.modules.ApplicationInit;
import rentebex.modules.Plugin;
import rentebex.modules.StartInit;
import rentebex.utils.ZLog;

public class PluginHandler {
	
	/**
	 * Static, so it is shared by every instance; it is set before plugin loading starts, so any
	 * later init call only logs a warning and returns.
	 */
	public static Boolean inited = false;
	
	private static PluginHandler mPluginHandler;
	public PluginConfig config;
	
	public static PluginHandler getInstance(){
		return mPluginHandler;
	}
	
	/**
	 * 初始化插件配置
	 */
	public static void initAppliction(){
		/**数据初始化工厂*/
		PluginFactory.init();
		// PluginFactory.init runs on every call, but the handler, and with it the config read and
		// init-class registration, is created only on the first call.
		if(mPluginHandler==null){
			mPluginHandler = new PluginHandler();
		}
	}
	
	/**
	 * 构造方法
	 */
	public PluginHandler(){
		/**插件配置表*/
		config = new PluginConfig("kengpluginv2.config");
		// Registration runs inside the constructor, so config must be assigned before it; building
		// another PluginHandler directly would repeat the registration calls.
		onInitAllPlugin();
	}
	
	/**
	 * 初始化所有Plugin开放接口
	 */
	private void onInitAllPlugin(){
		String[] platforms = config.getInitPayformName();
		// With no platform list, nothing is registered and the handler stays usable with an empty
		// setup.
		if(platforms==null){
			ZLog.warring("读取拓展映射配置表失败，配置表为空");
			return;
		}
		
		for(String platform:platforms){
			String applictionInit = config.getInitClassName(platform);
			// Platforms with no init class are skipped.
			if(applictionInit!=null)ApplicationInitFactory.initApplictionInitClass(applictionInit);
		}
	}
	
	/**
	 * 初始化插件
	 */
	public void init() {
  		if(inited){
    		ZLog.warring("插件已初始化");
    		return;
    	}
		inited = true;
		PluginFactory.initPlugin(config.getSDKPlatformNames());
  	}
	
	/**
	 * 获取StartPlugin对象
	 */
	public StartInit getStartPlugin(){
		// Returns the first registered init object that implements StartInit, in the iteration
		// order of the factory's map, or null when none does.
		for (Map.Entry<String, ApplicationInit> entry:ApplicationInitFactory.getApplictionInitList().entrySet()) {
			ApplicationInit applicationInit = entry.getValue();
			if(applicationInit instanceof StartInit){
				return (StartInit) applicationInit;
			}
		}
		return null;
	}
	
	/**
	 * Tries each loaded plugin in turn: the first whose class has a public method with this name
	 * and as many String parameters as args holds (0 to 5) is invoked, and its result is cast to
	 * String. Plugins without such a method, or whose call throws one of the caught reflective
	 * exceptions, are passed over silently. With more than 5 args no branch matches, so every
	 * plugin is skipped and null is returned.
	 */
	public String callStringArgs(String methodName,String[] args){
		Object returnData = null;
		for (Map.Entry<String, Plugin> entry:PluginFactory.getPlugins().entrySet()) {
			try {
				
				if(args.length==0){
					Method method = entry.getValue().getClass().getMethod(methodName);
					returnData = method.invoke(entry.getValue());
					return (String) returnData;
				}
					
				if(args.length==1){
					Method method = entry.getValue().getClass().getMethod(methodName,String.class);
					returnData = method.invoke(entry.getValue(), args[0]);
					return (String) returnData;
				}
				
				if(args.length==2){
					Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class);
					returnData = method.invoke(entry.getValue(), args[0],args[1]);
					return (String) returnData;
				}
				
				if(args.length==3){
					Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class,String.class);
					returnData = method.invoke(entry.getValue(), args[0],args[1],args[2]);
					return (String) returnData;
				}
				
				if(args.length==4){
					Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class,String.class,String.class);
					returnData = method.invoke(entry.getValue(), args[0],args[1],args[2],args[3]);
					return (String) returnData;
				}
				
				if(args.length==5){
					Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class,String.class,String.class,String.class);
					returnData = method.invoke(entry.getValue(), args[0],args[1],args[2],args[3],args[4]);
					return (String) returnData;
				}
				
			} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {
				
			}
		}
		// Reached when no plugin answered, which includes an empty plugin map.
		return null;
	}
	
	/**
	 * 反射调用插件方法，最多支持5个String参数
	 */
	public Boolean callArgs(String methodName,String[] args) {
		// Uses the same lookup as callStringArgs but ignores the return value, answering true once
		// one plugin's method has run.
		for (Map.Entry<String, Plugin> entry:PluginFactory.getPlugins().entrySet()) {
			try {

				if(args.length==0){
					Method method = entry.getValue().getClass().getMethod(methodName);
					method.invoke(entry.getValue());
					return true;
				}
				
				if(args.length==1){
					Method method = entry.getValue().getClass().getMethod(methodName,String.class);
					method.invoke(entry.getValue(), args[0]);
					return true;
				}
				
				if(args.length==2){
					Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class);
					method.invoke(entry.getValue(), args[0],args[1]);
					return true;
				}

				if(args.length==3){
					Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class,String.class);
					method.invoke(entry.getValue(), args[0],args[1],args[2]);
					return true;
				}

				if(args.length==4){
					Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class,String.class,String.class);
					method.invoke(entry.getValue(), args[0],args[1],args[2],args[3]);
					return true;
				}
				
				if(args.length==5){
					Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class,String.class,String.class,String.class);
					method.invoke(entry.getValue(), args[0],args[1],args[2],args[3],args[4]);
					return true;
				}
				// Reached only for more than 5 args, and it returns on the first plugin, so the
				// remaining plugins are not tried.
				return false;

			} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {
				
			}
		}
		// False when the map is empty or no plugin had a matching public method that ran without a
		// caught exception.
		return false;
	}

	/**
	 * Varargs form: call("m", "a", "b") passes a two-element array and call("m") an empty one, and
	 * both reach callArgs unchanged.
	 */
	public Boolean call(String methodName,String...args) {
		return callArgs(methodName,args);
	}
}
