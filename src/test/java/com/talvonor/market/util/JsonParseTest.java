/*
 * Feeds JsonParse hand-written server answers and checks the beans and error flags it gives back.
 * errorTest finds an error code at the top, in the first array element or in an object under the
 * asked key. parseStab is all-or-nothing, and app lists are tagged with a rank.
 */
package com.talvonor.market.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.bean.HttpResultBean;
import com.talvonor.market.bean.STabBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reading of the server's answers that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class JsonParseTest {

	@Test
	public void errorTestFindsErrorsAtTheTopInAnArrayOrInAnObject() {
		HttpResultBean top = JsonParse.errorTest("{\"e\":\"E0004\",\"timestmp\":1700000000}", "u_login");
		assertTrue(top.isErrorExist);
		assertEquals("E0004", top.errorCode);
		// Any answer's timestmp is stored in the static AppContext.timestmp, state shared beyond
		// this call.
		assertEquals(1700000000, AppContext.timestmp);
		HttpResultBean inArray = JsonParse.errorTest("{\"o_msg\":[{\"e\":\"E0002\"},{\"id\":1}]}", "o_msg");
		assertEquals("E0002", inArray.errorCode);
		HttpResultBean inObject = JsonParse.errorTest("{\"o_getguarantee\":{\"e\":\"E0010\"}}", "o_getguarantee");
		assertEquals("E0010", inObject.errorCode);
		HttpResultBean fine = JsonParse.errorTest("{\"u_reg\":{\"status\":true}}", "u_reg");
		assertFalse(fine.isErrorExist);
		// On success, resultData holds the asked key's value as JSON text.
		assertEquals("{\"status\":true}", fine.resultData);
		// an answer without the asked key, or no JSON at all, is no success
		HttpResultBean other = JsonParse.errorTest("{\"t_inst\":{\"status\":true}}", "t_init");
		assertTrue(other.isErrorExist);
		assertEquals("E10000", other.errorCode);
		assertTrue(JsonParse.errorTest("<html>502 Bad Gateway</html>", "t_inst").isErrorExist);
	}

	@Test
	public void tabsKeepTheirPostPairsAndOneBadTabDropsAll() {
		List<STabBean> tabs = JsonParse.parseStab("{\"s_tab\":[{\"n\":\"热门\",\"url\":\"http://a/api.php\",\"one\":true,"
				+ "\"post\":[[\"s_applist\",\"{\\\"list_id\\\":\\\"hot\\\"}\"]]}]}");
		assertEquals("热门", tabs.get(0).getTab_name());
		assertTrue(tabs.get(0).isTab_one());
		assertEquals("s_applist", tabs.get(0).getStabKeyValeList().get(0).getS_type_name());
		assertEquals("{\"list_id\":\"hot\"}", tabs.get(0).getStabKeyValeList().get(0).getS_tab_type());
		// The second tab lacks url, one and post, and the whole result is null, not just that tab.
		assertNull(JsonParse.parseStab("{\"s_tab\":[{\"n\":\"a\",\"url\":\"u\",\"one\":false,\"post\":[[\"x\",\"1\"]]},{\"n\":\"b\"}]}"));
	}

	@Test
	public void appsAreRankedNewThenHotThenTheRest() {
		String app = "{\"name\":\"%s\",\"pkn\":\"p.%s\",\"version\":\"1\",\"vcode\":\"1\",\"icon\":\"i\",\"downurl\":\"d\","
				+ "\"size\":1,\"dl_count\":\"1\",\"id\":\"1\",\"tag\":\"%s\",\"local\":\"/l\"}";
		List<ApkBean> apps = JsonParse.parseGetSoftNecessary("{\"s_applist\":[" + String.format(app, "a", "a", "")
				+ "," + String.format(app, "b", "b", "hot") + "," + String.format(app, "c", "c", "new") + "]}");
		// The answer's order a, b, c is kept, and the rank goes in sequence: untagged a gets 2,
		// hot b gets 1, new c gets 0. Each app's status starts at FLAG_NORMAL.
		assertEquals(2, apps.get(0).getSequence());
		assertEquals(1, apps.get(1).getSequence());
		assertEquals(0, apps.get(2).getSequence());
		assertEquals("new", apps.get(2).getApkCondition());
		assertEquals(ApkBean.FLAG_NORMAL, apps.get(0).getApkstatus());
	}
}
