/*
 * Turns an EventPackage into one request and reports the outcome through a SendCompletionListener.
 * send stops without a request when the package is missing, the network is down or StateChecker
 * reports GDPR forget-me, marking the package failed in the last two cases. Otherwise it builds
 * the common model, collects each non-null event's JSON, wraps both in a RequestModel and connects
 * an ApiConnection whose callbacks either record the package id as sent or put the package back.
 * open reports whether a real API connection could be built.
 */
package io.selvedex.sdk.core;

import android.content.Context;

import io.selvedex.sdk.event.EventPackage;
import io.selvedex.sdk.network.ApiConnection;
import io.selvedex.sdk.processor.EventProcessor;
import io.selvedex.sdk.builder.CommonModelBuilder;
import io.selvedex.sdk.check.StateChecker;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.device.DeviceInfo;
import io.selvedex.sdk.domain.model.CommonModel;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.RequestModel;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.repository.EventDispatcher;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender implements EventPackageSender, EventProcessor {

    public final Context context;
    public final DeviceInfo deviceInfo;
    public final EventDispatcher storage;
    /**
     * Cast to ServiceLocator in send and open, so it must be that class.
     */
    public final ComponentProvider serviceLocator;

    public EventSender(EventDispatcher storage, Context context, DeviceInfo deviceInfo, ComponentProvider serviceLocator) {
        this.storage = storage;
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.serviceLocator = serviceLocator;
    }

    @Override
    public void send(EventPackage eventPackage, SendCallback sendActionListener) {
        // A null package or event list is only logged; the listener gets no callback, so its
        // completion is not called from here.
        if (eventPackage == null || eventPackage.events == null) {
            AbxLog.d("Invalid eventPackage!", true);
            return;
        }

        // 망 연결 확인
        if (!StateChecker.isNetworkConnected(context)) {
            // Each failure path casts the listener to SendCompletionListener, whose onSendFailed
            // puts the package back at the front of the pending list and reports an error to its
            // completion.
            AbxLog.e("Fail to sending event. You are not connected to the network.", true);
            ((SendCompletionListener) sendActionListener).onSendFailed(eventPackage);
            return;
        }

        // 잊혀질 권리(GDPR) 확인
        if (StateChecker.isGdprForgetMe(storage, () -> {
        })) {
            // Same put-back as the offline case, so events stay pending rather than being dropped.
            AbxLog.d("GdprForgetMe is true", true);
            ((SendCompletionListener) sendActionListener).onSendFailed(eventPackage);
            return;
        }

        // Built per send; its JSON becomes the request body and its identifier goes into the
        // RequestModel.
        CommonModel action = new CommonModelBuilder(storage, context, deviceInfo).build();

        // 배치 항목 목록 변환
        Iterator<EventModel> it = eventPackage.events.iterator();
        JSONArray events = new JSONArray();
        while (it.hasNext()) {
            EventModel eventModel = it.next();
            // Null entries are skipped and an event whose JSON fails is only logged, so the array
            // can hold fewer items than the package.
            if(eventModel == null) {
                continue;
            }

            try {
                events.put(eventModel.getJson());
            } catch(JSONException exception) {
                AbxLog.e(exception, true);
            }
        }

        // Left null when the common model's JSON fails; the request is still built with that null
        // body.
        JSONObject body = null;
        try {
            body = action.getJson();
        } catch(JSONException exception) {
            AbxLog.e(exception, true);
        }

        // 서버에 전달할 메시지 바디 생성
        RequestModel requestModel = new RequestModel(body, events, action.identifier);

        // 응답 결과에 따라 전송 결과를 리스너에 전달
        ApiConnection eventRequest = new ApiConnection<>(new ApiConnection.Callback() {
            @Override
            public void onFailure(int responseCode, Object result) {
                EventPackage failedPackage = (EventPackage) result;
                SendCallback listener = sendActionListener;
                String message;
                // With no listener the failure is only logged.
                if (listener == null) {
                    message = "sendActionListener is null";
                } else {
                    // A null package is treated as finished: the completion gets a success and
                    // nothing is put back.
                    if (failedPackage == null) {
                        AbxLog.d("eventPackage is null", true);
                        SendCompletionListener completionListener = (SendCompletionListener) sendActionListener;
                        AbxLog.d("flushSingleEventPackageImmediately.IEventSendActionListener onComplete()", true);
                        completionListener.completion.handle(Success.empty());
                        return;
                    }
                    ((SendCompletionListener) listener).onSendFailed(failedPackage);
                    message = "Sending event is failed. responseCode : " + responseCode;
                }
                AbxLog.d(message, true);
            }

            @Override
            public void onSuccess(String response, int responseCode, Object result) {
                EventPackage sentPackage = (EventPackage) result;
                SendCallback listener = sendActionListener;
                String message;
                if (listener == null) {
                    message = "sendActionListener is null";
                } else {
                    SendCompletionListener completionListener = (SendCompletionListener) listener;
                    if (completionListener.completion == null) {
                        AbxLog.e("completion is null", true);
                    } else {
                        // Recording the id lets onSendFailed skip putting this package back if a
                        // failure is later reported for it.
                        HashSet<String> successPackageIdTable = completionListener.queue.sentPackageIds;
                        if (successPackageIdTable != null) {
                            successPackageIdTable.add(sentPackage.packageId);
                            completionListener.completion.handle(Success.empty());
                        } else {
                            AbxLog.e("successPackageIdTable is null", true);
                        }
                    }
                    message = "Sending event is complete. responseCode : " + responseCode + ", responseString : " + response;
                }
                AbxLog.d(message, true);
            }
        }, eventPackage);

        // 요청 객체 생성
        try {
            // Pretty-printing shares the try with execute. A JSONException here means the request
            // is never sent; the package is reported failed, so it is put back.
            AbxLog.d(requestModel.getJson().toString(4), true);

            // A fresh APIConnection is built for each send; if its construction threw, the
            // EmptyAPIConnection from getApiConnection is used.
            eventRequest.connect(((ServiceLocator) serviceLocator).getApiConnection().create(requestModel));
        } catch(JSONException exception) {
            AbxLog.e("updateServer >> JSONException: ", exception, true);
            ((SendCompletionListener) sendActionListener).onSendFailed(eventPackage);
        }
    }

    /**
     * No setup is needed; the sender takes all its dependencies in the constructor.
     */
    @Override
    public void create() {
    }

    /**
     * Opens only when requests can be made (the real request factory was built).
     */
    @Override
    public void open(OpenCallback callback) {
        // Passes true unless getApiConnection fell back to EmptyAPIConnection after building the
        // default connection threw.
        callback.onOpened(!(((ServiceLocator) serviceLocator).getApiConnection() instanceof io.selvedex.sdk.api.EmptyAPIConnection));
    }
}
