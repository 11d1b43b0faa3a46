/*
 * Passes a value to a MyRxJavaResult callback through an RxJava 1 Observable that emits data once
 * and then completes. The subscriber forwards onNext values to myResult and passes null on
 * onError. No scheduler is set, so subscribing runs synchronously on the calling thread and the
 * callback fires before childThreadExecutive returns.
 */
package com.example.yyj.drawerlyoutdome.untils;

import android.util.Log;

import com.example.yyj.drawerlyoutdome.untils.untilsinterface.MyRxJavaResult;

import rx.Observable;
import rx.Subscriber;

/**
 *  RXJava子线程回调自封装
 */

public class MyRxJava<T> {
    private static final String TAG = "MyRxJava";
    public void childThreadExecutive(final T data,final MyRxJavaResult myRxJavaResult){
          Observable<T> myObservable = Observable.create(new Observable.OnSubscribe<T>() {
//                                    操作
                                        @Override
                                        public void call(Subscriber<? super T> subscriber){
                                            // onNext comes before onCompleted, so the callback has
                                            // run before completion is signalled and before this
                                            // log line.
                                            subscriber.onNext(data);
                                            subscriber.onCompleted();

                                            Log.i(TAG,"onNext---发送>");
                                        }
                                    });

//                                    回调
                                   Subscriber<T> mySubscriber = new Subscriber<T>() {
                                        @Override
                                        public void onCompleted() {
                                            Log.i(TAG,"onCompleted---接受>");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.i(TAG,"onError---接受>");
                                            // subscribe wraps the subscriber so that an exception
                                            // thrown in onNext, including one from myResult, lands
                                            // here. myResult can then run a second time, with
                                            // null, and an error looks the same as null data.
                                            myRxJavaResult.myResult(null);
                                        }

                                        @Override
                                        public void onNext(T t) {
                                            Log.i(TAG,"onNext---接受>");
                                            myRxJavaResult.myResult(t);
                                        }
                                    };

                                        myObservable
                                                  .subscribe(mySubscriber);

    }
}
