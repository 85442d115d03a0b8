/*
 * Process-wide event bus built on one serialized PublishSubject. Any thread can post plain objects
 * or code-tagged BusEvent wrappers, and subscribers pick events by class or by code and payload
 * class. Because it is a PublishSubject, a subscriber receives only events posted after it
 * attaches, and nothing is replayed.
 */
package com.quanelin.android.health.pillow.event;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {

    /**
     * toSerialized lets several threads call onNext at the same time while observers still receive
     * events one at a time.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    /**
     * volatile, together with the double null check in getInstance, makes other threads see a
     * fully built bus; the lock is taken only while instance is still null.
     */
    private static volatile RxBus instance;

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> observe() {
        return bus;
    }

    /**
     * 根据传递的 eventType 类型返回特定类型(eventType)的 被观察者
     *
     * @param type 事件类型
     * @param <T>  事件类型
     * @return Observable<T>
     */
    public <T> Observable<T> observeType(Class<T> type) {
        return bus.ofType(type);
    }

    /**
     * 重载方法， code 用来区分多种请求
     *
     * @param code  事件code
     * @param event 事件
     */
    public void postWithCode(int code, Object event) {
        // The event is wrapped, so observeType(SomeClass) will not see it unless SomeClass is
        // BusEvent itself; use observeTypeWithCode to get the payload back.
        bus.onNext(new BusEvent(code, event));
    }

    /**
     * 带上唯一code 区分事件，会将事件转化为唯一code的事件
     *
     * @param code 事件code
     * @param type 事件类型
     * @param <T>  事件类型
     * @return 指定code和类型的被观察者
     */
    public <T> Observable<T> observeTypeWithCode(final int code, final Class<T> type) {
        // Example: postWithCode(3, "x") reaches observeTypeWithCode(3, String.class) but not (4,
        // String.class) or (3, Integer.class). A null payload never matches, because
        // isInstance(null) is false.
        return bus.ofType(BusEvent.class)
                .filter(new Predicate<BusEvent>() {
                    @Override
                    public boolean test(BusEvent event) throws Exception {
                        return event.getCode() == code && type.isInstance(event.getData());
                    }
                }).map(new Function<BusEvent, Object>() {
                    @Override
                    public Object apply(BusEvent event) throws Exception {
                        return event.getData();
                    }
                }).cast(type);
    }

    /**
     * 是否有订阅者
     *
     * @return 有订阅者时返回true
     */
    public boolean hasObservers() {
        return bus.hasObservers();
    }
}
