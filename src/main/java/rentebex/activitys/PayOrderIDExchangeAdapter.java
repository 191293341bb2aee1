/*
 * List adapter for orders that were paid but never delivered. Each row's map holds the order under
 * "orderdata"; the adapter fills the row from it and wires the button to ask the order server
 * about that order. On a delivered or non-existent result it updates the local order record, tells
 * the game's pay listener, and drops the row from the shared list; any other result leaves the row
 * for a later retry.
 */
package rentebex.activitys;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDKEvents;
import rentebex.core.OrderState;
import rentebex.data.OrderIDData;
import rentebex.handler.PayOrderIDHandler;
import rentebex.listeners.PayApiListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 未到账订单列表：每行的 "orderdata" 为 OrderIDData，按钮向订单系统兑换该订单
 */
public class PayOrderIDExchangeAdapter extends SimpleAdapter {

    /**
     * The same list object given to SimpleAdapter, kept so rows can be looked up by position and
     * removed in place.
     */
    private final List<? extends Map<String, ?>> mData;

    public PayOrderIDExchangeAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row and binds from/to; the text fields below are
        // then overwritten from the order object.
        View view = super.getView(position, convertView, parent);
        final Map<String, ?> row = mData.get(position);
        // Each row map is expected to hold an OrderIDData under this key.
        final OrderIDData data = (OrderIDData) row.get("orderdata");

        ((TextView) view.findViewById(R.id.payorder_listview_goodsmsg)).setText("商品：" + data.name);
        ((TextView) view.findViewById(R.id.payorder_listview_msgmsg)).setText("描述：" + data.desc);
        ((TextView) view.findViewById(R.id.payorder_listview_mountmsg)).setText("金额：" + data.price + "元");
        ((TextView) view.findViewById(R.id.payorder_listview_timetmsg)).setText("时间：" + data.time);
        ((TextView) view.findViewById(R.id.payorder_listview_orderidmsg)).setText("订单号：" + data.orderId);

        Button button = view.findViewById(R.id.payorder_listview_button);
        button.setText("兑换");
        // A new listener is set each time getView runs, so a recycled row view always acts on the
        // order it currently shows.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayOrderIDHandler.verifyOrderID(data.orderId, new PayApiListener() {
                    @Override
                    public void onError(int code, String message) {
                        ZLog.error("订单兑换失败：" + code + "(" + message + ")");
                        // A network failure leaves the local order and the row untouched, so the
                        // player can press again.
                        Utils.showLongToast("订单查询失败，请检查网络后重试");
                    }

                    @Override
                    public void onCallBack(int orderState, String msg) {
                        ZLog.log("订单兑换结果：" + orderState + " " + msg);
                        // DELIVER (200): the order is marked delivered locally and the game is
                        // told this pay id succeeded.
                        if (orderState == OrderState.DELIVER) {
                            PayOrderIDHandler.deliveryOrderID(data.orderId);
                            KengSDKEvents._getPayListener().onPostQuery(true, data.payid);
                            removeRow(row);
                        } else if (orderState == OrderState.NOT_EXIST) {
                            PayOrderIDHandler.errorOrderID(data.orderId);
                            KengSDKEvents._getPayListener().onPostQuery(false, data.payid);
                            removeRow(row);
                        } else {
                            // Any other state, such as an order still awaiting payment, keeps the
                            // row in the list.
                            Utils.showLongToast("该订单尚未支付成功，请稍后再试");
                        }
                    }
                });
            }
        });
        return view;
    }

    private void removeRow(Map<String, ?> row) {
        // List.remove takes out the first entry equal to this row map; notifyDataSetChanged then
        // redraws the list without it.
        mData.remove(row);
        notifyDataSetChanged();
    }
}
