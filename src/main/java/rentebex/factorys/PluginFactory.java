/*
 * Creates plugin components by reflection, resolving plugin names to class names through
 * PluginHandler's config, and keeps them in a static map keyed by class name. init must run first
 * to create the map. Each instance gets the common call listener through onInit and, when it
 * implements ActivityLifeCycle, is added to ActivityLifeCycleHandler. callExit later polls the
 * ExtendPlugin instances and stops at the first whose onExit returns true.
 */
package rentebex.factorys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.PluginHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.ExtendPlugin;
import rentebex.modules.Plugin;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class PluginFactory {

    private static Map<String, Plugin> _pluginmap;

    
    public static void init(){
        _pluginmap = new HashMap<>();
    }

    /**
     * 初始化自定义组件
     * @param plugin
     */
    private static void initPlugin(String name,Plugin plugin) {
        if(plugin != null){
            // Keyed by resolved class name, so if two plugin names map to one class, only the
            // instance created last stays in the map, though the first one stays enrolled with
            // ActivityLifeCycleHandler.
            _pluginmap.put(name,plugin);
            plugin.onInit(KengSDKEvents._getCommonCallListener());
        }
    }

    /**
     * 根据类名获取SDKPlugin实例
     * @param className
     * @return
     */
    public static Plugin getPluginFormClass(String className){
        if(_pluginmap.containsKey(className)){
            return _pluginmap.get(className);
        }
        return null;
    }

    /**
     * 初始化App中的自定义组件
     * @param plugins
     */
    public static void initPlugin(String[] plugins) {
        ZLog.log("开始初始插件");
        // Unlike PayFactory.initPay there is no once-only flag, so a second call creates and
        // initializes every plugin again.
        if(plugins == null) return;
        for (int i = 0; i < plugins.length; i++) {
            String pluginName = plugins[i];
            String plugin = PluginHandler.getInstance().config.getPluginClassName(pluginName);
            ZLog.log("初始化:"+pluginName+":" +plugin);
            if(plugin!=null){
                Plugin initobj = newPluginInstance(plugin);
                initPlugin(plugin,initobj);
                if(initobj instanceof ActivityLifeCycle){
                    ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) initobj);
                }
            }
        }
    }

    public static Plugin newPluginInstance(String pluginClassName) {
        Plugin plugin = null;
        try {
            Class pluginClass = Class.forName(pluginClassName);
            Constructor[] constructors=pluginClass.getConstructors();
            try {
                // Needs a public no-arg constructor first in getConstructors; reflection failures
                // are printed and return null, which initPlugin skips.
                plugin = (Plugin)constructors[0].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ZLog.log("拓展插件类不存在："+pluginClassName);
        }

        return  plugin;
    }

    public static ArrayList<String> getInstanceArrayList(){
        return SDKUtils.mapToArrayList(_pluginmap);
    }



    public static Map<String, Plugin> getPlugins() {
        return _pluginmap;
    }

    public static Boolean callExit() {
        Iterator<String> iterator =  _pluginmap.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            Plugin plugin = _pluginmap.get(key);
            if(plugin instanceof ExtendPlugin){
                // The first ExtendPlugin returning true ends the loop, so later ones are never
                // asked; when none returns true, or there are no plugins, the result is false.
                Boolean res = ((ExtendPlugin)plugin).onExit();
                if(res){
                    return true;
                }
            }
        }
        return false;
    }
}
