/*
 * Turns JSON response text into app state and bean objects. errorTest is the gate for a response.
 * It stores any timestmp in AppContext.timestmp and reports an error code from an "e" key, found
 * either at the top level or inside the payload under the requested key. Otherwise it returns that
 * payload's text as resultData. The other methods each read one response shape. The login,
 * register and update parsers write straight into the shared AppContext, and login also writes
 * UserProfile. parseGetMessage dates its messages with the AppContext.timestmp value that
 * errorTest last stored.
 */
package com.talvonor.market.util;

import android.content.Context;

import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.AboutBean;
import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.bean.GuaranteeBean;
import com.talvonor.market.bean.HomeMenuBean;
import com.talvonor.market.bean.HttpResultBean;
import com.talvonor.market.bean.MessageBean;
import com.talvonor.market.bean.STabBean;
import com.talvonor.market.bean.SearchKeyBean;
import com.talvonor.market.bean.StabKeyValue;
import com.talvonor.market.store.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static and the class keeps no fields; the state they share lives in AppContext
 * and UserProfile.
 */
public class JsonParse {


	/**
	 * error 错误检查
	 * 
	 * @param result
	 * @param code
	 * @return
	 */
	public static HttpResultBean errorTest(String result,final String code) {
		// If the payload under code parses as neither an array nor an object, no branch below sets
		// any field and the bean comes back as constructed here.
		HttpResultBean resultBean = new HttpResultBean();

		try {
			final JSONObject jsonObject = new JSONObject(result);
			
			// The timestamp is stored before the error check, so it is kept even on error answers.
			// A non-numeric value makes getInt throw, which leads to E10000.
			if (jsonObject.has("timestmp"))
				AppContext.timestmp = jsonObject.getInt("timestmp");
			// A top-level e takes priority, and the payload under code is then not read at all.
			if (jsonObject.has("e")) {
				resultBean.isErrorExist = true;
				resultBean.errorCode = jsonObject.getString("e");
			} else {

				// Throws if code is absent, which marks the answer as failed.
				String strNew=jsonObject.getString(code);
				try {
				    // The payload is tried first as an array, and a non-array falls to the object
				    // branch in the catch. Example with code "data": {"data":[{"e":"E2"}]} gives
				    // error E2, while {"data":[{"x":1}]} gives resultData "[{"x":1}]".
				    final JSONArray array = new JSONArray(strNew);
					// an empty array is data too
					if (array.length() == 0)
						resultBean.resultData = strNew;
					// only the first element is inspected
					for (int z = 0; z < array.length(); z++) 
					{
						// If the first element is not an object, as in [1,2], this throws into the
						// catch below, where parsing the same text as an object also fails.
						final JSONObject jsonObject2 = array.getJSONObject(z);
						if (jsonObject2.has("e")) 
						{
							resultBean.isErrorExist = true;
							resultBean.errorCode = jsonObject2.getString("e");
							break;
						}
						else
						{
							// resultData gets the whole text under code, not just the inspected
							// element.
							String data = jsonObject.getString(code);
							resultBean.isErrorExist = false;
							resultBean.resultData = data;
							break;
						}
					}
				}
				catch (JSONException e) 
				{
					try {
						// The second try reads the payload as a single object and checks it for
						// its own e key in the same way.
						final JSONObject jsonObject2=new JSONObject(strNew);
						if (jsonObject2.has("e")) 
						{
							resultBean.isErrorExist = true;
							resultBean.errorCode = jsonObject2.getString("e");
						}
						else
						{
							String data = jsonObject.getString(code);
							resultBean.isErrorExist = false;
							resultBean.resultData = data;
						}
					} catch (JSONException e2) {
					}
				}
					
			}
				
		} catch (JSONException e) {
			// not JSON, or no value under code
			resultBean.isErrorExist = true;
			// The same code is used whatever the cause, so callers cannot tell malformed text from
			// a missing key.
			resultBean.errorCode = "E10000";
		}

		return resultBean;
	}

	/**
	 * user login
	 * 
	 * @param context
	 * @param json
	 * @return
	 */
	public static boolean parseuLogin(Context context, String json) {
		// id is read before hash. A missing hash therefore throws after ap.id is already set, but
		// before UserProfile is written and before ISLOGIN is set.
		if (json == null)
			return false;
		boolean flag = false;
		try {
			AppContext ap = AppContext.getAppContext(context);
			JSONObject obj = new JSONObject(json);
			ap.id = obj.getString("id");
			ap.HASH = obj.getString("hash");
			UserProfile.setUserId(obj.getString("id"));
			UserProfile.setHash(obj.getString("hash"));
			UserProfile.flush();
			// This is set only after both keys were read and the profile was written, so a true
			// value means id and hash are both present.
			ap.ISLOGIN = true;
			flag = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * login coins
	 * @param json
	 * @return
	 */
	public static String parseuLogin(String json) {
		// Reads only logincoin. result stays null on null input, bad JSON or a missing key.
		if (json == null)
			return null;
		String result = null;
		try {
			JSONObject obj = new JSONObject(json);
			result = obj.getString("logincoin");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * is reg
	 * 
	 * @param context
	 * @param json
	 * @return
	 */
	public static boolean parseuReg(Context context, String json) {
		if (json == null)
			return false;
		boolean flag = false;
		try {
			final AppContext appContext = AppContext.getAppContext(context);
			final JSONObject jsonObject = new JSONObject(json);
			// flag reports that parsing finished, not the registration status. A missing or
			// non-boolean status returns false and leaves ISREGISTER unchanged.
			appContext.ISREGISTER = jsonObject.getBoolean("status");
			flag = true;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * update
	 * 
	 * @param context
	 * @param json
	 * @return
	 */
	public static boolean parseOupdate(Context context, String json) {
		if (json == null)
			return false;
		boolean flag = false;
		try {
			final AppContext appContext = AppContext.getAppContext(context);
			final JSONObject jsonObject = new JSONObject(json);
			// file and msg are required only when if_new is true. If either is missing,
			// HAS_NEW_APP is already true while the method returns false.
			appContext.HAS_NEW_APP = jsonObject.getBoolean("if_new");
			if (jsonObject.getBoolean("if_new")) {
				appContext.NEW_APP_ADD = jsonObject.getString("file");
				appContext.tenCrmUpdateMsg = jsonObject.getString("msg");
			}
			flag = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * about
	 * 
	 * @param json
	 * @return
	 */
	public static AboutBean parseOabout(String json) {
		AboutBean bean = null;
		try {
			final JSONObject jsonObject = new JSONObject(json);
			// Every key is optional here, so an object with none of them still yields a bean with
			// nothing set. Only unreadable JSON gives null.
			bean = new AboutBean();
			if (jsonObject.has("about"))
				bean.setAbout(jsonObject.getString("about"));
			if (jsonObject.has("tel_sell"))
				bean.setTel_sell(jsonObject.getString("tel_sell"));
			if (jsonObject.has("tel_service"))
				bean.setTel_service(jsonObject.getString("tel_service"));
			if (jsonObject.has("icon"))
				bean.setAboutIconUrl(jsonObject.getString("icon"));
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	/**
	 * 获取保修卡信息
	 * @param json
	 * @return
	 */
	public static GuaranteeBean parseGetGuarantee(String json) {
		if (json == null)
			return null;
		
		GuaranteeBean bean = null;
		try {
			JSONObject temp=new JSONObject(json);
			bean = new GuaranteeBean();							
			// status, data and the four inner fields are all required, and any missing one
			// discards the partly filled bean. data is taken as text and parsed again, so it must
			// hold a JSON object.
			bean.setStatus(temp.getBoolean("status"));
			String datatemp=temp.getString("data");
			temp=new JSONObject(datatemp);
			bean.setRegisterDate(temp.getString("date"));
			bean.setGuaranteeNo(temp.getString("g_number"));
			bean.setGuaranteeType(temp.getString("g_type"));
			bean.setMoreVipInfoUrl(temp.getString("tc_url"));			
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
	/**
	 * 注册保修卡信息
	 * @param json
	 * @return
	 */
	public static GuaranteeBean parseSetGuarantee(String json) {
		if (json == null)
			return null;
		
		GuaranteeBean bean = null;
		try {
			JSONObject temp;
			final JSONObject jsonObject = new JSONObject(json);
			bean = new GuaranteeBean();
			// Here the guarantee sits one level down under o_getguarantee. When that key is absent
			// the method returns an empty bean rather than null.
			if (jsonObject.has("o_getguarantee"))
			{							
				String guaranteeString=jsonObject.getString("o_getguarantee");
				temp=new JSONObject(guaranteeString);
				bean.setStatus(temp.getBoolean("status"));
				String datatemp=temp.getString("data");
				temp=new JSONObject(datatemp);
				bean.setRegisterDate(temp.getString("date"));
				bean.setGuaranteeNo(temp.getString("g_number"));
				bean.setGuaranteeType(temp.getString("g_type"));
				bean.setMoreVipInfoUrl(temp.getString("tc_url"));			
			}
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
	/**
	 * 获取消息
	 * @param json
	 * @return
	 */
	public static List<MessageBean> parseGetMessage(String json)  {
		if (json == null)
			return null;
		
		List<MessageBean> bean = null;
		try {
			final JSONObject jsonObject = new JSONObject(json);	
			bean = new ArrayList<MessageBean>();	
			// A missing o_msg makes the result null rather than empty, while an empty array gives
			// an empty list.
			JSONArray jsonArray=jsonObject.getJSONArray("o_msg");
			for (int i = 0; i < jsonArray.length(); i++) {				
				MessageBean messageItem=new MessageBean();
				final JSONObject tempObject = jsonArray.getJSONObject(i);
				messageItem.setMsgId(tempObject.getInt("id"));
				messageItem.setMsgTitle(tempObject.getString("title"));
				messageItem.setMsgContent(tempObject.getString("content"));
				messageItem.setMsgType(tempObject.getString("type"));
				// The date does not come from the message but from the timestmp errorTest last
				// stored, so every message in one call shares the same value.
				messageItem.setMsgDate(AppContext.timestmp);
				messageItem.setMsgIsRead(false);
				// content_url is optional, and an empty string is stored instead of null when it
				// is absent.
				if (tempObject.has("content_url")) {//如果存在url
					messageItem.setMsgUrl(tempObject.getString("content_url"));
				}
				else 
				{
					messageItem.setMsgUrl("");
				}
				
				bean.add(messageItem);
				
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
	/**
	 * 获取必备软件
	 * @param json
	 * @return
	 */
	public static List<ApkBean> parseGetSoftNecessary(String json)  {
		if (json == null)
			return null;
		
		List<ApkBean> bean = null;
		try {
			final JSONObject jsonObject = new JSONObject(json);	
			bean = new ArrayList<ApkBean>();	
			JSONArray jsonArray=jsonObject.getJSONArray("s_applist");
			for (int i = 0; i < jsonArray.length(); i++) {				
				final JSONObject tempObject = jsonArray.getJSONObject(i);
				ApkBean apkitem=new ApkBean();
				apkitem.setApkName(tempObject.getString("name"));
				apkitem.setPackageName(tempObject.getString("pkn"));
				apkitem.setVersion(tempObject.getString("version"));
				apkitem.setVersionCode(tempObject.getString("vcode"));
				apkitem.setIconUrl(tempObject.getString("icon"));
				apkitem.setDownUrl(tempObject.getString("downurl"));
				// size must be numeric and every other field is read as text. A missing key in any
				// one item discards the whole list.
				apkitem.setSize(tempObject.getInt("size"));
				apkitem.setDownCount(tempObject.getString("dl_count"));
				apkitem.setApkId(tempObject.getString("id"));
				apkitem.setApkCondition(tempObject.getString("tag"));
				apkitem.setLocal(tempObject.getString("local"));
				
				// Sequence ranks items by tag: new is 0, hot is 1 and any other tag is 2. For
				// example, tag "hot" gives 1.
				if ("new".equals(tempObject.getString("tag"))) 
				{
					apkitem.setSequence(0);
				}
				else if ("hot".equals(tempObject.getString("tag")))
				{
					apkitem.setSequence(1);
				}
				else {
					apkitem.setSequence(2);	
				}
				
				
				bean.add(apkitem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
	/**
	 * 获取九宫格信息
	 * @param json
	 * @return
	 */
	public static List<HomeMenuBean> parseGetIGrid(String json)
	{
		if (json == null)
			return null;
		
		List<HomeMenuBean> list=null;
		try {
			// Same item layout as parseHomeAd; only the array key differs ("grid" here).
			JSONArray jsonArray = new JSONObject(json).getJSONArray("grid");
			list=new ArrayList<HomeMenuBean>();
			// All six keys n, i, c, f, l and t are required in each item, and one missing key
			// makes the method return null.
			for (int i = 0; i < jsonArray.length(); i++) {
				HomeMenuBean bean=new HomeMenuBean();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				bean.setMenuName(jsonObject.getString("n"));
				bean.setMenuIcon(jsonObject.getString("i"));
				bean.setMenuBgColor(jsonObject.getString("c"));
				bean.setMenuType(jsonObject.getString("f"));
				bean.setMenuLoc(jsonObject.getString("l"));
				bean.setMenuTag(jsonObject.getString("t"));
				
				list.add(bean);
			}			
			
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * 首页广告插画
	 * @param json
	 * @return
	 */
	public static List<HomeMenuBean> parseHomeAd(String json)
	{
		if (json == null)
			return null;
		
		List<HomeMenuBean> list=null;
		try {
			// A missing ad array or one bad item returns null rather than a partial list.
			JSONArray jsonArray = new JSONObject(json).getJSONArray("ad");
			list=new ArrayList<HomeMenuBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				HomeMenuBean bean=new HomeMenuBean();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				bean.setMenuName(jsonObject.getString("n"));
				bean.setMenuIcon(jsonObject.getString("i"));
				bean.setMenuBgColor(jsonObject.getString("c"));
				bean.setMenuType(jsonObject.getString("f"));
				bean.setMenuLoc(jsonObject.getString("l"));
				bean.setMenuTag(jsonObject.getString("t"));
				
				list.add(bean);
			}			
			
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * 获取s_tab
	 * @param json
	 * @return
	 */
	public static List<STabBean> parseStab(String json)
	{
		if (json == null)
			return null;
		
		List<STabBean> list=null;
		try {
			// The list is created before the array is read, but the catch resets it, so a missing
			// s_tab still returns null.
			list=new ArrayList<STabBean>();
			JSONArray jsonArray = new JSONObject(json).getJSONArray("s_tab");
			for (int i = 0; i < jsonArray.length(); i++) {
				
				final List<StabKeyValue> stabKeyValues=new ArrayList<StabKeyValue>();
				final JSONObject jsonObject = jsonArray.getJSONObject(i);
				STabBean tabBean=new STabBean();
				tabBean.setTab_name(jsonObject.getString("n"));
				tabBean.setTab_url(jsonObject.getString("url"));
				tabBean.setTab_one(jsonObject.getBoolean("one"));
				// post holds arrays of at least two entries. Index 0 becomes the type name, index
				// 1 the tab type, and any further entries are ignored. For example, [["All","0"]]
				// gives one pair (All, 0).
				JSONArray postArray = jsonObject.getJSONArray("post");
				for (int z = 0; z < postArray.length(); z++) {
					final StabKeyValue stabKeyValue=new StabKeyValue();
					final JSONArray stabJsonArray=postArray.getJSONArray(z);
					stabKeyValue.setS_type_name(stabJsonArray.getString(0));
					stabKeyValue.setS_tab_type(stabJsonArray.getString(1));
					
					stabKeyValues.add(stabKeyValue);
				}
				tabBean.setStabKeyValeList(stabKeyValues);
				list.add(tabBean);
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * 意见反馈
	 * @return
	 */
	public static String parseFeedBack(String json) {
		if (json == null)
			return null;
		String bean = null;
		try {
			final JSONObject jsonObject = new JSONObject(json);
			
			// Returns the msg text, or null on bad JSON or a missing msg; the exception never
			// reaches the caller.
			bean = jsonObject.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * 获取热门关键词
	 * @param json
	 * @return
	 */
	public static List<SearchKeyBean> parseSearchKey(String json)
	{
		if (json == null) {
			return null;
		}
		List<SearchKeyBean> list=null;
		
		try {
			list=new ArrayList<SearchKeyBean>();
		
			// Each item needs both n and u. On any failure the catch discards the items read so
			// far and returns null.
			JSONArray searchKeyArray=new JSONObject(json).getJSONArray("s_searchkey");
			for (int i = 0; i < searchKeyArray.length(); i++) {
				final JSONObject jsonObject = searchKeyArray.getJSONObject(i);
				SearchKeyBean bean=new SearchKeyBean();
				bean.setSearchKeyName(jsonObject.getString("n"));
				bean.setSearchKeyUrl(jsonObject.getString("u"));
				list.add(bean);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}
