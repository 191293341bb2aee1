/*
 * Builds payment components by reflection from configured pay keys and keeps them in static state:
 * a map by class name, the first one created as the default, and a list of those that also
 * implement ExtendPay. init must run before initPay, and the inited flag means only the first call
 * with a non-null list does anything. Each created component gets the shared pay listener through
 * onInit and, if it implements ActivityLifeCycle, is enrolled with ActivityLifeCycleHandler.
 */
package rentebex.factorys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.config.PayConfig;
import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.BasePay;
import rentebex.modules.ExtendPay;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class PayFactory {

    private static Map<String, BasePay> _paymap;

    /**
     * Set by the first component that initializes; with keys for classes A then B the default is
     * A. init does not reset it.
     */
    private static BasePay _defaultBasePay;

    private static ArrayList<ExtendPay> _extendPayList;


    /**
     * Set to true before the loop runs, so a later initPay call is ignored even if every class in
     * the first call failed to load.
     */
    public static Boolean inited = false;

    /**
     * 初始化BasePay反射工厂容器
     */
    public static void init(){
        _paymap = new HashMap<>();
        _extendPayList = new ArrayList<>();
    }

    /**
     * 初始化支付组件
     * @param pay
     */
    private static void initBasePay(String name,BasePay pay) {
        if(pay != null){
            _paymap.put(name,pay);
            pay.onInit(KengSDKEvents._getPayListener());
            if(_defaultBasePay == null){
                _defaultBasePay = pay;
            }
            if (pay instanceof ExtendPay){
                _extendPayList.add((ExtendPay)pay);
            }
        }
    }

    /**
     * 获取默认支付方式
     */
    public static BasePay getDefaultPay(){
        return _defaultBasePay;
    }

    /**
     * 获取支付平台列表
     */
    public static ArrayList<ExtendPay> getExtendPayList(){
        return _extendPayList;
    }

    /**
     * 根据类名获取Pay实例
     * @param className
     * @return
     */
    public static BasePay getPayFormClass(String className){
        if(_paymap.containsKey(className)){
            return _paymap.get(className);
        }
        return null;
    }

    /**
     * 初始化支付方式
     * @param paylist
     */
    public static void initPay(String[] paylist) {
        if(paylist != null && !inited){
            inited = true;
            for (int i = 0; i <paylist.length; i++) {
                String p = paylist[i];
                // Keys with no configured class name return null and are skipped without logging.
                String paystr = PayConfig.getPayClassName(p);
                if(paystr!=null){
                    ZLog.log("开始初始化支付：" + paystr);
                    BasePay pay = newPayInstance(paystr);
                    initBasePay(paystr,pay);

                    if(pay instanceof ActivityLifeCycle){
                        ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) pay);
                    }
                }
            }
        }
    }

    /**
     * 根据类名：反射出类实列
     * @param payClassname
     * @return
     */
    public static BasePay newPayInstance(String payClassname) {
        BasePay pay = null;
        try {
            Class payClass = Class.forName(payClassname);
            Constructor[] constructors=payClass.getConstructors();
            try {
                // Uses the first public constructor with no arguments; failures are printed and
                // leave pay null, which initBasePay ignores.
                pay = (BasePay)constructors[0].newInstance();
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
            ZLog.log("支付类不存在："+payClassname);
        }
        return pay;
    }
    public static ArrayList<String> getInstanceArrayList(){
        return SDKUtils.mapToArrayList(_paymap);
    }
}
