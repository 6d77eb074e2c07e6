package com.alralor.scene;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道事件分发器
 * <p>
 * 支持按频道ID分组订阅的事件分发机制：
 * <ul>
 *   <li>订阅者可同时监听多个频道</li>
 *   <li>使用弱引用存储监听器，避免内存泄漏</li>
 *   <li>支持自动清理失效的引用</li>
 * </ul>
 * <p>
 * <b>使用示例：</b>
 * <pre>{@code
 * // 订阅多个频道
 * dispatcher.subscribe(listener, CHANNEL_A, CHANNEL_B);
 *
 * // 分发事件到指定频道
 * int count = dispatcher.dispatch(message, CHANNEL_A);
 * }</pre>
 *
 * @param <M> 消息类型，描述 dispatch 到 handler 的任意数据
 */
public final class ChannelDispatcher<M> {

    /**
     * 频道监听器接口
     *
     * @param <U> 消息类型
     */
    public interface ChannelListener<U> {

        /**
         * 处理频道消息
         *
         * @param channel 频道ID
         * @param message 消息内容
         * @return 处理结果（分发器不使用）
         */
        boolean onMessage(int channel, U message);
    }

    /** 频道ID -> 弱引用监听器列表 的映射 */
    Map<Integer, List<WeakReference<ChannelListener<M>>>> listeners = new HashMap<>();

    /**
     * 向指定频道分发消息
     *
     * @param message 消息内容
     * @param channel 目标频道ID
     * @return 实际通知的监听器数量
     */
    public final int dispatch(M message, int channel) {
        int count = 0;
        List<WeakReference<ChannelListener<M>>> list = listeners.get(channel);
        if (list != null) {
            int i = list.size();
            // Walking backwards lets remove(i) drop dead entries without shifting the ones not yet
            // visited; later subscribers are called first.
            while (i-- > 0) {
                WeakReference<ChannelListener<M>> ref = list.get(i);
                ChannelListener<M> listener = ref.get();
                if (listener == null) {
                    // 引用已失效，移除
                    list.remove(i);
                } else {
                    // The listener's return value is ignored.
                    listener.onMessage(channel, message);
                    count++;
                }
            }
            // Empty channels are dropped from the map.
            if (list.size() == 0) {
                listeners.remove(channel);
            }
        }
        return count;
    }

    /**
     * 订阅一个或多个频道
     * <p>
     * 同一监听器不能重复订阅同一频道
     *
     * @param listener 消息处理器
     * @param channels 要监听的频道ID列表
     */
    public final void subscribe(ChannelListener<M> listener, int... channels) {
        for (int c : channels) {
            // With no channels given, the loop body never runs, so a null listener is not
            // rejected.
            if (listener == null) {
                throw new NullPointerException("listener must not be null");
            }
            List<WeakReference<ChannelListener<M>>> list = listeners.get(c);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(c, list);
            } else {
                // 检查是否已经订阅过同一频道
                for (WeakReference<ChannelListener<M>> mWeakReference : list) {
                    // Identity comparison; cleared references never match.
                    if (mWeakReference.get() == listener) {
                        // Channels earlier in the argument list keep the subscription when this
                        // throws.
                        throw new RuntimeException("duplicate listener for the same channel=" + c);
                    }
                }
            }
            // Only a weak reference is kept; the caller must hold the listener strongly or it is
            // dropped once collected.
            list.add(new WeakReference<>(listener));
        }
    }
}
