/*
 * Builds loopj RequestParams for the market's server calls, with one static method per request.
 * Nearly every method pairs a "u" parameter with a second parameter. "u" is a JSON object of
 * session and client identity, read from the AppContext obtained for the given Context. The second
 * parameter's name selects the operation, and its value is either operation-specific JSON or an
 * empty string. JSON is assembled with org.json's JSONStringer, or with fastjson for the APK
 * report. It is staged in class-wide static fields that each method overwrites before copying the
 * result into the params it returns.
 */
package com.talvonor.market.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.ReportBean;
import com.talvonor.market.bean.StabKeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class RequestParamsGenerator {
	/**
	 * Holds the most recently built "u" identity JSON; every method writes it and reads it back
	 * within the same call.
	 */
	private static String uJson = "";
	/**
	 * Holds the most recent operation-specific JSON, written only by the methods that send a
	 * second payload; the methods that send an empty value leave it as it was.
	 */
	private static String secondJson = "";
	private static String thirdJson = "";
	private static String fourthJson = "";

	public RequestParamsGenerator() {
		super();
	}

	/**
	 * Builds the "u" parameter plus the key/value pairs given as
	 * "key=value" in o_kv.
	 */
	public static RequestParams getAppCategoryU(Context context, String o_kv) {
		RequestParams params = new RequestParams();
		AppContext app = AppContext.getAppContext(context);
		try {
			// The "u" object here carries sid, netType, cid, hash and vc in that order; a
			// JSONException is only printed, and the method carries on to fill the params.
			uJson = new JSONStringer().object().key("sid").value(app.sid)
					.key("netType").value(app.netType).key("cid").value(app.id)
					.key("hash").value(app.HASH).key("vc")
					.value(app.APPVERSION).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		// Splitting on "=" gives alternating keys and values: "a=b=c=d" yields a→b and c→d, while
		// "a=b=c" drops the unpaired "c". Any other separator stays inside a token, so "a=b&c=d"
		// gives a→"b&c" and no key c. A null o_kv throws NullPointerException.
		String[] jsonString = o_kv.split("=");
		for (int i = 0; i < jsonString.length; i++) {
			// Only even indices start a pair, and the bound check skips a trailing key that has no
			// value after it.
			if (i % 2 == 0 && i + 1 < jsonString.length) {
				params.put(jsonString[i], jsonString[i + 1]);
				CrmLog.LOG("getAppCategory", "jsonString 1 : " + jsonString[i]
						+ "\njsonString 2 : " + jsonString[i + 1]);
			}
		}
		return params;
	}

	/**
	 * Builds the u_login request parameters.
	 */
	public static RequestParams uLogin(Context context) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			// Login's "u" object leaves out cid and hash, unlike most other requests, and the
			// u_login payload carries imei, ver and sim_id, where ver and vc both come from
			// APPVERSION.
			uJson = new JSONStringer().object().key("sid").value(app.sid)
					.key("netType").value(app.netType).key("vc")
					.value(app.APPVERSION).endObject().toString();
			secondJson = new JSONStringer().object().key("imei")
					.value(app.IMEI).key("ver").value(app.APPVERSION)
					.key("sim_id").value(app.SIMID).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		params.put("u_login", secondJson);
		return params;
	}

	/**
	 * Builds the u_reg request parameters.
	 */
	public static RequestParams uRegister(Context context) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			// As in uLogin, "u" here has only sid, netType and vc.
			uJson = new JSONStringer().object().key("sid").value(app.sid)
					.key("netType").value(app.netType).key("vc")
					.value(app.APPVERSION).endObject().toString();
			// The u_reg payload describes the device: imei, sid again, the app version, a fixed os
			// of "android", the OS version, brand, model and SIM id.
			secondJson = new JSONStringer().object().key("imei")
					.value(app.IMEI).key("sid").value(app.sid).key("ver")
					.value(app.APPVERSION).key("os").value("android")
					.key("os_v").value(app.OS_VERSION).key("dev_brand")
					.value(app.DEV_BRAND).key("dev_model").value(app.MODEL)
					.key("sim_id").value(app.SIMID).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		params.put("u_reg", secondJson);
		return params;
	}

	/**
	 * Builds o_update parameters: the full five-key "u" object plus an object whose only key,
	 * vcode, holds APPVERSION.
	 */
	public static RequestParams oUpdate(Context context) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			uJson = new JSONStringer().object().key("sid").value(app.sid)
					.key("netType").value(app.netType).key("cid").value(app.id)
					.key("hash").value(app.HASH).key("vc")
					.value(app.APPVERSION).endObject().toString();
			secondJson = new JSONStringer().object().key("vcode")
					.value(app.APPVERSION).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		params.put("o_update", secondJson);
		return params;
	}

	/**
	 * Builds the i_coverad request parameters.
	 */
	public static RequestParams getICoverad(Context context) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			uJson = new JSONStringer().object().key("sid").value(app.sid)
					.key("netType").value(app.netType).key("cid").value(app.id)
					.key("hash").value(app.HASH).key("vc")
					.value(app.APPVERSION).endObject().toString();
			// The i_coverad payload holds only the fixed os value "android".
			secondJson = new JSONStringer().object().key("os").value("android")
					.endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		params.put("i_coverad", secondJson);
		return params;
	}

	/**
	 * Builds the o_getabout request parameters.
	 * 
	 * @param context
	 */
	public static RequestParams about(Context context) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			uJson = new JSONStringer().object().key("sid").value(app.sid)
					.key("netType").value(app.netType).key("cid").value(app.id)
					.key("hash").value(app.HASH).key("vc")
					.value(app.APPVERSION).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		// The parameter name alone selects the request, so o_getabout is sent with an empty
		// string; getGuarantee, getMessage, getSTab and getSearchKey do the same with their own
		// names.
		params.put("o_getabout", "");
		return params;
	}

	/**
	 * Builds the o_getguarantee request; its "u" keys are written in the order cid, hash, sid,
	 * netType, vc, a different order from some other methods but the same five keys.
	 */
	public static RequestParams getGuarantee(Context context) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			uJson = new JSONStringer().object().key("cid").value(app.id)
					.key("hash").value(app.HASH).key("sid").value(app.sid)
					.key("netType").value(app.netType).key("vc")
					.value(app.APPVERSION).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		params.put("o_getguarantee", "");
		return params;
	}

	/**
	 * Builds o_setguarantee from the caller's number and type, sent unchanged as g_number and
	 * g_type beside the usual "u" object.
	 */
	public static RequestParams setGuarantee(Context context,
			String guaranteeNo, String g_type) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			uJson = new JSONStringer().object().key("cid").value(app.id)
					.key("hash").value(app.HASH).key("sid").value(app.sid)
					.key("netType").value(app.netType).key("vc")
					.value(app.APPVERSION).endObject().toString();
			secondJson = new JSONStringer().object().key("g_number")
					.value(guaranteeNo).key("g_type").value(g_type)
					.endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		params.put("o_setguarantee", secondJson);
		return params;
	}

	/**
	 * Builds o_suggestion with the feedback text, phone and name under the keys content, tel and
	 * name.
	 */
	public static RequestParams submitFeedback(Context context,
			String content, String phone, String name) {

		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			uJson = new JSONStringer().object().key("cid").value(app.id)
					.key("hash").value(app.HASH).key("sid").value(app.sid)
					.key("netType").value(app.netType).key("vc")
					.value(app.APPVERSION).endObject().toString();
			secondJson = new JSONStringer().object().key("content")
					.value(content).key("tel").value(phone)
					.key("name").value(name).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		params.put("o_suggestion", secondJson);
		return params;
	}

	/**
	 * Builds the o_msg request parameters.
	 * 
	 * @param context
	 * @return
	 */
	public static RequestParams getMessage(Context context) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			uJson = new JSONStringer().object().key("cid").value(app.id)
					.key("hash").value(app.HASH).key("sid").value(app.sid)
					.key("netType").value(app.netType).key("vc")
					.value(app.APPVERSION).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		params.put("o_msg", "");
		return params;
	}

	/**
	 * Builds the t_init request parameters, mapping each package name to
	 * the CRC32 of its APK.
	 * 
	 * @param context
	 * @param apks
	 * @return
	 */
	public static RequestParams reportAllApks(Context context,
			List<PackageInfo> apks) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		ReportBean reportBean = new ReportBean();
		new ArrayList<Object>();
		try {
			uJson = new JSONStringer().object().key("cid").value(app.id)
					.key("hash").value(app.HASH).key("sid").value(app.sid)
					.key("netType").value(app.netType).key("vc")
					.value(app.APPVERSION).endObject().toString();
			// Maps each package name to the CRC32 string GetCrc32 computes from the APK at its
			// sourceDir; a package listed twice keeps the value from its later entry.
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < apks.size(); i++) {
				ApplicationInfo appinfo = apks.get(i).applicationInfo;
				String crc32 = GetCrc32.getApkFileSFCrc32(appinfo.sourceDir);
				String pknString = apks.get(i).packageName;
				map.put(pknString, crc32);
			}
			reportBean.setApps(map);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The report version is fixed at "2"; fastjson then serializes the whole ReportBean, apps
		// map included, as the t_init value.
		reportBean.setVer("2");
		String jsonrep = JSON.toJSONString(reportBean);
		params.put("u", uJson);
		params.put("t_init", jsonrep);
		return params;
	}

	/**
	 * Builds the "u" parameter plus one parameter per tab key/value.
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public static RequestParams getSoftNecessary(Context context,
			List<StabKeyValue> type) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			uJson = new JSONStringer().object().key("cid").value(app.id)
					.key("hash").value(app.HASH).key("sid").value(app.sid)
					.key("netType").value(app.netType).key("vc")
					.value(app.APPVERSION).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		// Each tab adds one parameter named by getS_type_name with getS_tab_type as its value; an
		// empty list leaves only "u".
		for (StabKeyValue key : type) {
			params.put(key.getS_type_name(), key.getS_tab_type());
		}
		return params;
	}

	/**
	 * Builds the i_grid request parameters.
	 * 
	 * @param context
	 * @return
	 */
	public static RequestParams getIGrid(Context context) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			uJson = new JSONStringer().object().key("sid").value(app.sid)
					.key("netType").value(app.netType).key("cid").value(app.id)
					.key("hash").value(app.HASH).key("vc")
					.value(app.APPVERSION).endObject().toString();
			// The i_grid payload is a fixed v of "2".
			secondJson = new JSONStringer().object().key("v").value("2")
					.endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		params.put("i_grid", secondJson);
		return params;
	}

	/**
	 * Builds the s_tab request parameters.
	 * 
	 * @param context
	 * @return
	 */
	public static RequestParams getSTab(Context context) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			uJson = new JSONStringer().object().key("sid").value(app.sid)
					.key("netType").value(app.netType).key("cid").value(app.id)
					.key("hash").value(app.HASH).key("vc")
					.value(app.APPVERSION).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		params.put("s_tab", "");
		return params;
	}

	/**
	 * Builds the t_inst request parameters.
	 * 
	 * @param packageNames
	 * @return
	 */
	public static RequestParams reportInstalledApk(String sid, String netType,
			String cid, String hash, int vc, List<String> packageNames) {
		RequestParams params = new RequestParams();
		try {
			// Unlike the other builders, this one takes sid, netType, cid, hash and vc as
			// arguments instead of reading an AppContext, so it needs no Context; vc is an int
			// here.
			uJson = new JSONStringer().object().key("sid").value(sid)
					.key("netType").value(netType).key("cid").value(cid)
					.key("hash").value(hash).key("vc").value(vc).endObject()
					.toString();

			// The t_inst value is a JSON array of the package names in list order, e.g.
			// ["a.b","c.d"], and an empty list gives "[]".
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < packageNames.size(); i++) {
				String pknString = packageNames.get(i);
				jsonArray.put(pknString);
			}
			secondJson = jsonArray.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		params.put("t_inst", secondJson);
		return params;
	}

	/**
	 * Builds the s_searchkey request parameters.
	 * 
	 * @param context
	 * @return
	 */
	public static RequestParams getSearchKey(Context context) {
		AppContext app = AppContext.getAppContext(context);
		RequestParams params = new RequestParams();
		try {
			uJson = new JSONStringer().object().key("sid").value(app.sid)
					.key("netType").value(app.netType).key("cid").value(app.id)
					.key("hash").value(app.HASH).key("vc")
					.value(app.APPVERSION).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("u", uJson);
		params.put("s_searchkey", "");
		return params;
	}

}
