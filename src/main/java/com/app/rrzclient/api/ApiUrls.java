/*
 * Holds every server address as a string built once from BASE, in account, case, clue and page
 * groups. The api entries are full endpoint URLs of the kind BaseActivity.postJson and post take
 * as their url. The page entries are prefixes that a screen completes with its own query text.
 */
package com.app.rrzclient.api;

/**
 * The server's addresses. The base comes from the system property "rrzclient.server"
 * (default http://127.0.0.1:8080/, must end with "/"); endpoints take a POST with a JSON body,
 * page URLs end with "?" or carry a query already, so that the screens append "key=value".
 */
public class ApiUrls {
	public static final String BASE = System.getProperty("rrzclient.server", "http://127.0.0.1:8080/");

	// 账户
	public static final String GUEST_LOGIN_URL = BASE + "api/guest_login";
	public static final String AUTO_LOGIN_URL = BASE + "api/auto_login";
	public static final String LOGIN_URL = BASE + "api/login";
	public static final String REGISTER = BASE + "api/register";
	public static final String RESET_PASSWORD = BASE + "api/reset_password";
	public static final String MODIFY_PASSWORD_URL = BASE + "api/modify_password";
	public static final String SEND_VERIFY_CODE = BASE + "api/send_verify_code";
	public static final String USER_INFO = BASE + "api/user_info";
	public static final String UPDATE_USER_INFO = BASE + "api/update_user_info";
	/**
	 * Maps to api/realname_person, and URL_REAL_NAME_COMPANY below is the company counterpart.
	 */
	public static final String REALNAME_AUTH = BASE + "api/realname_person";
	public static final String URL_REAL_NAME_COMPANY = BASE + "api/realname_company";
	public static final String CHECK_VERSION_URL = BASE + "api/check_version";
	public static final String UPLOAD_IMAGE_URL = BASE + "api/upload_image";

	// 案件
	public static final String PUBLISH_REWARD = BASE + "api/publish_reward";
	public static final String PUBLISH_ENTRUST = BASE + "api/publish_entrust";
	public static final String PUBLISH_DEBT = BASE + "api/publish_debt";
	public static final String ORDER_LIST = BASE + "api/order_list";
	/**
	 * Despite the constant's name, the path is api/search_order_list.
	 */
	public static final String NEARBY_ORDER_LIST = BASE + "api/search_order_list";
	public static final String MY_ORDER_LIST_URL = BASE + "api/my_order_list";
	public static final String FAVOURITE_LIST_URL = BASE + "api/favourite_list";
	public static final String APPOINTED_LIST_URL = BASE + "api/appointed_list";
	public static final String PUBLISHED_LIST_URL = BASE + "api/published_list";
	/**
	 * The path is spelled add_favourite, the same as favourite_list and cancel_favourite.
	 */
	public static final String ADD_FAVORITE = BASE + "api/add_favourite";
	public static final String CANCEL_FAVOURITE_URL = BASE + "api/cancel_favourite";
	public static final String GRAB_ORDER = BASE + "api/grab_order";
	public static final String UPDATE_APPOINT_DEBT = BASE + "api/update_appoint_debt";
	public static final String PURCHASE_INTENT_URL = BASE + "api/purchase_intent";

	// 线索
	public static final String PROVIDE_CLUE = BASE + "api/provide_clue";
	public static final String CONTRACT_CONTENT_COMMIT = BASE + "api/contract_content_commit";
	public static final String ACCEPT_CLUE = BASE + "api/accept_clue";
	public static final String PAY_REWARD = BASE + "api/pay_reward";
	public static final String CONFIRM_RECEIPT = BASE + "api/confirm_receipt";
	public static final String EVALUATE = BASE + "api/evaluate";
	public static final String CHANGE_COMMISSION = BASE + "api/change_commission";
	public static final String DEBT_RECORD_LIST = BASE + "api/debt_record_list";
	public static final String CLUE_LIST = BASE + "api/clue_list";
	public static final String CLUE_DETAIL = BASE + "api/clue_detail";

	// 网页
	public static final String ORDER_DETAIL_URL = BASE + "page/order_detail?";
	public static final String DEBT_DETAIL_URL = BASE + "page/debt_detail?";
	public static final String DEAL_CONTRACT_URL = BASE + "page/deal_contract?";
	public static final String CONTRACT_CHECK_URL = BASE + "page/contract_check?";
	/**
	 * Unlike the other pages, this one already carries the query v=1 and is complete as it stands.
	 */
	public static final String URL_PUBLISH_DEMO = BASE + "page/publish_demo?v=1";
	public static final String AGREEMENT_URL = BASE + "page/agreement?";
}
