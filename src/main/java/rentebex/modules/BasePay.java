/*
 * Pay component, initialised with a PayListener, that then pays for a pay code.
 */
package rentebex.modules;

import rentebex.listeners.PayListener;

/**
 * 支付组件
 */
public abstract class BasePay {
    public abstract void onInit(PayListener listener);

    public abstract void pay(int payCode);
}
