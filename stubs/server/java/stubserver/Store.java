// Stand-in for the company's EasyImprove backend (test/dev only): the stub server's data and business rules.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state of the stub server, seeded from seed.json and the photos folder, kept in memory.
 * Objects are stored as JSONObjects under their reply keys; keys starting with "_" stay private.
 * Callers synchronize on the store.
 */
final class Store {

	/** An error whose message goes back to the client as the reply "message". */
	static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;

		ApiError(String message) {
			super(message);
		}
	}

	/** The text of the client's R.string.tokened. */
	static final String TOKENED = "登录已过期，请重新登录";

	private static final String[] KAIZEN_TEXT = {"description", "comment", "auditComment", "assignedComment", "finishedDescription"};
	private static final String[] KAIZEN_NUM = {"status", "kaizenType", "departmentId", "workCenterId", "auditorId", "point",
			"outstanding", "assigneeId", "assignedById", "planTime", "priority"};
	private static final String[] KAIZEN_ZERO = {"auditorId", "assigneeId", "assignedById", "assignedTime", "planTime",
			"finishedTime", "taskId", "task_point", "point", "outstanding", "priority", "siteId"};
	private static final String[] TASK_NUM = {"status", "assigneeId", "assignedById", "departmentId", "workCenterId",
			"planTime", "priority", "taskPoint", "kaizenId"};
	private static final String[] TASK_ZERO = {"assigneeId", "assignedById", "assignedTime", "planTime", "priority",
			"finishedTime", "finishedStatus", "taskPoint", "kaizenId", "siteId"};

	private final String mHost;
	private JSONObject mCompany;
	private final Map<String, List<JSONObject>> mLists = new HashMap<String, List<JSONObject>>();
	private final Map<Long, JSONObject> mUsers = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, JSONObject> mKaizens = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, JSONObject> mTasks = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, JSONObject> mComments = new LinkedHashMap<Long, JSONObject>();
	private final List<JSONObject> mRelRolePermission = new ArrayList<JSONObject>();
	private final Map<String, long[]> mTokens = new HashMap<String, long[]>(); // token -> {userId, validTo}
	private final Map<String, String[]> mVerifyCodes = new HashMap<String, String[]>(); // userName -> {code, validTo}
	private final Map<String, String> mMails = new HashMap<String, String>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private long mNextKaizen = 1, mNextTask = 1, mNextComment = 1, mNextFile = 1;
	private final Random mRandom = new Random();

	/** Loads dir/seed.json and every file of dir/photos; host is "127.0.0.1:port". */
	Store(File dir, String host) throws IOException, JSONException {
		mHost = host;
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
		File[] photos = new File(dir, "photos").listFiles();
		if (photos != null) {
			for (File f : photos) {
				mFiles.put(f.getName(), Files.readAllBytes(f.toPath()));
			}
		}
		mCompany = seed.getJSONObject("company");
		for (String key : new String[] {"sites", "departments", "workCenters", "kaizenTypes", "priorities",
				"taskFinishedOpinions", "permissions", "roles"}) {
			mLists.put(key, objects(seed.optJSONArray(key)));
		}
		for (JSONObject role : mLists.get("roles")) {
			JSONArray names = role.optJSONArray("permissions");
			for (JSONObject perm : mLists.get("permissions")) {
				if (names != null && (contains(names, "*") || contains(names, perm.getString("name")))) {
					mRelRolePermission.add(new JSONObject().put("roleId", role.getLong("id")).put("permissionId", perm.getLong("id")));
				}
			}
		}
		for (JSONObject u : objects(seed.optJSONArray("users"))) {
			mUsers.put(u.getLong("id"), u);
		}
		for (JSONObject k : objects(seed.optJSONArray("kaizens"))) {
			long id = k.getLong("id");
			JSONArray before = slots(k.optJSONArray("imagesBefore"));
			JSONArray after = slots(k.optJSONArray("imagesAfter"));
			k.remove("imagesBefore");
			k.remove("imagesAfter");
			k.put("_before", before).put("_after", after);
			if (!k.has("zanUserList")) {
				k.put("zanUserList", new JSONArray());
			}
			completeSeeded(k, KAIZEN_ZERO);
			mKaizens.put(id, k);
			mNextKaizen = Math.max(mNextKaizen, id + 1);
		}
		for (JSONObject t : objects(seed.optJSONArray("tasks"))) {
			long id = t.getLong("id");
			completeSeeded(t, TASK_ZERO);
			mTasks.put(id, t);
			mNextTask = Math.max(mNextTask, id + 1);
		}
		for (JSONObject c : objects(seed.optJSONArray("comments"))) {
			long id = c.getLong("id");
			c.put("_kaizenId", c.remove("kaizenId"));
			mComments.put(id, c);
			mNextComment = Math.max(mNextComment, id + 1);
		}
		moveSeedToLastYear();
	}

	/** Fills what a seeded Kaizen or Task leaves out: modifyTime, zero ids and times, its site. */
	private void completeSeeded(JSONObject o, String[] zeroKeys) throws JSONException {
		if (!o.has("modifyTime")) {
			o.put("modifyTime", o.optLong("createTime"));
		}
		fill(o, zeroKeys);
		if (o.getLong("siteId") == 0) {
			o.put("siteId", siteOf(o.optLong("departmentId")));
		}
	}

	/**
	 * Keeps the seeded items recent: their times move by whole years so that the newest seeded year
	 * is last year, which the client's month filter still offers.
	 */
	private void moveSeedToLastYear() throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>(mKaizens.values());
		all.addAll(mTasks.values());
		all.addAll(mComments.values());
		Calendar c = Calendar.getInstance();
		int lastYear = c.get(Calendar.YEAR) - 1;
		int newest = Integer.MIN_VALUE;
		for (JSONObject o : all) {
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				if (key.endsWith("Time") && o.optLong(key) > 0) {
					c.setTimeInMillis(o.optLong(key));
					newest = Math.max(newest, c.get(Calendar.YEAR));
				}
			}
		}
		for (JSONObject o : all) {
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				if (key.endsWith("Time") && o.optLong(key) > 0) {
					c.setTimeInMillis(o.optLong(key));
					c.add(Calendar.YEAR, lastYear - newest);
					o.put(key, c.getTimeInMillis());
				}
			}
		}
	}

	// ---------------------------------------------------------------- account

	JSONObject register(JSONObject p) throws JSONException {
		checkAuthCode(p);
		long now = System.currentTimeMillis();
		int hours = mCompany.getInt("clientRefreshAuthCodeInterval");
		return new JSONObject().put("hostAddress", mHost).put("CompanyName", mCompany.getString("name"))
				.put("authCode", mCompany.getString("authCode")).put("clientRefreshAuthCodeInterval", hours)
				.put("validTime", now + hours * 3600000L).put("modifyTime", now);
	}

	JSONObject checkAuth(JSONObject p) throws JSONException {
		checkAuthCode(p);
		return new JSONObject().put("CompanyName", mCompany.getString("name")).put("authCode", mCompany.getString("authCode"))
				.put("clientRefreshAuthCodeInterval", mCompany.getInt("clientRefreshAuthCodeInterval"))
				.put("modifyTime", System.currentTimeMillis());
	}

	JSONObject login(JSONObject p) throws JSONException {
		checkAuthCode(p);
		JSONObject u = userByName(str(p, "userName"));
		if (u == null || !u.getString("passwd").equals(str(p, "passwd"))) {
			throw new ApiError("用户名或密码错误");
		}
		long now = System.currentTimeMillis();
		long validTo = now + mCompany.optLong("tokenValidHours", 72) * 3600000L;
		String token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(token, new long[] {u.getLong("id"), validTo});
		JSONObject r = new JSONObject().put("id", u.getLong("id")).put("token", token).put("tokenValidFrom", now)
				.put("tokenValidTo", validTo).put("roleList", u.optJSONArray("roles") != null ? u.getJSONArray("roles") : new JSONArray())
				.put("userWorkCenterList", u.getJSONArray("workCenters")).put("point", pointOf(u.getLong("id")));
		putPhoto(r, u.optString("photo", null));
		for (String k : new String[] {"employeeId", "employeeName", "gender", "jobTitle", "email", "phone1", "phone2", "watchword"}) {
			r.put(k, u.opt(k));
		}
		return r;
	}

	void changePasswd(JSONObject p) throws JSONException {
		checkAuthCode(p);
		JSONObject u = userByName(str(p, "userName"));
		if (u == null) {
			throw new ApiError("用户不存在");
		}
		if (!u.getString("passwd").equals(str(p, "passwd"))) {
			throw new ApiError("原密码错误");
		}
		String newPasswd = str(p, "newPasswd");
		if (newPasswd == null || newPasswd.isEmpty()) {
			throw new ApiError("新密码不能为空");
		}
		u.put("passwd", newPasswd);
	}

	void genVerifyCode(JSONObject p) throws JSONException {
		checkAuthCode(p);
		String name = str(p, "userName");
		JSONObject u = userByName(name);
		if (u == null) {
			throw new ApiError("用户不存在");
		}
		String email = str(p, "email");
		if (email == null || !email.trim().equalsIgnoreCase(u.optString("email", ""))) {
			throw new ApiError("邮箱与用户名不匹配");
		}
		String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
		mVerifyCodes.put(name, new String[] {code, String.valueOf(System.currentTimeMillis() + 30 * 60000L)});
		String mail = "To: " + u.getString("email") + "\nSubject: EasyImprove 密码重置验证码\n\n"
				+ u.optString("employeeName", name) + "，您好：\n您的验证码是 " + code + "，30 分钟内有效。\n";
		mMails.put(name, mail);
		System.out.println("[stubserver mail]\n" + mail);
	}

	void resetPasswd(JSONObject p) throws JSONException {
		checkAuthCode(p);
		String name = str(p, "userName");
		JSONObject u = userByName(name);
		if (u == null) {
			throw new ApiError("用户不存在");
		}
		String[] code = mVerifyCodes.get(name);
		if (code == null || !code[0].equals(str(p, "verifyCode")) || Long.parseLong(code[1]) < System.currentTimeMillis()) {
			throw new ApiError("验证码错误");
		}
		String newPasswd = str(p, "newPasswd");
		if (newPasswd == null || newPasswd.isEmpty()) {
			throw new ApiError("新密码不能为空");
		}
		u.put("passwd", newPasswd);
		mVerifyCodes.remove(name);
	}

	String lastMail(String userName) {
		return mMails.get(userName);
	}

	/** The user id the request's token belongs to; a missing, unknown or expired token is a TOKENED error. */
	long userOf(JSONObject p) {
		long[] t = mTokens.get(str(p, "token"));
		if (t == null || t[1] < System.currentTimeMillis() || !mUsers.containsKey(t[0])) {
			throw new ApiError(TOKENED);
		}
		return t[0];
	}

	private void checkAuthCode(JSONObject p) throws JSONException {
		if (!mCompany.getString("authCode").equals(str(p, "authCode"))) {
			throw new ApiError("授权码错误");
		}
	}

	private JSONObject userByName(String name) {
		for (JSONObject u : mUsers.values()) {
			if (u.optString("name").equals(name)) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- metadata

	JSONObject metaData() throws JSONException {
		JSONArray users = new JSONArray();
		JSONArray relDep = new JSONArray();
		JSONArray relSite = new JSONArray();
		JSONArray relWc = new JSONArray();
		for (JSONObject u : mUsers.values()) {
			JSONObject b = new JSONObject().put("id", u.getLong("id")).put("name", u.getString("name"))
					.put("employeeName", u.opt("employeeName")).put("employeeId", u.opt("employeeId"))
					.put("watchword", u.opt("watchword")).put("status", "1").put("jobTitle", u.opt("jobTitle"));
			putPhoto(b, u.optString("photo", null));
			users.put(b);
			Set<String> seen = new LinkedHashSet<String>();
			for (JSONObject wc : objects(u.getJSONArray("workCenters"))) {
				long uid = u.getLong("id");
				if (seen.add("d" + wc.optLong("departmentId"))) {
					relDep.put(new JSONObject().put("userId", uid).put("departmentId", wc.optLong("departmentId")));
				}
				if (seen.add("s" + wc.optLong("siteId"))) {
					relSite.put(new JSONObject().put("userId", uid).put("siteId", wc.optLong("siteId")));
				}
				if (seen.add("w" + wc.optLong("workCenterId"))) {
					relWc.put(new JSONObject().put("userId", uid).put("workCenterId", wc.optLong("workCenterId")));
				}
			}
		}
		JSONArray roles = new JSONArray();
		for (JSONObject r : mLists.get("roles")) {
			roles.put(new JSONObject().put("id", r.getLong("id")).put("name", r.getString("name")));
		}
		return new JSONObject()
				.put("company", new JSONObject().put("id", mCompany.optLong("id")).put("name", mCompany.getString("name"))
						.put("managerId", mCompany.optLong("managerId")))
				.put("userList", users).put("siteList", new JSONArray(mLists.get("sites")))
				.put("departmentList", new JSONArray(mLists.get("departments")))
				.put("workCenterList", new JSONArray(mLists.get("workCenters")))
				.put("relUserDepartmentList", relDep).put("relUserSiteList", relSite).put("relUserWorkCenterList", relWc)
				.put("roleList", roles).put("permissionList", new JSONArray(mLists.get("permissions")))
				.put("relRolePermissionList", new JSONArray(mRelRolePermission))
				.put("priorityList", new JSONArray(mLists.get("priorities")))
				.put("defaultFiveSPoint", mCompany.optInt("defaultFiveSPoint", 0))
				.put("kaizenTypeList", new JSONArray(mLists.get("kaizenTypes")))
				.put("taskFinishedOpinionList", new JSONArray(mLists.get("taskFinishedOpinions")));
	}

	// ---------------------------------------------------------------- listObjects

	JSONArray listObjects(JSONObject p) throws JSONException {
		String type = str(p, "objType");
		if ("Kaizen".equals(type)) {
			return page(filter(mKaizens.values(), p, false), p, true);
		} else if ("Task".equals(type)) {
			return page(filter(mTasks.values(), p, true), p, false);
		} else if ("DepartmentByKaizen".equals(type)) {
			return departmentRank(p);
		} else if ("UserByKaizen".equals(type)) {
			return userKaizenRank(p);
		} else if ("UserByTask".equals(type)) {
			return userTaskRank(p);
		}
		throw new ApiError("未知的对象类型: " + type);
	}

	/** Kaizens or tasks matching every filter sent, newest first. */
	private List<JSONObject> filter(Iterable<JSONObject> all, JSONObject p, boolean task) {
		String month = str(p, "month");
		Long creator = filterNum(p, "creatorId");
		Long assignee = filterNum(p, "assigneeId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : all) {
			if (!matches(o, p, "siteId") || !matches(o, p, "departmentId") || !matches(o, p, "workCenterId")
					|| !matches(o, p, "status") || !matches(o, p, "assignedById")) {
				continue;
			}
			if (month != null && !month.isEmpty() && !month.equals(monthOf(o.optLong("createTime")))) {
				continue;
			}
			boolean byCreator = creator == null || o.optLong("creatorId") == creator;
			boolean byAssignee = assignee == null || o.optLong("assigneeId") == assignee;
			// The task list's "mine" choice sends both ids = me: tasks I created or am assigned.
			boolean both = task && creator != null && creator.equals(assignee);
			if (both ? (o.optLong("creatorId") == creator || o.optLong("assigneeId") == assignee) : (byCreator && byAssignee)) {
				out.add(o);
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(b.optLong("createTime"), a.optLong("createTime"));
				return c != 0 ? c : Long.compare(b.optLong("id"), a.optLong("id"));
			}
		});
		return out;
	}

	private JSONArray page(List<JSONObject> rows, JSONObject p, boolean kaizen) throws JSONException {
		Long index = num(p, "pageIndex");
		Long size = num(p, "pageSize");
		int from = index == null ? 0 : (int) Math.max(0, index);
		int to = size == null ? rows.size() : (int) Math.min(rows.size(), from + Math.max(0, size));
		JSONArray out = new JSONArray();
		for (int i = from; i < to; i++) {
			out.put(kaizen ? kaizenJson(rows.get(i), false) : publicCopy(rows.get(i)));
		}
		return out;
	}

	private JSONArray departmentRank(JSONObject p) throws JSONException {
		Long site = filterNum(p, "siteId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject d : mLists.get("departments")) {
			if (site != null && d.optLong("siteId") != site) {
				continue;
			}
			long depId = d.getLong("id");
			long total = 0, finished = 0, people = 0;
			for (JSONObject k : mKaizens.values()) {
				if (k.optLong("departmentId") == depId && k.optLong("status") != 8) {
					total++;
					finished += k.optLong("status") == 4 ? 1 : 0;
				}
			}
			for (JSONObject u : mUsers.values()) {
				for (JSONObject wc : objects(u.getJSONArray("workCenters"))) {
					if (wc.optLong("departmentId") == depId) {
						people++;
						break;
					}
				}
			}
			rows.add(new JSONObject().put("id", depId).put("totalKaizenCount", total).put("finishedKaizenCount", finished)
					.put("finishRate", rate(finished, total)).put("perCapita", String.format(Locale.US, "%.2f", people == 0 ? 0.0 : (double) total / people)));
		}
		sortDesc(rows, "totalKaizenCount", null);
		return new JSONArray(rows);
	}

	private JSONArray userKaizenRank(JSONObject p) throws JSONException {
		Long site = filterNum(p, "siteId");
		String orderBy = "kaizenCount".equals(str(p, "orderBy")) ? "kaizenCount" : "point";
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject u : mUsers.values()) {
			long uid = u.getLong("id");
			if (site != null && !inSite(u, site)) {
				continue;
			}
			long count = 0;
			for (JSONObject k : mKaizens.values()) {
				if (k.optLong("creatorId") == uid && k.optLong("status") != 8) {
					count++;
				}
			}
			rows.add(new JSONObject().put("id", uid).put("employeeId", u.opt("employeeId")).put("kaizenCount", count)
					.put("point", pointOf(uid)));
		}
		sortDesc(rows, orderBy, "point".equals(orderBy) ? "kaizenCount" : "point");
		return page(rows, p);
	}

	private JSONArray userTaskRank(JSONObject p) throws JSONException {
		List<JSONObject> tasks = filter(mTasks.values(), p, true);
		long now = System.currentTimeMillis();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject u : mUsers.values()) {
			long uid = u.getLong("id");
			long responsible = 0, finished = 0, overdue = 0;
			for (JSONObject t : tasks) {
				if (t.optLong("assigneeId") != uid || t.optLong("status") == 8) {
					continue;
				}
				responsible++;
				if (t.optLong("status") == 4) {
					finished++;
				} else if (t.optLong("planTime") > 0 && t.optLong("planTime") < now) {
					overdue++;
				}
			}
			if (responsible > 0) {
				rows.add(new JSONObject().put("id", uid).put("responsibleCount", responsible).put("finishedCount", finished)
						.put("overdueCount", overdue).put("finishRate", rate(finished, responsible)));
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Double.compare(Double.parseDouble(b.optString("finishRate")), Double.parseDouble(a.optString("finishRate")));
				c = c != 0 ? c : Long.compare(b.optLong("responsibleCount"), a.optLong("responsibleCount"));
				return c != 0 ? c : Long.compare(a.optLong("id"), b.optLong("id"));
			}
		});
		return page(rows, p);
	}

	private static JSONArray page(List<JSONObject> rows, JSONObject p) {
		Long index = num(p, "pageIndex");
		Long size = num(p, "pageSize");
		int from = index == null ? 0 : (int) Math.max(0, index);
		int to = size == null ? rows.size() : (int) Math.min(rows.size(), from + Math.max(0, size));
		JSONArray out = new JSONArray();
		for (int i = from; i < to; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	/** A user's score: the points of the kaizens they created plus the task points of tasks assigned to them. */
	private long pointOf(long uid) {
		long sum = 0;
		for (JSONObject k : mKaizens.values()) {
			sum += k.optLong("creatorId") == uid ? k.optLong("point") : 0;
		}
		for (JSONObject t : mTasks.values()) {
			sum += t.optLong("assigneeId") == uid ? t.optLong("taskPoint") : 0;
		}
		return sum;
	}

	// ---------------------------------------------------------------- getObject / delObject

	JSONObject getObject(JSONObject p) throws JSONException {
		String type = str(p, "objType");
		Long id = num(p, "id");
		if ("Kaizen".equals(type)) {
			return kaizenJson(existing(mKaizens, id), true);
		} else if ("Task".equals(type)) {
			return publicCopy(existing(mTasks, id));
		}
		throw new ApiError("未知的对象类型: " + type);
	}

	void delObject(JSONObject p, long me) throws JSONException {
		if (!"Comment".equals(str(p, "objType"))) {
			throw new ApiError("不支持删除该类型: " + str(p, "objType"));
		}
		JSONObject c = existing(mComments, num(p, "id"));
		if (c.optLong("creatorId") != me) {
			throw new ApiError("只能删除自己的评论");
		}
		mComments.remove(c.getLong("id"));
		JSONObject k = mKaizens.get(c.optLong("_kaizenId"));
		if (k != null) {
			k.put("modifyTime", System.currentTimeMillis());
		}
	}

	// ---------------------------------------------------------------- saveObject

	JSONObject saveObject(JSONObject p, Map<String, Multipart.Part> parts, long me) throws JSONException, IOException {
		String type = str(p, "objType");
		if (p.has("assignedById ") && num(p, "assignedById") == null) {
			p.put("assignedById", p.get("assignedById "));
		}
		if ("Kaizen".equals(type)) {
			return saveKaizen(p, parts, me);
		} else if ("Task".equals(type)) {
			return saveTask(p, me);
		} else if ("Comment".equals(type)) {
			return saveComment(p, me);
		} else if ("User".equals(type)) {
			return saveUser(p, parts, me);
		}
		throw new ApiError("未知的对象类型: " + type);
	}

	private JSONObject saveKaizen(JSONObject p, Map<String, Multipart.Part> parts, long me) throws JSONException, IOException {
		Long id = num(p, "id");
		long now = System.currentTimeMillis();
		JSONObject k;
		long oldStatus;
		long oldAssignee;
		boolean create = id == null || id == -1;
		if (create) {
			k = new JSONObject().put("id", mNextKaizen++).put("status", 1L).put("createTime", now)
					.put("creatorId", me).put("zanUserList", new JSONArray())
					.put("_before", slots(null)).put("_after", slots(null));
			fill(k, KAIZEN_ZERO);
			oldStatus = 1;
			oldAssignee = 0;
		} else {
			k = existing(mKaizens, id);
			oldStatus = k.optLong("status");
			oldAssignee = k.optLong("assigneeId");
		}
		applyImageOps(k, "_before", str(p, "imageBeforeOp"), parts.get("kaizenImageBefore"), "b");
		applyImageOps(k, "_after", str(p, "imageAfterOp"), parts.get("kaizenImageAfter"), "a");
		copy(p, k, KAIZEN_TEXT, KAIZEN_NUM);
		copyNum(p, "creatorId", k, "creatorId");
		copyNum(p, "taskPoint", k, "task_point");
		if (num(p, "departmentId") != null) {
			k.put("siteId", siteOf(k.optLong("departmentId")));
		}
		long status = stamp(k, oldStatus, oldAssignee, me, now);
		mKaizens.put(k.getLong("id"), k);
		if (status == 3 && (oldStatus != 3 || k.optLong("assigneeId") != oldAssignee || k.optLong("taskId") == 0)) {
			linkTask(k, me, now);
		}
		if (create) {
			return new JSONObject().put("id", k.getLong("id")).put("modifyTime", now);
		}
		return kaizenJson(k, true);
	}

	/**
	 * Stamps a saved Kaizen or Task: assignedTime (and the assigner, if none came) when it is
	 * assigned anew, finishedTime when it goes to 4, and modifyTime. Returns its status.
	 */
	private static long stamp(JSONObject o, long oldStatus, long oldAssignee, long me, long now) throws JSONException {
		long status = o.optLong("status");
		if (status == 3 && (oldStatus != 3 || o.optLong("assigneeId") != oldAssignee)) {
			o.put("assignedTime", now);
			if (o.optLong("assignedById") == 0) {
				o.put("assignedById", me);
			}
		}
		if (status == 4 && oldStatus != 4) {
			o.put("finishedTime", now);
		}
		o.put("modifyTime", now);
		return status;
	}

	/** A Kaizen going to 3 gets its linked Task (created once, re-assigned afterwards). */
	private void linkTask(JSONObject k, long me, long now) throws JSONException {
		JSONObject t = mTasks.get(k.optLong("taskId"));
		if (t == null) {
			t = new JSONObject().put("id", mNextTask++).put("createTime", now).put("kaizenId", k.getLong("id"))
					.put("creatorId", k.optLong("assignedById") != 0 ? k.optLong("assignedById") : me);
			fill(t, TASK_ZERO);
			mTasks.put(t.getLong("id"), t);
			k.put("taskId", t.getLong("id"));
		}
		t.put("status", 3L).put("description", k.opt("description")).put("assigneeId", k.optLong("assigneeId"))
				.put("assignedById", k.optLong("assignedById")).put("assignedTime", now).put("planTime", k.optLong("planTime"))
				.put("priority", k.optLong("priority")).put("assignComment", k.opt("assignedComment"))
				.put("departmentId", k.optLong("departmentId")).put("workCenterId", k.optLong("workCenterId"))
				.put("siteId", k.optLong("siteId")).put("modifyTime", now);
	}

	private JSONObject saveTask(JSONObject p, long me) throws JSONException {
		Long id = num(p, "id");
		long now = System.currentTimeMillis();
		JSONObject t;
		long oldStatus;
		long oldAssignee;
		boolean create = id == null || id == -1;
		if (create) {
			t = new JSONObject().put("id", mNextTask++).put("status", 2L).put("createTime", now).put("creatorId", me);
			fill(t, TASK_ZERO);
			oldStatus = 2;
			oldAssignee = 0;
		} else {
			t = existing(mTasks, id);
			oldStatus = t.optLong("status");
			oldAssignee = t.optLong("assigneeId");
		}
		copy(p, t, new String[] {"description", "finishedDescription"}, TASK_NUM);
		copyNum(p, "creatorId", t, "creatorId");
		if (str(p, "assignedComment") != null) {
			t.put("assignComment", str(p, "assignedComment"));
		}
		if (t.optLong("status") == 9) {
			t.put("status", 8L); // the old client's cancel code
		}
		if (num(p, "departmentId") != null) {
			t.put("siteId", siteOf(t.optLong("departmentId")));
		}
		long status = stamp(t, oldStatus, oldAssignee, me, now);
		mTasks.put(t.getLong("id"), t);
		JSONObject k = mKaizens.get(t.optLong("kaizenId"));
		if (status == 4 && k != null) {
			// A linked task's completion finishes its Kaizen and carries the task points over.
			if (k.optLong("status") != 4 || k.optLong("finishedTime") == 0) {
				k.put("status", 4L).put("finishedTime", now);
			}
			k.put("task_point", t.optLong("taskPoint")).put("modifyTime", now);
			if (k.opt("finishedDescription") == null && t.opt("finishedDescription") != null) {
				k.put("finishedDescription", t.get("finishedDescription"));
			}
		}
		if (create) {
			return new JSONObject().put("id", t.getLong("id")).put("modifyTime", now);
		}
		return publicCopy(t);
	}

	private JSONObject saveComment(JSONObject p, long me) throws JSONException {
		JSONObject k = existing(mKaizens, num(p, "kaizenId"));
		long creator = num(p, "creatorId") != null ? num(p, "creatorId") : me;
		long now = System.currentTimeMillis();
		Long type = num(p, "commentType");
		k.put("modifyTime", now);
		if (type != null && type == 1) {
			JSONArray zan = k.getJSONArray("zanUserList");
			if (!contains(zan, creator)) {
				zan.put(creator);
			}
			return new JSONObject().put("creatorId", creator).put("createTime", now).put("modifyTime", now);
		}
		String content = str(p, "content");
		if (content == null || content.trim().isEmpty()) {
			throw new ApiError("评论内容不能为空");
		}
		JSONObject c = new JSONObject().put("id", mNextComment++).put("_kaizenId", k.getLong("id")).put("content", content)
				.put("creatorId", creator).put("createTime", now).put("modifyTime", now);
		mComments.put(c.getLong("id"), c);
		return publicCopy(c);
	}

	private JSONObject saveUser(JSONObject p, Map<String, Multipart.Part> parts, long me) throws JSONException {
		Long id = num(p, "id");
		JSONObject u = existing(mUsers, id != null ? id : me);
		if (str(p, "email") != null) {
			u.put("email", str(p, "email"));
		}
		if (str(p, "watchword") != null) {
			u.put("watchword", str(p, "watchword"));
		}
		Multipart.Part photo = parts.get("userPhoto");
		if (photo != null && photo.data.length > 0) {
			u.put("photo", storeFile("u" + u.getLong("id"), photo.fileName, photo.data));
		}
		long now = System.currentTimeMillis();
		JSONObject r = new JSONObject().put("id", u.getLong("id")).put("modifyTime", now);
		putPhoto(r, u.optString("photo", null));
		return r;
	}

	// ---------------------------------------------------------------- images

	/** Applies "aN:file", "mN:file" and "dN" tokens to the 4 slots; files come from the zip part by name. */
	private void applyImageOps(JSONObject k, String slotsKey, String ops, Multipart.Part zipPart, String tag)
			throws JSONException, IOException {
		if (ops == null || ops.trim().isEmpty()) {
			return;
		}
		Map<String, byte[]> zip = zipPart == null ? new LinkedHashMap<String, byte[]>() : Multipart.unzip(zipPart.data);
		Iterator<Map.Entry<String, byte[]>> inOrder = zip.entrySet().iterator();
		JSONArray slots = k.getJSONArray(slotsKey);
		for (String op : ops.split(",")) {
			op = op.trim();
			if (op.length() < 2) {
				continue;
			}
			int colon = op.indexOf(':');
			int slot;
			try {
				slot = Integer.parseInt(op.substring(1, colon < 0 ? op.length() : colon).trim());
			} catch (NumberFormatException e) {
				throw new ApiError("图片操作格式错误: " + op);
			}
			if (slot < 1 || slot > 4) {
				throw new ApiError("图片位置错误: " + op);
			}
			char c = op.charAt(0);
			if (c == 'd') {
				slots.put(slot - 1, "");
			} else if ((c == 'a' || c == 'm') && colon > 0) {
				String name = op.substring(colon + 1).trim();
				name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
				byte[] data = zip.get(name);
				if (data == null && inOrder.hasNext()) {
					data = inOrder.next().getValue(); // fall back on zip order
				}
				if (data == null) {
					throw new ApiError("上传的图片缺少文件: " + name);
				}
				slots.put(slot - 1, storeFile("k" + k.getLong("id") + tag + slot, name, data));
			} else {
				throw new ApiError("图片操作格式错误: " + op);
			}
		}
	}

	private String storeFile(String prefix, String original, byte[] data) {
		String ext = ".png";
		if (original != null && original.lastIndexOf('.') > 0) {
			ext = original.substring(original.lastIndexOf('.')).toLowerCase(Locale.US);
		}
		String name = prefix + "_" + (mNextFile++) + ext;
		mFiles.put(name, data);
		return name;
	}

	/** Bytes of a served file; "thumb_NAME" serves NAME as its own thumbnail. */
	byte[] file(String name) {
		byte[] data = mFiles.get(name);
		if (data == null && name.startsWith("thumb_")) {
			data = mFiles.get(name.substring(6));
		}
		return data;
	}

	private String url(String name) {
		return "http://" + mHost + "/files/" + name;
	}

	private void putPhoto(JSONObject o, String name) throws JSONException {
		if (name != null && !name.isEmpty()) {
			o.put("photo", url(name)).put("thumb_photo", url("thumb_" + name));
		}
	}

	// ---------------------------------------------------------------- reply objects

	private JSONObject kaizenJson(JSONObject k, boolean detail) throws JSONException {
		JSONObject r = publicCopy(k);
		long id = k.getLong("id");
		r.put("zanCount", k.getJSONArray("zanUserList").length());
		JSONArray comments = new JSONArray();
		for (JSONObject c : mComments.values()) {
			if (c.optLong("_kaizenId") == id) {
				comments.put(publicCopy(c));
			}
		}
		r.put("commentCount", comments.length());
		if (detail) {
			r.put("commentList", comments);
		}
		for (int i = 1; i <= 4; i++) {
			String before = k.getJSONArray("_before").optString(i - 1, "");
			String after = k.getJSONArray("_after").optString(i - 1, "");
			if (!before.isEmpty()) {
				r.put("imageBefore" + i + "Path", url(before)).put("thumb_imageBefore" + i + "Path", url("thumb_" + before));
			}
			if (!after.isEmpty()) {
				r.put("imageAfter" + i + "Path", url(after)).put("thumb_imageAfter" + i + "Path", url("thumb_" + after));
			}
		}
		return r;
	}

	private static JSONObject publicCopy(JSONObject o) throws JSONException {
		JSONObject r = new JSONObject();
		Iterator<String> keys = o.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!key.startsWith("_")) {
				r.put(key, o.get(key));
			}
		}
		return r;
	}

	// ---------------------------------------------------------------- small helpers

	/** Copies the non-null text and number fields of the request into the object. */
	private static void copy(JSONObject p, JSONObject o, String[] texts, String[] nums) throws JSONException {
		for (String key : texts) {
			if (str(p, key) != null) {
				o.put(key, str(p, key));
			}
		}
		for (String key : nums) {
			copyNum(p, key, o, key);
		}
	}

	private static void copyNum(JSONObject p, String from, JSONObject o, String to) throws JSONException {
		Long v = num(p, from);
		if (v != null) {
			o.put(to, v);
		}
	}

	private static void fill(JSONObject o, String[] zeroKeys) throws JSONException {
		for (String key : zeroKeys) {
			if (o.isNull(key)) {
				o.put(key, 0L);
			}
		}
	}

	private long siteOf(long departmentId) {
		for (JSONObject d : mLists.get("departments")) {
			if (d.optLong("id") == departmentId) {
				return d.optLong("siteId");
			}
		}
		return 0;
	}

	private static boolean inSite(JSONObject u, long site) throws JSONException {
		for (JSONObject wc : objects(u.getJSONArray("workCenters"))) {
			if (wc.optLong("siteId") == site) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(JSONObject o, JSONObject p, String key) {
		Long v = filterNum(p, key);
		return v == null || o.optLong(key) == v;
	}

	/** A filter value; absent, null and -1 mean "all". */
	private static Long filterNum(JSONObject p, String key) {
		Long v = num(p, key);
		return v == null || v == -1 ? null : v;
	}

	private static String monthOf(long ms) {
		return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date(ms));
	}

	private static String rate(long part, long total) {
		return String.format(Locale.US, "%.1f", total == 0 ? 0.0 : part * 100.0 / total);
	}

	private static void sortDesc(List<JSONObject> rows, final String key, final String then) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(b.optLong(key), a.optLong(key));
				if (c == 0 && then != null) {
					c = Long.compare(b.optLong(then), a.optLong(then));
				}
				return c != 0 ? c : Long.compare(a.optLong("id"), b.optLong("id"));
			}
		});
	}

	private static <T> T existing(Map<Long, T> map, Long id) {
		T o = id == null ? null : map.get(id);
		if (o == null) {
			throw new ApiError("对象不存在: " + id);
		}
		return o;
	}

	private static JSONArray slots(JSONArray names) throws JSONException {
		JSONArray s = new JSONArray();
		for (int i = 0; i < 4; i++) {
			s.put(names != null && i < names.length() ? names.getString(i) : "");
		}
		return s;
	}

	private static boolean contains(JSONArray a, Object v) {
		for (int i = 0; i < a.length(); i++) {
			Object x = a.opt(i);
			if (x != null && (x.equals(v) || (x instanceof Number && v instanceof Number
					&& ((Number) x).longValue() == ((Number) v).longValue()))) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	/** A request value as text; absent and JSON null give null. */
	static String str(JSONObject p, String key) {
		Object v = p.opt(key);
		return v == null || v == JSONObject.NULL ? null : v.toString();
	}

	/** A request value as a number (numbers may arrive as text); absent, null or unparsable give null. */
	static Long num(JSONObject p, String key) {
		Object v = p.opt(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		String s = str(p, key);
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		try {
			return (long) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
