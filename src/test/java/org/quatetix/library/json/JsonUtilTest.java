package org.quatetix.library.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdevex.easyimproveclient.common.enyity.MeteDataBean;
import com.evdevex.easyimproveclient.suggest.entity.SuggestDetailBean;
import com.evdevex.easyimproveclient.account.serverapi.AccountAction;
import com.evdevex.easyimproveclient.account.serverapi.AccountRequestModel;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The JSON mapping every server call goes through, by the JsonColunm names. */
public class JsonUtilTest {

	@Test
	public void readsBeansListsAndNestedListsByColumnName() {
		String json = "{\"id\":7,\"status\":\"3\",\"task_point\":5,\"zanUserList\":[1,2],"
				+ "\"commentList\":[{\"id\":1,\"content\":\"好\",\"creatorId\":2,\"createTime\":100}],"
				+ "\"description\":null}";
		SuggestDetailBean bean = JsonUtil.fromJson(json, SuggestDetailBean.class);
		assertEquals(Long.valueOf(7), bean.id);
		assertEquals(Integer.valueOf(3), bean.status);
		assertEquals(Long.valueOf(5), bean.taskPoint);
		assertEquals(Arrays.asList(1, 2), bean.zanUserList);
		assertEquals("好", bean.commentList.get(0).content);
		assertEquals(Long.valueOf(2), bean.commentList.get(0).creatorId);
		assertNull(bean.description);
		assertNull(bean.auditorId);

		MeteDataBean meta = JsonUtil.fromJson("{\"userList\":[{\"id\":1,\"name\":\"admin\",\"photo\":\"p\"}],"
				+ "\"departmentList\":[{\"id\":2,\"name\":\"生产部\",\"siteId\":1}]}", MeteDataBean.class);
		assertEquals("p", meta.userList.get(0).photoPath);
		assertEquals(Integer.valueOf(1), meta.departmentList.get(0).siteId);

		List<SuggestDetailBean> list = JsonUtil.fromJson("[{\"id\":1},{\"id\":2}]",
				JsonUtil.TypeToken.getSuperclassTypeParameter(ListHolder.class));
		assertEquals(2, list.size());
		assertEquals(Long.valueOf(2), list.get(1).id);
	}

	@Test
	public void writesColumnNamesAndLeavesOutNulls() throws Exception {
		AccountRequestModel model = new AccountRequestModel(AccountAction.LOGIN);
		model.authCode = "EASY2024";
		model.userName = "admin";
		JSONObject json = new JSONObject(JsonUtil.toJson(model));
		assertEquals("EASY2024", json.getString("authCode"));
		assertEquals("admin", json.getString("userName"));
		assertTrue(!json.has("passwd"));
	}

	/** A List type argument, as the app's OnReceiveListener subclasses carry it. */
	static class ListHolder extends java.util.ArrayList<List<SuggestDetailBean>> {
	}
}
