/*
 * Keeps a static registry of ApplicationInit components keyed by class name and created by
 * reflection from configured names. initAppliction must run first, since every other method reads
 * the map it creates. initApplictionInitClass instantiates a class, stores it, initializes it and,
 * if it implements ActivityLifeCycle, enrolls it with ActivityLifeCycleHandler. initActivity and
 * initAddictionApplictionInit later hand an Activity to the registered components implementing
 * ActivitysInit or AntiApplictionInit.
 */
package rentebex.factorys;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.ActivitysInit;
import rentebex.modules.AntiApplictionInit;
import rentebex.modules.ApplicationInit;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class ApplicationInitFactory {

    /**
     * Null until initAppliction runs; calling initAppliction again replaces the map and drops
     * earlier components.
     */
    private static Map<String, ApplicationInit> _applicationinitmap;

    /**
     * 初始化反射工厂容器
     */
    public static void initAppliction(){
        _applicationinitmap = new HashMap<>();
    }


    /**
     * 初始化自定义组件
     * @param appliction
     */
    private static void initApplicationInit(String name,ApplicationInit appliction) {
        if(appliction != null){
            // Stored before onInit, so the component can already be found by name while onInit
            // runs; registering the same name again replaces the first entry.
            _applicationinitmap.put(name,appliction);
            appliction.onInit(KengSDKEvents._getCommonCallListener());
        }
    }

    /**
     * 获取自定义组件列表
     * @return
     */
    public static Map<String, ApplicationInit> getApplictionInitList(){
        return _applicationinitmap;
    }

    /**
     * 初始化自定义组件
     * @param activity
     */
    public static void initActivity(Activity activity) {
        Iterator<String> iterator = _applicationinitmap.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            ApplicationInit appliction = _applicationinitmap.get(key);
            // Only components implementing ActivitysInit receive the Activity, and they are
            // visited in HashMap order, not in the order their classes were registered.
            if(appliction instanceof ActivitysInit){
                ((ActivitysInit)appliction).onActivitysInit(activity);
            }
        }
    }

    /**
     * 初始化自定义组件
     * @param activity
     */
    public static void initAddictionApplictionInit(Activity activity) {
        ZLog.log("initAddictionApplictionInit");
        Iterator<String> iterator = _applicationinitmap.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            ApplicationInit appliction = _applicationinitmap.get(key);
            if(appliction instanceof AntiApplictionInit){
                ((AntiApplictionInit)appliction).onAddictionApplictionInit(activity);
            }
        }
    }


    /**
     * 根据类名获取ApplicationInit实例
     * @param className
     * @return
     */
    public static ApplicationInit getApplictionInitFormClass(String className){
        if(_applicationinitmap.containsKey(className)){
            return _applicationinitmap.get(className);
        }
        return null;
    }

    /**
     * 初始化ApplicationInit中的自定义组件
     * @param applicationinit
     */
    public static void initApplictionInitClass(String applicationinit){
        if(applicationinit!=null){
            ZLog.log("开始初始化SDKapplication初始化：" + applicationinit);
            // On any reflection failure this returns null: initApplicationInit then skips it and
            // the instanceof check below is false, so a bad name is only logged.
            ApplicationInit initapp = newAppInitInstance(applicationinit);
            initApplicationInit(applicationinit,initapp);

            if(initapp instanceof ActivityLifeCycle){
                ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) initapp);
            }
        }
    }

    /**
     * 根据类名：反射出类实列
     * @param applictionInitString
     * @return
     */
    private static ApplicationInit newAppInitInstance(String applictionInitString) {
        ApplicationInit applicationInit = null;
        try {
            Class initClass = Class.forName(applictionInitString);
            // Calls the first public constructor with no arguments, so the class needs a public
            // no-arg constructor; if the first one takes parameters, newInstance throws
            // IllegalArgumentException, which is printed, and null is returned.
            Constructor[] constructors=initClass.getConstructors();
            try {
                applicationInit = (ApplicationInit)constructors[0].newInstance();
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
            ZLog.log("SDKapplication初始化类不存在："+applictionInitString);
        }
        return applicationInit;
    }
    public static ArrayList<String> getInstanceArrayList(){
        return SDKUtils.mapToArrayList(_applicationinitmap);
    }
}
