/*
 * Part of the backend stand-in (StubServer): the pages the app opens in its WebView, built from
 * the store. The case detail page hands its JsClickInfo fields to BaseWebView's JS interface "android".
 */
package com.app.rrzclient.server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/**
 * Builds the HTML of the WebView pages from StubServer's in-memory maps: render picks a builder by
 * page name and returns null for an unknown name, which handle turns into a 404. Each builder
 * wraps its body with doc, escapes values with esc, and row leaves out labels whose value is null
 * or empty. The case detail page also adds a script that, on load, passes a JSON object to
 * window.android.onJSClick when that object exists. The object holds the debt id, both parties'
 * names, a date span from today to fulfil_term days later (30 when that field is not all digits)
 * and the commission ratio. Pages takes no lock of its own; handle calls render while holding the
 * StubServer class lock.
 */
class Pages {
	static final String[] TYPES = { "", "追 · 委托追债", "赏 · 悬赏线索", "转 · 债权转让" };
	static final String[] STATUS = { "待签署合同", "线索已提交", "线索已采纳", "赏金已支付", "已确认收款", "已评价" };
	static final String[][] DEBT_ROWS = { { "debt_category_extra", "债权类别" }, { "debt_price", "债权总额" },
			{ "debt_principal", "本金" }, { "debt_derivative", "利息" }, { "debt_time", "发生时间" }, { "judgment_court", "判决法院" },
			{ "judgment_number", "判决书编号" }, { "claim", "诉求" }, { "debt_commission_ratio", "赏金比例%" }, { "debt_commission", "赏金" },
			{ "debt_bond", "托管赏金" }, { "fulfil_term", "履行期限(天)" }, { "publish_nick", "发布人" }, { "debt_create_time", "发布时间" } };
	static final String[] GUIDES = { "", "填写债务人和债权金额，可指定一位用户接单，其他用户可在案源中抢单。",
			"填写债务人、债权信息、赏金比例和托管赏金并上传图片；他人提供线索并签署合同后，您采纳线索并支付赏金。", "发布要转让的债权，有意者提交购买意向和联系方式。" };

	/** The page's HTML, or null when there is no such page. */
	static String render(String name, Map<String, String> q) throws Exception {
		switch (name) {
		case "order_detail":
		case "debt_detail":
			return detail(q);
		case "deal_contract":
			return contract(q, false);
		case "contract_check":
			return contract(q, true);
		case "publish_demo":
			return guide(q);
		case "agreement":
			return agreement(q);
		default:
			return null;
		}
	}

	static String doc(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static JSONObject user(String id) {
		JSONObject u = id == null ? null : StubServer.users.get(id);
		return u == null ? new JSONObject() : u;
	}

	static String first(String... values) {
		for (String v : values) {
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return "";
	}

	static void row(StringBuilder b, String label, String value) {
		if (value != null && !value.isEmpty()) {
			b.append("<tr><th align=\"left\">").append(esc(label)).append("</th><td>").append(esc(value)).append("</td></tr>");
		}
	}

	static String detail(Map<String, String> q) throws Exception {
		JSONObject d = StubServer.debts.get(q.get("debtId"));
		if (d == null) {
			return doc("案件详情", "<p>案件不存在</p>");
		}
		JSONObject publisher = user(d.optString("publish_user_id")), viewer = user(q.get("userId"));
		if (!viewer.optString("token").equals(q.get("token"))) {
			viewer = new JSONObject();
		}
		int type = Integer.parseInt(d.optString("debt_type"));
		StringBuilder b = new StringBuilder("<p>" + esc(TYPES[type]) + " · 编号 " + esc(d.optString("debt_id")) + " · "
				+ ("0".equals(d.optString("debt_status")) ? "待接单" : "已接单") + "</p><table>");
		for (int i = 0; i < 3; i++) {
			String n = i > 0 ? String.valueOf(i + 1) : "", a = i > 0 ? "_" + (i + 1) : "";
			row(b, "债务人" + (i + 1), first(d.optString("debter_name" + n), d.optString("corporation_name" + n)));
			row(b, "联系电话", d.optString("telephone" + n));
			for (int slot = 1; slot <= 3; slot++) {
				row(b, "地址" + slot, (d.optString("debter_address_brief" + a + "_" + slot) + " "
						+ d.optString("debter_address_detail" + a + "_" + slot)).trim());
			}
		}
		for (String[] r : DEBT_ROWS) {
			row(b, r[1], d.optString(r[0]));
		}
		b.append("</table>");
		for (String url : d.optString("photo_uri").split(",")) {
			if (!url.isEmpty()) {
				b.append("<p><img src=\"").append(esc(url)).append("\" width=\"100%\"></p>");
			}
		}
		int days = d.optString("fulfil_term").matches("\\d+") ? Integer.parseInt(d.optString("fulfil_term")) : 30;
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		String start = day.format(c.getTime());
		c.add(Calendar.DATE, days);
		JSONObject info = new JSONObject().put("debtId", d.optString("debt_id"))
				.put("debteeName", first(publisher.optString("name"), publisher.optString("nick")))
				.put("debteeCorperationName", first(publisher.optString("corporation_real_name"), publisher.optString("name"), publisher.optString("nick")))
				.put("realName", first(viewer.optString("name"), viewer.optString("nick"))).put("lawyerStartTime", start)
				.put("lawyerEndTime", day.format(c.getTime())).put("debtComissionRatio", d.optString("debt_commission_ratio"));
		b.append("<script>window.onload=function(){if(window.android){window.android.onJSClick(JSON.stringify(")
				.append(info.toString().replace("</", "<\\/")).append("));}};</script>");
		return doc("案件详情", b.toString());
	}

	static String contract(Map<String, String> q, boolean check) {
		JSONObject r = StubServer.records.get(q.get("recordId"));
		String title = check ? "线索合同" : "签署线索合同";
		if (r == null) {
			return doc(title, "<p>线索记录不存在</p>");
		}
		JSONObject publisher = user(r.optString("publish_user_id")), provider = user(r.optString("provider_id"));
		StringBuilder b = new StringBuilder("<table>");
		row(b, "甲方（悬赏人）", first(publisher.optString("name"), publisher.optString("nick")));
		row(b, "乙方（线索提供人）", first(provider.optString("name"), provider.optString("nick")));
		row(b, "案件编号", r.optString("debt_id"));
		row(b, "债务人", r.optString("debter_name"));
		row(b, "赏金比例%", r.optString("clue_comission_ratio"));
		row(b, "赏金", r.optString("clue_commission"));
		row(b, "托管赏金", r.optString("clue_bond_amount"));
		if (check) {
			row(b, "线索内容", r.optString("clue_content"));
			row(b, "状态", STATUS[Integer.parseInt(r.optString("record_status"))]);
			row(b, "评分", r.optString("evaluate_score"));
			row(b, "评价", r.optString("evaluate_content"));
		}
		return doc(title, b + "</table><p>乙方提供真实的债务人财产线索；线索被采纳后，甲方按上述比例支付赏金。</p>");
	}

	static String guide(Map<String, String> q) {
		String type = String.valueOf(q.get("indexType"));
		int all = 0, mine = 0;
		for (JSONObject d : StubServer.debts.values()) {
			if (type.equals(d.optString("debt_type"))) {
				all++;
				mine += d.optString("publish_user_id").equals(q.get("userId")) ? 1 : 0;
			}
		}
		if (!type.matches("[123]")) {
			return doc("发布指南", "<p>未知的发布类型</p>");
		}
		int t = Integer.parseInt(type);
		return doc("发布指南 · " + TYPES[t], "<p>" + GUIDES[t] + "</p><p>平台现有此类案件 " + all + " 件，您已发布 " + mine + " 件。</p>");
	}

	static String agreement(Map<String, String> q) {
		boolean register = "1".equals(q.get("indexType"));
		return doc(register ? "用户注册协议" : "服务协议", register ? "<p>用户须以真实手机号注册并妥善保管密码，发布的案件信息须真实合法。</p>"
				: "<p>抢单或提供线索即同意按案件约定的比例收取佣金或赏金；授权委托协议将发至用户绑定的邮箱。</p>");
	}
}
