/*
 * Dispatches JavaScript calls from the web view to registered Java objects by reflection. register
 * adds each listener object to a list in the shared singleton and remembers the latest web view.
 * post walks that list and looks in each listener for a ValroVanJavascriptInterface method named
 * like the request's function. When the method takes a callback, post builds one from a nested
 * ValroVanJavascriptCallback class, splices it into the string arguments and invokes the method.
 * Every listener with a matching method is invoked, not just the first.
 */
package com.valrovan.sdk.jsbridge.reactive;

import android.util.Log;
import android.util.Pair;

import com.valrovan.sdk.jsbridge.LnJsWebView;
import com.valrovan.sdk.jsbridge.dto.CallNativeRequest;
import com.valrovan.sdk.jsbridge.logic.CallJsHandler;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RxUtil {
    private static final String TAG = RxUtil.class.getSimpleName();
    /**
     * Overwritten by each register call, so all callbacks reply through the web view passed last.
     */
    private LnJsWebView mWebView;
    /**
     * Registration order is dispatch order; an object added twice is invoked twice, and unregister
     * removes only its first occurrence.
     */
    private List<Object> listenerList = new ArrayList<Object>();

    private static RxUtil sRxUtil;

    private RxUtil(){
    }

    public static synchronized RxUtil get() {
        if (sRxUtil == null) {
            sRxUtil = new RxUtil();
        }
        return sRxUtil;
    }

    public void register(LnJsWebView webView,Object o) {
        Log.d(TAG, "register OverSeaWebView object:" + o);
        mWebView = webView;
        listenerList.add(o);
    }

    public void unregister(Object o) {
        listenerList.remove(o);
    }

    /**
     * 从listenerObj中获取method的类型和实例化对象
     * @return pair.first:参数在方法中的位置
     * pair.second:回调类型接口的实例化对象
     */
    private Pair<Integer,Object> getCallbackParam(Object listenerObj,Method method){
        // Only classes declared directly inside the listener's own class are searched; nested
        // classes of superclasses are not.
        Class<?>[] clazzArr =  listenerObj.getClass().getDeclaredClasses();
        Class<?>[] typeArr = method.getParameterTypes();


        if(clazzArr == null){
            return null;
        }

        if(typeArr == null){
            return null;
        }


        for(Class<?> clazz:clazzArr){
            if(clazz.isAnnotationPresent(ValroVanJavascriptCallback.class)){
                for(int i=0;i<typeArr.length;i++){
                    Class<?> type = typeArr[i];
                    // The first annotated nested class assignable to some parameter wins, giving
                    // that parameter's index and a new instance. newInstance needs an accessible
                    // no-arg constructor, so a non-static inner class fails here and null is
                    // returned.
                    if(type.isAssignableFrom(clazz)){
                        try {
                            return new Pair<Integer,Object>(i,clazz.newInstance());
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                            return null;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 判断字符串是否为空或空字符串
     *
     * @return 是空返回true,否则亦然
     */
    private boolean isEmpty(String value) {
        return value == null || value.trim().equals("");
    }


    /**
     * 查找listener中与网页请求匹配的接口方法,如果没有,则返回null
     */
    private Method getMatchValroVanJsInterfaces(Object listener, CallNativeRequest request) {
        Log.d("pipa","listenerObj:"+listener);
        // getDeclaredMethods excludes inherited methods, and when overloads share a name the one
        // matched is whichever comes first in the unspecified order this array has.
        Method[] methods = listener.getClass().getDeclaredMethods();
        if (methods != null) {
            for (Method method : methods) {
                if (method.isAnnotationPresent(ValroVanJavascriptInterface.class)) {
                    if (isMethodMatch(method, request)) {
                        return method;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 判断接口方法是否和网页请求一致
     */
    private boolean isMethodMatch(Method method, CallNativeRequest request) {
        // 如果参数为空,则直接返回false
        if (null == method || request == null) {
            return false;
        }
        String funcName = request.getFuncName();

        // Matching is by exact, case-sensitive name only; parameter count and types are not
        // compared, so a mismatch surfaces later as an IllegalArgumentException from invoke.
        return (method != null && funcName != null
                && !"".equals(funcName.trim()) && method.getName() != null && method
                .getName().equals(funcName));
    }

    /**
     * Example: params ["a", null] with pair (1, cb) becomes ["a", cb, ""]. With a pair but no
     * params the result is just [cb]; with no pair the params pass through unchanged, nulls
     * included.
     */
    public Object[] makeupParams(Pair<Integer,Object> pair,Object[] params) {
        if(pair != null){
            if(params != null && params.length != 0){
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < params.length; i++) {
                    Log.i("h5frame",String.valueOf(params[i]));
                    Object object = params[i];
                    // Null strings become empty strings so the getClass call below cannot throw.
                    if (params[i] == null)
                        object = "";
                    if (Long.class.equals(object.getClass())) {
                        object = Long.parseLong((String) params[i]);
                    }
                    list.add(object);
                }
                // The callback goes in at the index found by getCallbackParam, shifting later
                // strings one place to the right.
                list.add(pair.first, pair.second);
                return list.toArray();
            }
            params = new Object[]{pair.second};
        }
        return params;
    }

    public void post(CallNativeRequest request) {
        for(Object listenerObj:listenerList){
            Method matchMethod = getMatchValroVanJsInterfaces(listenerObj, request);
            // 该listener没有匹配的接口方法
            if(matchMethod == null){
                continue;
            }
            // Reflection failures are printed and the loop moves on to the next listener;
            // exceptions thrown by the target method itself arrive wrapped in
            // InvocationTargetException.
            try {
                String[] params = request.getParams();
                // 1.将js回调的function.name转成callback实例化
                Pair<Integer,Object> pair = getCallbackParam(listenerObj, matchMethod);
                // The callback class is cast to CallJsHandler and given the JS function name to
                // answer and the web view to answer through before the target method runs.
                if(null != pair && null != pair.second){
                    ((CallJsHandler)pair.second).setCallbackFuncName(request.getCallbackFunc());
                    ((CallJsHandler)pair.second).setupWebview(mWebView);
                }
                // 2.组装参数
                Object[] objs = makeupParams(pair, params);
                // 3. 调用实际方法
                if(objs==null||objs.length==0){
                    matchMethod.invoke(listenerObj);
                }else{
                    matchMethod.invoke(listenerObj, objs);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
