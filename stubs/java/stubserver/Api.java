// Stand-in for the app's server, not the real one: every p.php action (c/a) with its state kept in memory.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Replies are {"code","msg","data"} with code "1" for success. Money is in tenths of a yuan (cash, amount,
 * records); an act's amount is in the client's units (yuan * 20), so a right answer pays amount / 2 tenths.
 */
final class Api {

	private static final Set<String> NEED_SESSION = Set.of("U", "UserTask", "Notice", "Hb", "Collect", "Gift", "Guid");
	private static final int ACTS_PER_DAY = 3;

	private final JsonObject cat;
	private final String jsonRoot;
	private final Random random = new Random();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String> keys = new LinkedHashMap<>(); // activation key -> phone that used it, "" unused
	private final Set<String> upTokens = new LinkedHashSet<>();
	private final Map<String, JsonObject> acts = new LinkedHashMap<>();
	private final Map<String, JsonObject> games = new LinkedHashMap<>();
	private final Map<String, JsonObject> packs = new LinkedHashMap<>();
	private final Map<String, String> packGame = new HashMap<>();
	private final Map<String, List<String>> handedCodes = new HashMap<>(); // pack id -> codes given out
	private final Map<String, Integer> downloads = new HashMap<>();
	private final Map<String, Integer> reads = new HashMap<>();
	private final List<String[]> feedback = new ArrayList<>();
	private final Map<LocalDate, Integer> bestRewardOfDay = new HashMap<>();
	private int paidTotal;
	private int nextId = 1000;
	private String version;

	private static final class User {
		String id, phone, pwd, session = "", nick = "", gender = "", birth = "null", age = "0", head = "";
		String payaccount = "", payname = "", isFinal = "0", activate = "0";
		int chance, cash, amount, dw, level = 1, exp, rightAnswers;
		long time, lasttime;
		LocalDate day, withdrawDay;
		boolean guidePaid;
		final List<String> prefs = new ArrayList<>();
		final Map<String, String> tasks = new TreeMap<>();
		final Set<String> doneActs = new LinkedHashSet<>();
		final Set<String> collects = new LinkedHashSet<>();
		final List<Map<String, Object>> records = new ArrayList<>();
		final List<Map<String, Object>> msgs = new ArrayList<>();
		final Map<String, String> gifts = new LinkedHashMap<>(); // pack id -> code
		final List<Long> doubleTickets = new ArrayList<>(); // end times
	}

	Api(String catalogueText, String jsonRoot) {
		this.jsonRoot = jsonRoot;
		cat = JsonParser.parseString(catalogueText.replace("{files}", jsonRoot + "files/")).getAsJsonObject();
		version = str(cat, "version");
		for (JsonElement k : cat.getAsJsonArray("keys")) {
			keys.put(k.getAsString(), "");
		}
		for (JsonElement a : cat.getAsJsonArray("acts")) {
			acts.put(str(a.getAsJsonObject(), "_id"), a.getAsJsonObject());
		}
		for (JsonElement g : cat.getAsJsonArray("games")) {
			JsonObject game = g.getAsJsonObject();
			games.put(str(game, "_id"), game);
			for (JsonElement p : game.getAsJsonArray("packs")) {
				JsonObject pack = p.getAsJsonObject();
				packs.put(str(pack, "_id"), pack);
				packGame.put(str(pack, "_id"), str(game, "_id"));
				if (pack.has("dtimeDays")) { // an end time counted in days from the server's start
					pack.addProperty("dtime", String.valueOf(now() + pack.get("dtimeDays").getAsLong() * 86400));
				}
				for (int i = 0; i < intOr(str(pack, "given"), 0); i++) { // codes given out before the server's start
					handed(str(pack, "_id")).add(pack.getAsJsonArray("codes").get(i).getAsString());
				}
			}
		}
		System.out.println("[KEY] activation keys: " + String.join(", ", keys.keySet()));
	}

	synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	synchronized void addUser(String phone, String pwd, boolean roleCreated) {
		register(phone, pwd);
		users.get(phone).isFinal = roleCreated ? "1" : "0";
	}

	synchronized void creditUser(String phone, int tenths, String title) {
		pay(users.get(phone), tenths, title);
	}

	synchronized void payOutWithdrawals(String phone) {
		for (Map<String, Object> r : users.get(phone).records) {
			if ("1".equals(r.get("type")) && "0".equals(r.get("status"))) {
				r.put("status", "1");
				message(users.get(phone), "1", "你的提现（" + Integer.parseInt((String) r.get("amount")) / 10.0 + "元）已转入支付宝。", "提现成功");
			}
		}
	}

	synchronized void setVersion(String version) {
		this.version = version;
	}

	synchronized boolean knowsToken(String token) {
		return token != null && upTokens.contains(token);
	}

	synchronized String newFileKey(byte[] bytes) {
		boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
		return "head_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + (png ? ".png" : ".jpg");
	}

	synchronized Map<String, Object> handle(Map<String, String> p) {
		String c = p.getOrDefault("c", ""), a = p.getOrDefault("a", "");
		if (c.equals("Public") || c.equals("Static")) {
			return publicAction(a, p);
		}
		User u = sessions.get(p.getOrDefault("session_id", ""));
		if (!NEED_SESSION.contains(c)) {
			return fail("-1", "未知的请求");
		}
		if (u == null) {
			return fail("-1", "请重新登录");
		}
		newDay(u);
		switch (c) {
		case "U":
			return userAction(a, p, u);
		case "UserTask":
			return taskAction(a, p, u);
		case "Gift":
			return giftAction(a, p, u);
		default:
			return otherAction(c + "/" + a, p, u);
		}
	}

	// ---- Public and Static: no session ----

	private Map<String, Object> publicAction(String a, Map<String, String> p) {
		String phone = p.getOrDefault("phone", "");
		User u = users.get(phone);
		switch (a) {
		case "Login":
			if (u == null) {
				return reply(4, "账号不存在", "");
			}
			if (!u.pwd.equals(p.get("pwd"))) {
				return reply(3, "密码错误", "");
			}
			newDay(u);
			u.session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(u.session, u);
			u.lasttime = now();
			return userReply(u, "登录成功");
		case "GetHomeMsg":
			List<JsonObject> home = list(cat, "homeMsgs");
			return ok(keyed(home, m -> "m" + home.indexOf(m), m -> m));
		case "VerifyCode":
		case "CVerifyCode":
			if (!phone.matches("1\\d{10}")) {
				return fail("4", "手机号码格式不对");
			}
			if (a.equals("VerifyCode") == (u != null)) {
				return fail("2", u != null ? "该手机号已注册" : "该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(phone, code);
			System.out.println("[SMS] " + phone + " -> " + code);
			return ok("");
		case "Register":
			if (u != null) {
				return fail("3", "该手机号已注册");
			}
			if (!matchesSms(phone, p.get("vcode")) || p.getOrDefault("pwd", "").isEmpty()) {
				return fail("2", "验证码错误");
			}
			smsCodes.remove(phone);
			register(phone, p.get("pwd"));
			return ok("");
		case "CKCode":
			return u != null && matchesSms(phone, p.get("vcode")) ? ok("") : fail("2", "验证码错误");
		case "ChangePwd":
			if (u == null || !matchesSms(phone, p.get("code")) || p.getOrDefault("pwd", "").isEmpty()) {
				return fail("2", "验证码错误");
			}
			smsCodes.remove(phone);
			u.pwd = p.get("pwd");
			return ok("");
		case "ActivateUser":
			String key = p.getOrDefault("code", "").trim();
			if (u == null) {
				return fail("2", "账号不存在");
			}
			if (u.activate.equals("1")) {
				return fail("3", "账号已激活");
			}
			if (!"".equals(keys.get(key))) {
				return fail("2", "激活码错误或已使用");
			}
			keys.put(key, phone);
			u.activate = "1";
			return reply("1", "激活成功", "");
		case "GetTokenJson":
			// The uptoken here is only a random string that this server remembers, so that
			// knowsToken can accept it for its own upload address. A real Qiniu upload token is
			// different: it is signed with the bucket owner's access and secret keys and carries
			// an upload policy, and Qiniu's hosts check it.
			String token = "up-" + UUID.randomUUID();
			upTokens.add(token);
			return ok(map("uptoken", token));
		case "Version":
			return ok(map("version", version, "content", str(cat, "updateText")));
		case "LatestVersion":
			return ok(map("url", jsonRoot + str(cat, "apk")));
		case "GetNews":
		case "GetActAll":
			List<JsonObject> news = list(cat, "news");
			news.sort(Comparator.comparing((JsonObject n) -> str(n, "time")).reversed());
			List<JsonObject> page = page(news, p, 10);
			return page.isEmpty() ? fail("2", "没有更多了") : ok(keyed(page, n -> str(n, "_id"), n -> n));
		case "LevelCoefficient":
			Map<String, Object> levels = map("version", str(cat, "levelVersion"), "coefficient", cat.get("levels"));
			User asking = sessions.get(p.getOrDefault("session_id", ""));
			if (asking != null && cat.getAsJsonObject("levels").has(String.valueOf(asking.level))) { // the exp the next level needs
				levels.put("exp", str(cat.getAsJsonObject("levels"), String.valueOf(asking.level)));
			}
			return ok(levels);
		case "Mapping":
			return ok(map("version", str(cat, "mappingVersion"), "map", cat.get("preferences")));
		case "Ts":
			Map<String, Object> ts = new LinkedHashMap<>();
			cat.getAsJsonObject("tasks").entrySet().forEach(e -> ts.put(e.getKey(),
					map("sign", str(e.getValue().getAsJsonObject(), "sign"), "source", str(e.getValue().getAsJsonObject(), "source"))));
			return ok(ts);
		case "UserAgreement":
			return ok(str(cat, "agreement"));
		default:
			return fail("-1", "未知的请求");
		}
	}

	private void register(String phone, String pwd) {
		User u = new User();
		u.id = String.valueOf(nextId++);
		u.phone = phone;
		u.pwd = pwd;
		u.time = now();
		for (Map.Entry<String, JsonElement> t : cat.getAsJsonObject("tasks").entrySet()) {
			u.tasks.put(t.getKey(), "0");
		}
		newDay(u);
		users.put(phone, u);
		message(u, "3", "欢迎加入，完成新手任务可获得经验。", "系统消息");
	}

	private boolean matchesSms(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone));
	}

	// ---- U ----

	private Map<String, Object> userAction(String a, Map<String, String> p, User u) {
		switch (a) {
		case "GetUserData":
			return userReply(u, "成功");
		case "LevelUp":
			JsonObject levels = cat.getAsJsonObject("levels");
			String level = String.valueOf(u.level);
			if (!levels.has(level) || u.exp < levels.get(level).getAsInt()) {
				return fail("2", "经验不足");
			}
			u.level++;
			u.doubleTickets.add(now() + 3 * 86400L);
			return ok("");
		case "AppAct":
			if (acts.isEmpty()) {
				return fail("3", "暂无活动");
			}
			List<JsonObject> todo = acts.values().stream().filter(x -> !u.doneActs.contains(str(x, "_id")))
					.limit(ACTS_PER_DAY).collect(Collectors.toList());
			return todo.isEmpty() ? fail("2", "没有合适的活动") : ok(keyed(todo, x -> str(x, "_id"), x -> x));
		case "GetActOthers":
			Set<String> shown = Set.of(p.getOrDefault("aids", "").split("-"));
			List<JsonObject> others = acts.values().stream().filter(x -> !shown.contains(str(x, "_id"))).collect(Collectors.toList());
			List<JsonObject> page = page(others, p, 8);
			return page.isEmpty() ? fail("2", "没有更多活动") : ok(keyed(page, x -> str(x, "_id"), x -> x));
		case "AppAnswer":
			return answer(p, u);
		case "GetDcs":
			u.doubleTickets.removeIf(t -> t < now());
			if (u.doubleTickets.isEmpty()) {
				return fail("2", "没有双倍券");
			}
			Map<String, Object> dcs = new LinkedHashMap<>();
			for (int i = 0; i < u.doubleTickets.size(); i++) {
				dcs.put("d" + i, map("_id", u.id + "-" + i, "endtime", String.valueOf(u.doubleTickets.get(i))));
			}
			return ok(dcs);
		case "GetNMas":
			Map<String, Object> r = ok(new ArrayList<>(u.prefs));
			r.put("total", String.valueOf(cat.get("maxPreferences").getAsInt()));
			return r;
		case "DoNMas":
			List<String> tags = new TreeMap<>(p.entrySet().stream().filter(e -> e.getKey().matches("attrs\\[\\d+]"))
					.collect(Collectors.toMap(e -> Integer.parseInt(e.getKey().replaceAll("\\D", "")), Map.Entry::getValue)))
					.values().stream().distinct().collect(Collectors.toList());
			if (tags.size() > cat.get("maxPreferences").getAsInt()
					|| !tags.stream().allMatch(t -> cat.getAsJsonObject("preferences").has(t))) {
				return fail("2", "偏好设置无效");
			}
			u.prefs.clear();
			u.prefs.addAll(tags);
			if (!tags.isEmpty()) {
				taskDone(u, "4");
				message(u, "0", "你的偏好已更新，将为你推荐相关活动。", "偏好更新");
			}
			return ok("");
		case "UserAttr":
			return ok(map("A", pct(u.rightAnswers * 10), "B", pct(u.level * 10), "C", pct(u.exp / 10), "D", pct(u.collects.size() * 10)));
		case "SetUserInfo":
			u.age = p.getOrDefault("age", u.age);
			u.gender = p.getOrDefault("gender", u.gender);
			u.birth = p.getOrDefault("birth", u.birth);
			return ok("");
		case "SetNick":
			String nick = p.getOrDefault("nick", "").trim();
			if (nick.isEmpty()) {
				return fail("3", "昵称不能为空");
			}
			if (users.values().stream().anyMatch(o -> o != u && o.nick.equals(nick))) {
				return fail("2", "昵称已存在");
			}
			u.nick = nick;
			taskDone(u, "3");
			return ok("");
		case "SetPwd":
			if (!u.pwd.equals(p.get("oldpwd")) || p.getOrDefault("pwd", "").isEmpty()) {
				return fail("2", "原密码错误");
			}
			u.pwd = p.get("pwd");
			return ok("");
		case "SetHead":
			u.head = p.getOrDefault("head", "");
			if (!u.head.isEmpty()) {
				taskDone(u, "1");
			}
			return ok("");
		case "SetPayaccount":
			if (p.getOrDefault("payaccount", "").isEmpty() || p.getOrDefault("payname", "").isEmpty()) {
				return fail("2", "请填写支付宝账号和姓名");
			}
			u.payaccount = p.get("payaccount");
			u.payname = p.get("payname");
			taskDone(u, "2");
			return ok("");
		case "Tx":
			return withdraw(p, u);
		case "Pr":
			reads.merge(p.getOrDefault("rid", ""), 1, Integer::sum);
			return ok("");
		case "DoAdv":
			feedback.add(new String[] { u.phone, p.getOrDefault("content", ""), p.getOrDefault("email", "") });
			System.out.println("[FEEDBACK] " + u.phone + ": " + p.getOrDefault("content", ""));
			return ok("");
		case "DownloadNum":
			downloads.merge(p.getOrDefault("rid", ""), 1, Integer::sum);
			return ok("");
		case "Records":
			String type = p.getOrDefault("type", "3");
			List<Map<String, Object>> recs = u.records.stream().filter(x -> type.equals("3") || type.equals(x.get("type")))
					.collect(Collectors.toList());
			return ok(keyed(page(reverse(recs), p, 15), x -> (String) x.get("_id"), x -> x));
		default:
			return fail("-1", "未知的请求");
		}
	}

	/** act "1": the user opened the act; act "2": answered, is_correct "1" (or absent) right. */
	private Map<String, Object> answer(Map<String, String> p, User u) {
		String rid = p.getOrDefault("rid", "");
		JsonObject act = acts.get(rid);
		if (act == null) {
			return fail("2", "活动不存在");
		}
		if (!"2".equals(p.get("act"))) {
			reads.merge(rid, 1, Integer::sum);
			return ok("");
		}
		if (u.doneActs.contains(rid)) {
			return fail("4", "已经参与过该活动");
		}
		if (u.chance <= 0) {
			return fail("3", "今天的答题机会已用完");
		}
		u.chance--;
		u.doneActs.add(rid);
		String correct = p.getOrDefault("is_correct", "1");
		if (!correct.equals("1")) {
			return ok("");
		}
		u.rightAnswers++;
		pay(u, Integer.parseInt(str(act, "amount")) / 2, "答题奖励：" + str(act, "title"));
		taskDone(u, "5");
		taskDone(u, "8");
		return ok("");
	}

	private Map<String, Object> withdraw(Map<String, String> p, User u) {
		int tenths;
		try {
			tenths = Math.round(Float.parseFloat(p.getOrDefault("amount", "")));
		} catch (NumberFormatException e) {
			tenths = 0;
		}
		if (!u.pwd.equals(p.get("pwd"))) {
			return fail("2", "密码错误");
		}
		if (LocalDate.now().equals(u.withdrawDay)) {
			return fail("2", "今天已提交过提现申请");
		}
		if (u.payaccount.isEmpty()) {
			return fail("2", "请先绑定支付宝");
		}
		if (tenths <= 0 || tenths > u.cash) {
			return fail("2", "余额不足");
		}
		u.cash -= tenths;
		u.dw += tenths;
		u.withdrawDay = LocalDate.now();
		u.records.add(record("1", "提现到支付宝", tenths, "0"));
		message(u, "3", "你的提现申请（" + tenths / 10.0 + "元）已提交，正在审核。", "提现申请");
		return reply("1", "提现申请已提交，正在审核", "");
	}

	// ---- UserTask ----

	private Map<String, Object> taskAction(String a, Map<String, String> p, User u) {
		JsonObject taskDefs = cat.getAsJsonObject("tasks");
		switch (a) {
		case "DayTask":
		case "NoviceTask":
			String kind = a.equals("DayTask") ? "daily" : "novice";
			Map<String, Object> states = new LinkedHashMap<>();
			u.tasks.forEach((tag, state) -> {
				if (str(taskDefs.getAsJsonObject(tag), "kind").equals(kind)) {
					states.put(tag, state);
				}
			});
			return ok(states);
		case "GetQuestReward":
			String tag = p.getOrDefault("act", "");
			if (!"1".equals(u.tasks.get(tag))) {
				return fail("2", "任务尚未完成或已领取");
			}
			u.tasks.put(tag, "2");
			u.exp += Integer.parseInt(str(taskDefs.getAsJsonObject(tag), "source"));
			return ok("");
		default:
			return fail("-1", "未知的请求");
		}
	}

	private static void taskDone(User u, String tag) {
		if ("0".equals(u.tasks.get(tag))) {
			u.tasks.put(tag, "1");
		}
	}

	// ---- Notice, Hb, Collect, Guid ----

	private Map<String, Object> otherAction(String ca, Map<String, String> p, User u) {
		String aid = p.getOrDefault("aid", "");
		switch (ca) {
		case "Notice/MsgCount":
			return ok(String.valueOf(u.msgs.stream().filter(m -> "0".equals(m.get("status"))).count()));
		case "Notice/GetMsg":
			Map<String, Object> out = new LinkedHashMap<>();
			for (Map<String, Object> m : reverse(u.msgs)) {
				if ("0".equals(m.get("status"))) {
					out.put((String) m.get("_id"), new LinkedHashMap<>(m));
					m.put("status", "1");
				}
			}
			return ok(out);
		case "Hb/getHBStatics":
			int maxAct = acts.values().stream().mapToInt(x -> Integer.parseInt(str(x, "amount"))).max().orElse(0);
			return ok(map("hbtotal", String.valueOf(paidTotal), "maxhb", String.valueOf(maxAct),
					"yesterdaymaxhb", String.valueOf(bestRewardOfDay.getOrDefault(LocalDate.now().minusDays(1), 0)),
					"curacts", String.valueOf(acts.size())));
		case "Collect/CollectAct":
			if (!acts.containsKey(aid)) {
				return fail("2", "活动不存在");
			}
			return u.collects.add(aid) ? ok("") : fail("3", "已经收藏过了");
		case "Collect/RemoveCollect":
			boolean removed = false;
			for (String id : p.getOrDefault("aids", "").split("-")) {
				removed |= u.collects.remove(id);
			}
			return removed ? ok("") : fail("2", "没有这些收藏");
		case "Collect/IsCollectAct":
			return u.collects.contains(aid) ? ok("") : fail("2", "未收藏");
		case "Collect/GetCollectList":
			List<JsonObject> list = u.collects.stream().map(acts::get).collect(Collectors.toList());
			return list.isEmpty() ? fail("2", "还没有收藏") : ok(keyed(list, x -> str(x, "_id"), x -> x));
		case "Guid/GetGuid":
			return ok(cat.get("guide"));
		case "Guid/CompleteGuid":
			u.isFinal = "1";
			if (!u.guidePaid) {
				u.guidePaid = true;
				// an activated user gets the 1-yuan bonus the role creation promises, else the guide's reward
				pay(u, u.activate.equals("1") ? 10 : Integer.parseInt(str(cat.getAsJsonObject("guide"), "amount")) / 2, "新手引导奖励");
			}
			return ok("");
		case "Guid/CompleteGuidEX":
			u.isFinal = "1";
			return ok("");
		default:
			return fail("-1", "未知的请求");
		}
	}

	// ---- Gift ----

	private Map<String, Object> giftAction(String a, Map<String, String> p, User u) {
		String name = p.getOrDefault("appname", "").trim();
		String giftId = p.getOrDefault("giftid", "");
		switch (a) {
		case "HList":
			List<JsonObject> byDate = new ArrayList<>(games.values());
			byDate.sort(Comparator.comparingLong((JsonObject g) -> Long.parseLong(str(g, "ntime"))).reversed());
			List<JsonObject> page = page(byDate, p, 10);
			return page.isEmpty() ? fail("2", "没有更多了") : ok(keyed(page, g -> str(g, "_id"), this::gameOut));
		case "Info":
			JsonObject game = games.get(p.getOrDefault("gid", ""));
			if (game == null) {
				return fail("2", "游戏不存在");
			}
			Map<String, Object> giftlist = new LinkedHashMap<>();
			for (JsonElement e : game.getAsJsonArray("packs")) {
				JsonObject pack = e.getAsJsonObject();
				String id = str(pack, "_id");
				giftlist.put(id, map("_id", id, "title", str(pack, "title"), "desc", str(pack, "desc"), "explain", str(pack, "explain"),
						"stime", str(pack, "stime"), "dtime", str(pack, "dtime"), "ftime", str(pack, "ftime"),
						"num", String.valueOf(pack.getAsJsonArray("codes").size()), "cnum", String.valueOf(handed(id).size()),
						"code", u.gifts.getOrDefault(id, "")));
			}
			return ok(map("gameinfo", gameOut(game), "giftlist", giftlist));
		case "SearchEX":
			JsonObject found = games.values().stream().filter(g -> str(g, "appname").equals(name)).findFirst().orElse(null);
			return found == null || found.getAsJsonArray("packs").size() == 0 ? fail("2", "该游戏没有礼包")
					: ok(map("_id", str(found, "_id")));
		case "Search":
			List<JsonObject> hits = games.values().stream().filter(g -> !name.isEmpty() && str(g, "appname").contains(name))
					.collect(Collectors.toList());
			return hits.isEmpty() ? fail("2", "没有找到") : ok(keyed(hits, g -> str(g, "_id"), this::gameOut));
		case "SGameName":
			return ok(keyed(new ArrayList<>(games.values()), g -> str(g, "_id"), g -> map("_id", str(g, "_id"), "appname", str(g, "appname"))));
		case "HotGame":
			List<JsonObject> hot = new ArrayList<>(games.values());
			hot.sort(Comparator.comparingInt((JsonObject g) -> interest(g)).reversed());
			List<JsonObject> hotPage = page(hot, p, 100);
			return hotPage.isEmpty() ? fail("2", "没有更多了")
					: ok(keyed(hotPage, g -> str(g, "_id"), g -> map("_id", str(g, "_id"), "appname", str(g, "appname"))));
		case "MyGift":
			if (u.gifts.isEmpty()) {
				return fail("2", "还没有礼包");
			}
			Map<String, Object> mine = new LinkedHashMap<>();
			u.gifts.forEach((id, code) -> {
				JsonObject pack = packs.get(id), g = games.get(packGame.get(id));
				mine.put(id, map("_id", id, "title", str(pack, "title"), "code", code, "desc", str(pack, "desc"),
						"explain", str(pack, "explain"), "stime", str(pack, "stime"), "dtime", str(pack, "dtime"),
						"appurl", str(g, "appurl"), "appsize", str(g, "appsize"), "appname", str(g, "appname"), "applogo", str(g, "applogo")));
			});
			return ok(mine);
		case "GetGift":
			JsonObject pack = packs.get(giftId);
			if (pack == null) {
				return fail("3", "礼包不存在");
			}
			if (u.gifts.containsKey(giftId)) {
				return ok(u.gifts.get(giftId));
			}
			List<String> given = handed(giftId);
			for (JsonElement e : pack.getAsJsonArray("codes")) {
				if (!given.contains(e.getAsString())) {
					given.add(e.getAsString());
					u.gifts.put(giftId, e.getAsString());
					return ok(e.getAsString());
				}
			}
			return fail("2", "礼包已领完");
		case "TGift":
			List<String> codes = page(handed(giftId), p, 100);
			return codes.isEmpty() ? reply("2", "暂无可淘的号", new ArrayList<>()) : ok(new ArrayList<>(codes));
		default:
			return fail("-1", "未知的请求");
		}
	}

	private List<String> handed(String packId) {
		return handedCodes.computeIfAbsent(packId, k -> new ArrayList<>());
	}

	private int interest(JsonObject game) {
		int n = Integer.parseInt(str(game, "num"));
		for (JsonElement e : game.getAsJsonArray("packs")) {
			n += handed(str(e.getAsJsonObject(), "_id")).size();
		}
		return n;
	}

	private Map<String, Object> gameOut(JsonObject g) {
		return map("_id", str(g, "_id"), "appname", str(g, "appname"), "apptype", str(g, "apptype"), "appsize", str(g, "appsize"),
				"appurl", str(g, "appurl"), "applogo", str(g, "applogo"), "time", str(g, "time"), "ntime", str(g, "ntime"),
				"num", String.valueOf(interest(g)), "giftnum", String.valueOf(g.getAsJsonArray("packs").size()));
	}

	// ---- shared ----

	/** Resets the daily things on the first request of a new day. */
	private void newDay(User u) {
		LocalDate today = LocalDate.now();
		if (!today.equals(u.day)) {
			u.day = today;
			u.chance = cat.get("chancesPerDay").getAsInt();
			cat.getAsJsonObject("tasks").entrySet().forEach(e -> {
				if (str(e.getValue().getAsJsonObject(), "kind").equals("daily")) {
					u.tasks.put(e.getKey(), "0");
				}
			});
		}
	}

	private void pay(User u, int tenths, String title) {
		u.cash += tenths;
		u.amount += tenths;
		paidTotal += tenths;
		bestRewardOfDay.merge(LocalDate.now(), tenths, Math::max);
		u.records.add(record("2", title, tenths, "1"));
	}

	private Map<String, Object> record(String type, String title, int tenths, String status) {
		return map("_id", "r" + nextId++, "type", type, "time", String.valueOf(now()), "title", title,
				"amount", String.valueOf(tenths), "status", status);
	}

	private void message(User u, String type, String content, String desc) {
		u.msgs.add(map("_id", "m" + nextId++, "content", content, "desc", desc, "status", "0",
				"time", String.valueOf(now()), "type", type, "url", ""));
	}

	private Map<String, Object> userReply(User u, String msg) {
		Map<String, Object> d = map("activate", u.activate, "_id", u.id, "age", u.age, "amount", String.valueOf(u.amount),
				"birth", u.birth, "cash", String.valueOf(u.cash), "chance", String.valueOf(u.chance), "dw", String.valueOf(u.dw),
				"email", "", "exp", String.valueOf(u.exp), "gender", u.gender, "head", u.head, "is_change", str(cat, "mappingVersion"),
				"is_dw", u.records.stream().anyMatch(r -> "1".equals(r.get("type")) && "0".equals(r.get("status"))) ? "1" : "0", "is_expired", "0", "is_final", u.isFinal, "is_vip", "0",
				"lasttime", String.valueOf(u.lasttime), "level", String.valueOf(u.level), "name", u.nick, "password", u.pwd,
				"payaccount", u.payaccount, "phone", u.phone, "score", String.valueOf(u.exp), "session_id", u.session, "sign", "",
				"time", String.valueOf(u.time), "payname", u.payname);
		Map<String, Object> r = reply("1", msg, d);
		u.doubleTickets.removeIf(t -> t < now());
		r.put("currentSubcribes", String.valueOf(u.prefs.size()));
		r.put("leftSubcribes", String.valueOf(cat.get("maxPreferences").getAsInt() - u.prefs.size()));
		r.put("doubleTickets", String.valueOf(u.doubleTickets.size()));
		r.put("nextGetActTime", "0");
		return r;
	}

	private static Map<String, Object> reply(Object code, String msg, Object data) {
		return map("code", code, "msg", msg, "data", data);
	}

	private static Map<String, Object> ok(Object data) {
		return reply("1", "成功", data);
	}

	private static Map<String, Object> fail(String code, String msg) {
		return reply(code, msg, "");
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static <T> Map<String, Object> keyed(List<T> items, Function<T, String> key, Function<T, Object> value) {
		Map<String, Object> m = new LinkedHashMap<>();
		items.forEach(x -> m.put(key.apply(x), value.apply(x)));
		return m;
	}

	/** One page, currentpage counting from 1 and num items a page. */
	private static <T> List<T> page(List<T> all, Map<String, String> p, int defaultNum) {
		int num = intOr(p.get("num"), defaultNum), current = Math.max(1, intOr(p.get("currentpage"), 1));
		long from = (long) (current - 1) * num;
		return num <= 0 || from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + num));
	}

	private static <T> List<T> reverse(List<T> list) {
		List<T> r = new ArrayList<>(list);
		Collections.reverse(r);
		return r;
	}

	private static int intOr(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String pct(int v) {
		return String.valueOf((float) Math.min(100, v));
	}

	private static List<JsonObject> list(JsonObject o, String key) {
		List<JsonObject> l = new ArrayList<>();
		o.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
