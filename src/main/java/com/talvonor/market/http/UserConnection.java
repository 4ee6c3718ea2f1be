/*
 * Sends the app's login, registration, update, settings, message, catalog and report requests as
 * asynchronous HTTP POSTs through TenHttpClient and turns each reply into calls on an
 * HttpListener. Each public static method builds its parameters with RequestParamsGenerator and
 * passes an anonymous AsyncHttpResponseHandler. That handler tags the listener callbacks with
 * integers fixed per method, so one listener can serve several requests. On an HTTP success the
 * body first goes through JsonParse.errorTest into the static httpResultBean: a server error
 * forwards its errorCode, and otherwise a JsonParse method builds the result, with most methods
 * reporting a false or null parse as E10000. Several methods also cache the raw reply in
 * UserProfile before notifying the listener.
 */
package com.talvonor.market.http;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talvonor.market.bean.AboutBean;
import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.bean.GuaranteeBean;
import com.talvonor.market.bean.HomeMenuBean;
import com.talvonor.market.bean.HttpResultBean;
import com.talvonor.market.bean.ICoveradBean;
import com.talvonor.market.bean.MessageBean;
import com.talvonor.market.bean.STabBean;
import com.talvonor.market.bean.SearchKeyBean;
import com.talvonor.market.bean.StabKeyValue;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.util.JsonParse;
import com.talvonor.market.util.RequestParamsGenerator;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members: the class keeps no per-call state, and all handlers below share the one
 * httpResultBean field.
 */
public class UserConnection
{
    /**
     * Holds the latest errorTest result. Each success handler overwrites it and then reads
     * isErrorExist, errorCode and resultData back within the same callback.
     */
    private static HttpResultBean httpResultBean;

    /**
     * 用户登陆请求
     * 
     * @param context
     * @param listener
     */
    public static void uLogin(final Context context, final HttpListener listener)
    {
        // The call returns at once. The listener later receives onBegin(0), then onSuccess or
        // onFailure, then onFinish(0), and every callback carries tag 0 so it can be told apart
        // from other requests.
        TenHttpClient.HttpPost(RequestParamsGenerator.uLogin(context), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(0);
            }

            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                // errorTest takes the body and the request name. isErrorExist selects the branch,
                // errorCode is forwarded on error, and resultData holds the payload for the
                // parsers.
                httpResultBean = JsonParse.errorTest(content, "u_login");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(0, httpResultBean.errorCode);
                }
                else
                {
                    // The overload taking a context returns a boolean that alone decides success.
                    // The one-argument overload below then parses the same resultData a second
                    // time, and its string becomes the success value.
                    boolean flag = JsonParse.parseuLogin(context, httpResultBean.resultData);
                    if (flag)
                    {
                        String logincoin = JsonParse.parseuLogin(httpResultBean.resultData);
                        listener.onSuccess(0, logincoin);
                    }
                    else
                    {
                        // E10000 is the code this class reports whenever errorTest finds no server
                        // error but the follow-up parse gives false or null.
                        listener.onFailure(0, "E10000");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                // When error is null, no failure callback fires, so the listener sees only
                // onBegin(0) and onFinish(0) for this request.
                if (error != null)
                {
                    // The comparison is on the exact message text. An error with any other message
                    // forwards the response body instead of an error description.
                    if ("Bad Gateway".equals(error.getMessage()))
                    {
                        listener.onFailure(0, "Bad Gateway");
                    }
                    else
                    {
                        listener.onFailure(0, content);
                    }
                }
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                listener.onFinish(0);
            }
        });
    }

    /**
     * 用户注册请求
     * 
     * @param context
     * @param listener
     */
    public static void uRegister(final Context context, final HttpListener listener)
    {
        // Follows the same flow as uLogin, with tag 1 and the request name u_reg. Any HTTP failure
        // forwards the body whatever the error is, including a null error.
        TenHttpClient.HttpPost(RequestParamsGenerator.uRegister(context), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(1);
            }

            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                httpResultBean = JsonParse.errorTest(content, "u_reg");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(1, httpResultBean.errorCode);
                }
                else
                {
                    // parseuReg receives the context along with resultData, and its boolean result
                    // alone picks success or E10000.
                    boolean flag = JsonParse.parseuReg(context, httpResultBean.resultData);
                    if (flag)
                    {
                        // The success value is the full response text, not resultData or a parsed
                        // object, so a caller that needs fields has to parse it again.
                        listener.onSuccess(1, content);
                    }
                    else
                    {
                        listener.onFailure(1, "E10000");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                listener.onFailure(1, content);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                listener.onFinish(1);
            }
        });
    }

    /**
     * 用户检测更新请求
     * 
     * @param context
     * @param listener
     */
    public static void oUpdate(final Context context, final HttpListener listener)
    {
        // Update check with tag 3 and the request name o_update. It works like uRegister: a
        // context-taking parser returns a boolean, and onSuccess gets the raw body.
        TenHttpClient.HttpPost(RequestParamsGenerator.oUpdate(context), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(3);
            }

            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                httpResultBean = JsonParse.errorTest(content, "o_update");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(3, httpResultBean.errorCode);
                }
                else
                {
                    boolean flag = JsonParse.parseOupdate(context, httpResultBean.resultData);
                    if (flag)
                    {
                        listener.onSuccess(3, content);
                    }
                    else
                    {
                        listener.onFailure(3, "E10000");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                listener.onFailure(3, content);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                listener.onFinish(3);
            }
        });
    }

    /**
     * 用户关于
     * 
     * @param context
     * @param listener
     */
    public static void about(final Context context, final HttpListener listener)
    {
        // Tag 4. A non-null AboutBean is stored in UserProfile before the listener is told, so the
        // about data is kept even if the listener ignores it.
        TenHttpClient.HttpPost(RequestParamsGenerator.about(context), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(4);
            }

            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                httpResultBean = JsonParse.errorTest(content, "o_getabout");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(4, httpResultBean.errorCode);
                }
                else
                {
                    AboutBean aboutBean = JsonParse.parseOabout(httpResultBean.resultData);
                    if (aboutBean != null)
                    {
                        // The icon URL and about text are set first and flushed once, before
                        // onSuccess hands the same bean to the listener.
                        UserProfile.setAboutImgUrl(aboutBean.getAboutIconUrl());
                        UserProfile.setAbout(aboutBean.getAbout());
                        UserProfile.flush();
                        listener.onSuccess(4, aboutBean);
                    }
                    else
                    {
                        listener.onFailure(4, "E10000");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                listener.onFailure(4, content);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                listener.onFinish(4);
            }
        });
    }

    /**
     * 获取订单号
     * 
     * @param context
     * @param listener
     */
    public static void getGuarantee(final Context context, final HttpListener listener)
    {
        // Tag 5, request name o_getguarantee. No arguments beyond the context go into the request,
        // and a null GuaranteeBean from the parser is reported as E10000.
        TenHttpClient.HttpPost(RequestParamsGenerator.getGuarantee(context), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(5);
            }

            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                httpResultBean = JsonParse.errorTest(content, "o_getguarantee");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(5, httpResultBean.errorCode);
                }
                else
                {
                    GuaranteeBean bean = JsonParse.parseGetGuarantee(httpResultBean.resultData);
                    if (bean != null)
                    {
                        listener.onSuccess(5, bean);
                    }
                    else
                    {
                        listener.onFailure(5, "E10000");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                listener.onFailure(5, content);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                listener.onFinish(5);
            }
        });
    }

    /**
     * 用户设置订单号
     * 
     * @param context
     * @param listener
     * @param guaranteeNo
     * @param guaranteeType
     */
    public static void setGuarantee(final Context context, final HttpListener listener, final String guaranteeNo, final String guaranteeType)
    {
        // guaranteeNo and guaranteeType reach the server only through RequestParamsGenerator. The
        // reply is parsed by parseSetGuarantee rather than parseGetGuarantee, though both yield a
        // GuaranteeBean, under tag 6.
        TenHttpClient.HttpPost(RequestParamsGenerator.setGuarantee(context, guaranteeNo, guaranteeType), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(6);
            }

            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                httpResultBean = JsonParse.errorTest(content, "o_setguarantee");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(6, httpResultBean.errorCode);
                }
                else
                {
                    GuaranteeBean bean = JsonParse.parseSetGuarantee(httpResultBean.resultData);
                    if (bean != null)
                    {
                        listener.onSuccess(6, bean);
                    }
                    else
                    {
                        listener.onFailure(6, "E10000");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                listener.onFailure(6, content);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                listener.onFinish(6);
            }
        });
    }

    /**
     * 提交反馈
     * 
     * @param context
     * @param listener
     * @param text
     * @param phone
     * @param name
     */
    public static void submitFeedback(final Context context, final HttpListener listener, final String text, final String phone,
            final String name)
    {
        // text, phone and name are packed into the request parameters. The reply, checked under
        // o_suggestion, is reduced by parseFeedBack to a string that becomes the tag-7 success
        // value.
        TenHttpClient.HttpPost(RequestParamsGenerator.submitFeedback(context, text, phone, name), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(7);
            }

            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                httpResultBean = JsonParse.errorTest(content, "o_suggestion");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(7, httpResultBean.errorCode);
                }
                else
                {
                    String string = JsonParse.parseFeedBack(httpResultBean.resultData);
                    // Only null counts as failure, so an empty string from parseFeedBack is still
                    // passed on as success.
                    if (string != null)
                    {
                        listener.onSuccess(7, string);
                    }
                    else
                    {
                        listener.onFailure(7, "E10000");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                listener.onFailure(7, content);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                listener.onFinish(7);
            }
        });
    }

    /**
     * 获取所有消息
     * 
     * @param context
     * @param listener
     */
    public static void getMessage(final Context context, final HttpListener listener)
    {
        // Tag 8. Of the methods here, this one alone sends an analytics event, and it parses the
        // whole body into a list of MessageBean.
        TenHttpClient.HttpPost(RequestParamsGenerator.getMessage(context), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(8);
            }

            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                // The event fires on every HTTP success before errorTest runs, so replies carrying
                // a server error are counted as well.
                MobclickAgent.onEvent(context, "MsgRecivce");
                httpResultBean = JsonParse.errorTest(content, "o_msg");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(8, httpResultBean.errorCode);
                }
                else
                {
                    // Unlike most methods here, this parses the whole body rather than resultData.
                    List<MessageBean> list = JsonParse.parseGetMessage(content);
                    // Only a null list is a failure. An empty list still reaches onSuccess, so
                    // callers must handle zero messages.
                    if (list != null)
                    {
                        listener.onSuccess(8, list);
                    }
                    else
                    {
                        listener.onFailure(8, "E10000");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                listener.onFailure(8, content);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                listener.onFinish(8);
            }
        });
    }

    /**
     * 上报所有apk列表
     * 
     * @param context
     * @param listener
     * @param apks
     */
    public static void reportAllApks(Context context, final HttpListener listener, List<PackageInfo> apks)
    {
        // Reports the given PackageInfo list under tag 9 and the request name t_init. Nothing is
        // parsed or cached: the only check is errorTest, and the raw body is the success value.
        TenHttpClient.HttpPost(RequestParamsGenerator.reportAllApks(context, apks), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(9);
            }

            @Override
            public void onFinish()
            {
                listener.onFinish(9);
            }

            @Override
            public void onSuccess(String content)
            {
                httpResultBean = JsonParse.errorTest(content, "t_init");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(9, httpResultBean.errorCode);
                }
                else
                {
                    listener.onSuccess(9, content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                // Every HTTP failure forwards the body, whatever the error.
                listener.onFailure(9, content);

            }
        });
    }

    /**
     * 获取应用商店软件必备信息
     * 
     * @param context
     * @param url
     * @param listener
     * @param stabKeyValues
     */
    public static void getSoftNecessary(Context context, final String url, final HttpListener listener, List<StabKeyValue> stabKeyValues)
    {
        // Posts to the caller's url with parameters built from stabKeyValues, under tag 10. The
        // s_applist reply is parsed from the whole body into ApkBean objects.
        TenHttpClient.HttpPost(url, RequestParamsGenerator.getSoftNecessary(context, stabKeyValues), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(10);
            }

            @Override
            public void onFinish()
            {
                listener.onFinish(10);
            }

            @Override
            public void onSuccess(String content)
            {
                httpResultBean = JsonParse.errorTest(content, "s_applist");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(10, httpResultBean.errorCode);
                }
                else
                {
                    List<ApkBean> apkBeans = JsonParse.parseGetSoftNecessary(content);
                    // An empty list is treated like a failed parse and reported as E10000, so the
                    // cache is written only for non-empty results.
                    if (apkBeans != null && apkBeans.size() > 0)
                    {
                        // 缓存数据
                        UserProfile.setCommonTime();
                        // The parameters are rebuilt to form the cache key: the url, a question
                        // mark, then their string form. This gives the same url?query shape that
                        // getAppCategory uses as its key. setCommonTime runs before the entry is
                        // stored, and one flush follows both.
                        UserProfile.setCommon(url + "?" + RequestParamsGenerator.getSoftNecessary(context, stabKeyValues), content);
                        UserProfile.flush();
                        listener.onSuccess(10, apkBeans);
                    }
                    else
                    {
                        listener.onFailure(10, "E10000");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                listener.onFailure(10, content);
            }

        });
    }

    /**
     * 获取首页菜单
     * 
     * @param context
     * @param listener
     */
    public static void getIGrid(final Context context, final HttpListener listener)
    {
        // Tag 2 marks begin, failure and finish for this request. Tag 11 appears only on the
        // second onSuccess, the one carrying the ad list.
        TenHttpClient.HttpPost(RequestParamsGenerator.getIGrid(context), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(2);
            }

            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                httpResultBean = JsonParse.errorTest(content, "i_grid");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(2, httpResultBean.errorCode);
                }
                else
                {
                    List<HomeMenuBean> homeMenus = JsonParse.parseGetIGrid(httpResultBean.resultData);
                    List<HomeMenuBean> adMenus = JsonParse.parseHomeAd(httpResultBean.resultData);
                    // Both lists must parse. On success the raw resultData is cached, then
                    // onSuccess fires twice in this order: tag 2 with the menu list, then tag 11
                    // with the ad list.
                    if (homeMenus != null && adMenus != null)
                    {
                        // 对数据源进行缓存
                        UserProfile.setHomeMenuData(httpResultBean.resultData);
                        UserProfile.flush();
                        listener.onSuccess(2, homeMenus);
                        listener.onSuccess(11, adMenus);
                    }
                    else
                    {
                        // If either list is null, one failure under tag 2 is sent and nothing is
                        // cached, even if the other list parsed.
                        listener.onFailure(2, "E10000");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                listener.onFailure(2, content);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                listener.onFinish(2);
            }
        });
    }

    /**
     * 获取应用商店标题
     * 
     * @param context
     * @param listener
     */
    public static void getSTab(final Context context, final HttpListener listener)
    {
        // Tag 12, request name s_tab. The whole body, not resultData, is parsed into STabBean
        // objects and is also the value stored by setStabList.
        TenHttpClient.HttpPost(RequestParamsGenerator.getSTab(context), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(12);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
            }

            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                httpResultBean = JsonParse.errorTest(content, "s_tab");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(12, httpResultBean.errorCode);
                }
                else
                {
                    List<STabBean> sTabBeans = JsonParse.parseStab(content);
                    if (sTabBeans != null)
                    {
                        // 对标题数据源缓存
                        UserProfile.setStabList(content);
                        // The cache is flushed before onSuccess, so the stored tab list already
                        // matches what the listener receives.
                        UserProfile.flush();
                        listener.onSuccess(12, sTabBeans);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 获取分类应用列表
     * 
     * @param context
     * @param url
     * @param listener
     */
    public static void getAppCategory(Context context, final String url, final HttpListener listener)
    {
        // url must contain a question mark. The text before the first one is the post address, and
        // the text between the first and the second becomes the parameters; for example
        // "base?a=1&b=2" posts to "base" with "a=1&b=2". Without a question mark, or with only
        // "base?", split gives one element because it drops trailing empty strings, and
        // url_list[1] throws ArrayIndexOutOfBoundsException.
        String[] url_list = url.split("\\?");

        TenHttpClient.HttpPost(url_list[0], RequestParamsGenerator.getAppCategoryU(context, url_list[1]),
                new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        listener.onBegin(13);
                    }

                    @Override
                    public void onSuccess(String content)
                    {
                        super.onSuccess(content);
                        // This method shares the s_applist check and parseGetSoftNecessary with
                        // getSoftNecessary, so both reply formats must match. It reports under tag
                        // 13.
                        httpResultBean = JsonParse.errorTest(content, "s_applist");
                        if (httpResultBean.isErrorExist)
                        {
                            listener.onFailure(13, httpResultBean.errorCode);
                        }
                        else
                        {
                            List<ApkBean> apkBeans = JsonParse.parseGetSoftNecessary(content);
                            if (apkBeans != null && apkBeans.size() > 0)
                            {
                                // 缓存数据
                                UserProfile.setCommonTime();
                                // The cache key is the caller's full url, unsplit, so any part
                                // after a second question mark is kept in the key even though it
                                // was not sent.
                                UserProfile.setCommon(url, content);
                                UserProfile.flush();
                                listener.onSuccess(13, apkBeans);
                            }
                            else
                            {
                                listener.onFailure(13, "E10000");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        super.onFailure(error, content);
                        listener.onFailure(13, content);
                    }

                    @Override
                    public void onFinish()
                    {
                        super.onFinish();
                        listener.onFinish(13);
                    }
                });
    }

    /**
     * 获取封面页
     * 
     * @param context
     * @param listener
     */
    public static void getICoverad(final Context context, final HttpListener listener)
    {
        // Tag 14, request name i_coverad. The cover background and logo are read from resultData
        // here rather than through a JsonParse method.
        TenHttpClient.HttpPost(RequestParamsGenerator.getICoverad(context), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(14);
            }

            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                httpResultBean = JsonParse.errorTest(content, "i_coverad");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(14, httpResultBean.errorCode);
                }
                else
                {
                    try
                    {
                        // Text in resultData that is not JSON, or a missing status, cover_bg or
                        // cover_logo key, throws JSONException, which is turned into failure
                        // E10000.
                        JSONObject body = new JSONObject(httpResultBean.resultData);
                        // When status is false, neither onSuccess nor onFailure fires, and the
                        // listener gets only onBegin(14) and onFinish(14).
                        if (body.getBoolean("status"))
                        {
                            ICoveradBean iCoveradBean = new ICoveradBean();
                            iCoveradBean.setiCoveradBg(body.getString("cover_bg"));
                            iCoveradBean.setiCoveradLogo(body.getString("cover_logo"));
                            listener.onSuccess(14, iCoveradBean);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        listener.onFailure(14, "E10000");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                listener.onFailure(14, content);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                listener.onFinish(14);
            }
        });
    }

    /**
     * 上报已安装apk列表
     * 
     * @param sid
     * @param netType
     * @param cid
     * @param hash
     * @param appVersion
     * @param listener
     * @param apks
     */
    public static void reportDownApk(String sid, String netType, String cid, String hash, int appVersion, final HttpListener listener, List<String> apks)
    {
        // Takes no Context: sid, netType, cid, hash and appVersion are passed straight to
        // RequestParamsGenerator.reportInstalledApk along with the apks list. It reports under tag
        // 15 and the request name t_inst.
        TenHttpClient.HttpPost(RequestParamsGenerator.reportInstalledApk(sid, netType, cid, hash, appVersion, apks), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                listener.onBegin(15);
            }

            @Override
            public void onFinish()
            {
                listener.onFinish(15);
            }

            @Override
            public void onSuccess(String content)
            {
                // The success value is the raw body.
                httpResultBean = JsonParse.errorTest(content, "t_inst");
                if (httpResultBean.isErrorExist)
                {
                    // Both a server error and an HTTP failure give the listener the same apks list
                    // that was sent instead of an error code, so any tag-15 failure value is that
                    // list.
                    listener.onFailure(15, apks);
                }
                else
                {
                    listener.onSuccess(15, content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                listener.onFailure(15, apks);

            }
        });
    }

    /**
     * Fetches search keys under tag 16. The whole body, not resultData, goes to parseSearchKey,
     * and a null result produces neither a success nor a failure callback.
     */
    public static void getSearchKey(Context context, final HttpListener listener)
    {
        TenHttpClient.HttpPost(RequestParamsGenerator.getSearchKey(context), new AsyncHttpResponseHandler()
        {
           @Override
            public void onStart() {
                super.onStart();
                listener.onBegin(16);
            }
            
           @Override
            public void onFinish() {
                super.onFinish();
            }
            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                
                httpResultBean = JsonParse.errorTest(content, "s_searchkey");
                if (httpResultBean.isErrorExist)
                {
                    listener.onFailure(16, httpResultBean.errorCode);
                }
                else
                {
                    List<SearchKeyBean> keys = JsonParse.parseSearchKey(content);
                    if (keys != null)
                    {
                      listener.onSuccess(16, keys);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                
                super.onFailure(error, content);
                // An HTTP failure forwards the response body under tag 16, whatever the error is.
                listener.onFailure(16, content);
            }
        });
    
    }
    
}
