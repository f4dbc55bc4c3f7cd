/*
 * Runs captive-portal WiFi logins for several gateway types. It looks up the router's auth type,
 * reads parameters from gateway pages or from the Location of an unfollowed redirect, and posts
 * credentials to fixed login endpoints. SyncHttpTask calls return their result directly.
 * AsyncHttpTask logins report only through callbacks, which do nothing beyond logging and optional
 * retries. Several logins retry once through an attempt counter, reusing and mutating the caller's
 * map on each try. No state is kept in fields between calls.
 */
package com.misavan.jiebuy.bl.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.misavan.jiebuy.api.ServerConfig;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.AuthLogger;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.xjwifi.model.HttpResult;
import com.misavan.xjwifi.model.ResponseInfo;
import com.misavan.xjwifi.net.AsyncHttpTask;
import com.misavan.xjwifi.net.ResultCallback;
import com.misavan.xjwifi.net.SyncHttpTask;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * WiFi 认证
 */
@SuppressLint("DefaultLocale")
public class WifiAuthHelper {
	
	// 日志用的参数串，密码以掩码显示
	private String describeParams(Map<String, Object> params){
		// Joins entries as key=value with '&' in the map's iteration order. For example,
		// {phoneNo=1, password=x} logs phoneNo=1&password=******, possibly with the pairs swapped
		// for a HashMap.
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, Object> e : params.entrySet()){
			if(sb.length() > 0) sb.append('&');
			sb.append(e.getKey()).append('=');
			// The key match ignores case, so PASSWORD is masked too. A null value is written as
			// the text null.
			sb.append("password".equalsIgnoreCase(e.getKey()) ? "******" : e.getValue());
		}
		return sb.toString();
	}
	
	// 把逗号分隔的十进制数转成冒号分隔的十六进制（MAC 格式）
	private String toMacAddress(String value){
		// Empty parts from doubled or trailing commas are skipped. A part that is not an int makes
		// Integer.valueOf throw to the caller. Only zero is widened to two digits, so "10,0,255"
		// becomes "a:00:ff".
		String[] cs=value.split(",");
		String back="";
		int count=0;
		for(String s:cs){
			if(s.length()==0)continue;
			String ss=Integer.toHexString(Integer.valueOf(s));
			if(ss.equals("0"))ss="00";
			if(++count==1)back+=ss;
			else back+=":"+ss;
		}
		return back;
	}
	
	/**
	 * Looks up the router, then, only when showTitle is set and the lookup succeeded, replaces the
	 * name with a display title chosen by auth type. Types 0 and 1 use the portal title on a
	 * 172.16. local address and the gateway node ID otherwise. Type 2 uses the SSID, type 3 the
	 * portal title, and any other type keeps Mid. The title can be null when the page lacks its
	 * markers.
	 */
	public ResponseInfo authWithRouter(Context ctx, boolean showTitle, String lssid, String clientid){
		ResponseInfo ret = queryRouter(lssid, clientid);
		
		if(showTitle && ret != null) {
			int type = ret.getCode();
			if(type == 1 || type == 0) {
				String ip = AppUtils.getLocalIpAddress(ctx);
				//如果返回IP 为 门户网站地址直接显示 门户网站
				if(ip!=null && ip.startsWith("172.16.")){
					ret.setName(fetchPortalTitle());// 拉门户网站标题
				}else{
					ret.setName(getNodeId());
				}
			}else if(type == 2){
				ret.setName(lssid);
			}else if(type == 3){
				ret.setName(fetchPortalTitle()); //拉门户网站标题
			}
		}
		return ret;
	}
	
	/**
	 * Returns null both when no reply arrives and when the JSON lacks authType, Mid or AuthUrl,
	 * since getInt/getString throw. Callers cannot tell these cases apart.
	 */
	public ResponseInfo queryRouter(String lssid, String clientid){
		// lssid and clientid are concatenated without URL encoding, so they must already be valid
		// in a query string.
		String url="http://auth1.example/queryrouter/?ssid="+lssid+"&uid="+clientid;
		Map<String, Object> params=new HashMap<String, Object>();
		ResponseInfo mt = null;
		HttpResult result=SyncHttpTask.getWithRedirect(url, params, true);
		//解析
		if(result!=null){
			try {
				JSONObject jo=result.getJson();
				mt = new ResponseInfo();
				mt.setCode(jo.getInt("authType"));
				mt.setName(jo.getString("Mid"));
				mt.setUrl(jo.getString("AuthUrl"));
				String AdityName="";
				String AdityPass="";
				// The account name and password are stored only when Uid and Pass are both present
				// and not JSON null. exeDefaultAuth later reads them back from description and
				// extra.
				if(!jo.isNull("Uid")&& !jo.isNull("Pass") ){
					AdityName=jo.getString("Uid");
					AdityPass=jo.getString("Pass");
					mt.setDescription(AdityName); //Uid 
					mt.setExtra(AdityPass); //pass
				}
			} catch (Exception e) {
				e.printStackTrace();
				mt = null;
			}
		}
		return mt;
	}
	
	/**
	 * 获取路由器发过来的NodeID
	 * @return
	 */
	public String getNodeId(){
		//拉置端的路由器地址
		String api="http://192.168.255.1:2060/wifidog/about";
		// Stays null unless the gateway page contains "Node ID:".
		String strKeyBack = null;
		Map<String, Object> params = new HashMap<String, Object>();
		// 网关请求
		HttpResult result = SyncHttpTask.getRaw(api, params);
		if (result != null) {
			
			String strValues = result.getBody();
			if(strValues.contains("Node ID:")){
				// 取键值
				int istart = strValues.indexOf("Node ID:");
				// The value is the text after the first colon, up to any further colon or the
				// first "</ul>", trimmed. Markup inside that span stays in the result. If "</ul>"
				// is missing or comes before the label, substring throws.
				int iEnd = strValues.indexOf("</ul>");
				// 取得键值对
				String strKeyValue = strValues.substring(istart, iEnd).trim();

				// 获取值
				if (strKeyValue != null && !strKeyValue.equals("")) {
					String[] KeyValue = strKeyValue.split(":");// 以冒号进行拆分
					if (KeyValue.length > 1) {
						strKeyBack = KeyValue[1].trim();
					}
				}		
			}


		}
		return strKeyBack;
		
	}

	/**
	 * 波达认证
	 */
	public void authByGateway(final Context context, String mt, String lssid, String clientid, final int attempt)  {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String url = ("http://" + mt).replace("{0}",lssid).replace("{1}", clientid);
		// Built only for the log line; the request itself goes to url.
		String url1 = "http://***/9wifi/?gw_id="+lssid+"&ip="+clientid;
		AuthLogger.debug("call", "authBoDa：" + attempt +" ："+ url1);
		HttpResult result = SyncHttpTask.getRaw(url, params);
		try {
			if(result!=null){
				String text_res = result.getBody();//返回内容
				AuthLogger.debug("return", "authBoDa：" + attempt+" ：" + text_res);
				int back_res = text_res.indexOf("没有找到IP地址");
				
				//首次请求未找到IP地址时，检测网络后重新认证一次
				if(back_res!=-1 && attempt == 0){	
						isNetworkOnline(context);
						//重新认证
						authByGateway(context, mt, lssid, clientid,1);
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * cmcc 登录认证
	 */
	public void loginCmcc(final Context context, final Map<String, Object> params, final String loggerId, final String password, final int attempt, final boolean gzipConvert, final boolean autoRedirect) {
		// Writes the credentials into the caller's map, which is the same map reused by the retry
		// below.
		params.put("username", loggerId);
		params.put("password", password);
		params.put("isContinue","true");
		
		//当自动尝试登录次数大于0时， 链接 +"+"
		if(attempt>0){
			// Appends "+" and the id to whatever loggerId the map already holds. For example, abc
			// and 138 give abc+138, or null+138 if the key was absent.
			params.put("loggerId", params.get("loggerId")+"+"+loggerId);
			
		}
		String url = "http://203.0.113.10:8082/CQWLAN/LoginServlet";
		AuthLogger.debug("call", "cmcc");
		//异步请求
		AsyncHttpTask.enqueue(0,url,params,gzipConvert,autoRedirect, new ResultCallback() {
			@Override
			public void onResult(HttpResult result) {
				if (result != null) {
					String text_res = result.getBody();
					// indexOf > 0 is the test, so a match at the very start of the body counts as
					// absent.
					int back_res = text_res.indexOf("用户已在线"); // 判断是否有值
					//如果用户已在线则重试，否则判断是否登录成功
					if (back_res > 0) {
						AuthLogger.debug("return", "cmcc_user_onlined");
						//只在第一次时自动重试一次
						if (attempt == 0) {
							// 尝试第二次
							AuthLogger.debug("call", "cmcc recall");
							// The retry always uses gzipConvert false and autoRedirect true,
							// whatever the first call used.
							loginCmcc(context, params, loggerId, password,
									attempt + 1, false, true);
						}else{
							AuthLogger.debug("return", "cmcc_fail");
						}
					} else {
						int back_res2 = text_res.indexOf("用户登录成功");
						if (back_res2 > 0) { // 登录成功
							AuthLogger.debug("return", "cmcc_login_suc");
						} else {
							// 失败
							AuthLogger.debug("return", "cmcc_fail");
						}
					}
				}
			}
		});
	
	}
	
	/**
	 * 晶石
	 * @param mt 令牌后缀
	 */
	public void authWithToken(String mt){
		// The token is t5_ plus the current millis, an underscore and mt. The reply is ignored.
		String url = ServerConfig.wifidogAuthTokenUrl + "t5_" + System.currentTimeMillis() + "_" + mt;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// currentTimeMillis is read again here, so the logged token can differ slightly from the
		// one sent.
		String url1 = "http://***/wifidog/auth?token=t5_" + System.currentTimeMillis() + "_" + mt;
		AuthLogger.debug("call", "authX9：" +url1);
		SyncHttpTask.getRaw(url, params);
	}

	/**
	 * 中国电信认证
	 */
	public void doChinaNetAuth(final Map<String, Object> params, final int attempt) {
		// Attempts 0 and 1 send a request; attempt 2 does nothing. So a failing login posts at
		// most twice.
		if(attempt <=1){
			// apiBody is built only for logging; params is what gets sent.
			String apiBody = ""; //xxx=yyy&xxx=yyy
			int count=0;
			for(String key:params.keySet()){
				++count;
				if(count==1)apiBody+=key + "=" + params.get(key);
				else apiBody+="&"+key + "=" + params.get(key);
			}
			
			String api = "http://203.0.113.20:18003/app.jsp";//返回值为ok认证正确
			AuthLogger.debug("doChinaNetAuth api---", api);
			AuthLogger.debug("doChinaNetAuth params", apiBody);
			AsyncHttpTask.enqueue(0,api, params, new ResultCallback() {
				@Override
				public void onResult(HttpResult result) {
					if (result != null) {
						String result_str = result.getBody();
						AuthLogger.debug("doChinaNetAuth result ", result_str);
						// Any "ok" substring counts as success, so a body containing "token" would
						// also pass.
						int backs = result_str.indexOf("ok");
						if (backs < 0) {
							// 认证不成功，重试
							doChinaNetAuth(params, attempt + 1);
						}
						
					}else{
						AuthLogger.debug("doChinaNetAuth result ", "http://203.0.113.20:18003/app.jsp 接口错误");
						doChinaNetAuth(params, attempt + 1);
					}
				}

			});
		}
	}

	/**
	 * 默认认证
	 * @param params 当前认证所需要的参数
	 * @param result_this 认证信息 ResponseInfo ：Code,Descript：username,Extra：pass,url：地址
	 */
	public void  exeDefaultAuth(Map<String, Object> params, ResponseInfo result_this){
			// Reads the values queryRouter stored. If Uid/Pass were absent, username and password
			// are whatever ResponseInfo holds unset. The reply is only logged.
			String url = result_this.getUrl();
			String username =result_this.getDescription();
			String password =result_this.getExtra();
			
			params.put("username", username);
			params.put("password", password);
			AuthLogger.debug("call", "exedefaultAuth");
			AsyncHttpTask.enqueue(0,url, params, new ResultCallback() {
				@Override
				public void onResult(HttpResult result) {
					if (result != null) {
						String authMsg = result.getBody();
						AuthLogger.debug("exedefaultAuth return",authMsg);
						
					}
				}
			});
	}
	

	public void exeXingyangCmmccAuth(Map<String, Object> params, String url){
		// Logs the masked parameter string and sends params unchanged.
		String apiBody = describeParams(params);
		AuthLogger.debug("exeXingyangCmmccAuth api", url);
		AuthLogger.debug("exeXingyangCmmccAuth params", apiBody);
		AsyncHttpTask.enqueue(0,url, params, new ResultCallback() {
			@Override
			public void onResult(HttpResult result) {
				if(result != null){
					String authMsg = result.getBody();
					AuthLogger.debug("exeXingyangCmmccAuth return",authMsg);
				}else{
					AuthLogger.debug("exeXingyangCmmccAuth return","XingyangCmmccAuth_fail");
				}
			}
		});
	}
	
	
	/**
	 * 重庆联通
	 */
	public void loginCqUnicom(final Map<String, Object> params, final String loggerId, final String password, final int attempt) {
		// Follows the same online/success/fail scheme as loginCmcc but sends phoneNo and does not
		// touch loggerId. The retry passes attempt 1 directly.
		params.put("phoneNo", loggerId);
		params.put("password", password);
		String url = "http://203.0.113.30:8086//LoginServlet";
		AuthLogger.debug("call", "CQUnicomAuth");
		AsyncHttpTask.enqueue(0,url, params, new ResultCallback() { 
			@Override
			public void onResult(HttpResult result) {
				if(result != null){
					String back_res = result.getBody();
					int back_res1 = back_res.indexOf("用户已在线"); //判断是否有值
					//如果用户已在线、登录成功、失败;
					if(back_res1>0){  //用户已在线时，重新认证
						AuthLogger.debug("return", "CQUnicomAuth_user_onlined");
						if(attempt == 0){
							AuthLogger.debug("call", "CQUnicomAuth recall");
							//尝试第二次，如果第二次失败然后结束
							loginCqUnicom(params, loggerId, password, 1);
						}else{
							AuthLogger.debug("return", "CQUnicomAuth_fail");
						}
					}else{
						int back_res2 = back_res.indexOf("用户登录成功");
						if(back_res2>0){ //登录成功
							AuthLogger.debug("return", "CQUnicomAuth_login_suc");
						}else{	//失败
							AuthLogger.debug("return", "CQUnicomAuth_fail");
						}
					}
				}
			}
	    });
	}
	
	/**
	 * 海口cmcc认证
	 * @param loggerId 用户ID
	 * @param password 密码
	 */
	public void loginHaikouCmcc(final Map<String, Object> params, final String loggerId, final String password, final int attempt, final boolean gzipConvert, final boolean autoRedirect){
		params.put("phoneNo", loggerId);
		params.put("password", password);
		// The log shows the password masked while params still carries it in clear.
		String apiBody = describeParams(params);
		
		String url = "http://203.0.113.40:8080//LoginServlet";
		AuthLogger.debug("exeHaikouCmmccAuth", " "+url+"?"+apiBody);
		AsyncHttpTask.enqueue(0,url, params,gzipConvert,autoRedirect, new ResultCallback() { 
			@Override
			public void onResult(HttpResult result) {
				if(result != null){
					String back_res = result.getBody();
					AuthLogger.debug("result exeHaikouCmmccAuth",back_res);
					int back_res1 = back_res.indexOf("用户已在线"); //判断是否有值
					//如果用户已在线、登录成功、失败;
					if(back_res1>0){  //用户已在线时，重新认证
						AuthLogger.debug("return", "exeHaikouCmmccAuth_user_onlined");
						if(attempt == 0){
							AuthLogger.debug("call", "exeHaikouCmmccAuth recall");
							//尝试第二次
							loginHaikouCmcc(params, loggerId, password,attempt +1, false,true);
						}else{
							AuthLogger.debug("return", "exeHaikouCmmccAuthc_fail");
						}
					}else{
						int back_res2 = back_res.indexOf("用户登录成功");
						if(back_res2>0){ //登录成功
							AuthLogger.debug("return", "exeHaikouCmmccAuth_login_suc");
						}else{	//失败
							AuthLogger.debug("return", "exeHaikouCmmccAuth");
						}
					}
				}
			}
	    });
	}
	
	
	
	
	/**
	 * 检测网络是否可用（能否打开百度）
	 */
	public boolean isNetworkOnline(Context context) {
		// Returns true only when the fetched page contains the marker text; no reply or no marker
		// gives false.
		boolean networkOnLine = true;
		String ip = AppUtils.getLocalIpAddress(context);
		//门户网站IP段，打不开百度时走开放认证
		if(ip !=null && ip.startsWith("172.16.")){
			Map<String, Object> params = new HashMap<String, Object>();
			HttpResult result = SyncHttpTask.getRaw("http://www.baidu.com", params);
			if(result!=null){
				String html_string = result.getBody();
				if(html_string.indexOf("百度一下")!=-1){
					return networkOnLine;
				}
				
				// On a 172.16. address without the marker, the portal check is called. Its result
				// is logged, but the method still returns false.
				Map<String, Object> params1 = new HashMap<String, Object>();
				// The day formatted as yyyyMMdd gives eight digits whose lowercase MD5 is sent, so
				// the value changes daily.
				String md5 = Md5Utils.md5(DateUtils.formatDate(new Date(), "yyyyMMdd")).toLowerCase();
				String url1 = "http://www.portal-check.example/?appfauth=" + md5 + "&suburl=http://www.baidu.com";
				HttpResult result_auto  = SyncHttpTask.getRaw(url1, params1);
				AuthLogger.debug("return", "www.portal-check.example_end " + result_auto.getBody());
			}
		}else{
			AuthLogger.debug("ping", "http://www.baidu.com");
			Map<String, Object> params = new HashMap<String, Object>();
			HttpResult result = SyncHttpTask.getRaw("http://www.baidu.com", params);
			if(result!=null){
				String html_string = result.getBody();
				AuthLogger.debug("ping baidu result", "http://www.baidu.com");
				//判断返回值
				if(html_string.indexOf("百度一下")!=-1){
					return networkOnLine;
				}
			}
		}
		return false;
	}
	
	public String fetchPortalTitle() {
		String url = ServerConfig.portalGatewayInfoUrl;
		Map<String, Object> params = new HashMap<String, Object>();
		String portalTitle = null;
		HttpResult result = SyncHttpTask.getRaw(url, params );
		if (result != null) {
			String resultbody = result.getBody();
			// The title is the trimmed text between the opening marker and "<h1></center></BODY>".
			// It stays null when there is no reply, no body or no opening marker.
			if(resultbody!=null && resultbody.contains("</TITLE></HEAD><BODY><center><h1>")){
				int istart = resultbody.indexOf("</TITLE></HEAD><BODY><center><h1>");
				int iend = resultbody.indexOf("<h1></center></BODY>");
				portalTitle=resultbody.substring(istart+"</TITLE></HEAD><BODY><center><h1>".length(),iend).trim();
			}
		}
		
		return portalTitle;
	}
	
	
	/**
	 * 中国电信自动认证 
	 */
	public void startChinaNetAuth(Context context) {
		AuthLogger.debug("call", "ChinaNet 认证开始 调http://www.baidu.com");
		Map<String, Object> params = new HashMap<String, Object>();
		// Passing false is meant to stop at the redirect, so the gateway's Location can be read.
		HttpResult result = SyncHttpTask.getWithRedirect("http://www.baidu.com", params, false);
		if (result != null) {
			String location = result.getLocation();
			if(location!=null){
				AuthLogger.debug("call getLocationURl ---", location);
				Map<String, Object> parms = new HashMap<String, Object>();
				
				// 解析跳转地址中的参数
				Pattern p = Pattern.compile("(\\?|&+)(.+?)=([^&]*)");
				Matcher m = p.matcher(location);// 获取 matcher 对象
				while (m.find()) {
					parms.put(m.group(2), m.group(3));
				}

				String username = "YOUR_APP_USER";
				String pass1 = CommonUtils.toSafeString(parms.get("sessionkey"));
				String clientip2 = CommonUtils.toSafeString(parms.get("clientkey"));
				String clientip1 = CommonUtils.toSafeString(parms.get("clientid"));
				// The MAC comes from clientid read as comma-separated decimals. For example,
				// 10,0,255,1,2,3 becomes a:00:ff:1:2:3.
				String mac = toMacAddress(CommonUtils.toSafeString(parms.get("clientid")));
				String devid = CommonUtils.toSafeString(parms.get("devid")); //路由器ID
				String vlan = CommonUtils.toSafeString(parms.get("vlan")); 
				
				// verifycode is the lowercase MD5 of seven fields joined by '-': sessionkey, 1008,
				// username, 1, clientkey, the fixed secret string, then MAC. Changing any field or
				// their order changes the code.
				StringBuilder builder = new StringBuilder();
				builder.append(pass1);
				builder.append("-");
				builder.append("1008");
				builder.append("-");
				builder.append(username);
				builder.append("-");
				builder.append("1");
				builder.append("-");
				builder.append(clientip2);
				builder.append("-");
				builder.append("YOUR_APP_SECRET");
				//用户的MAC地址：XX:XX:XX:XX:XX:XX
				builder.append("-"); 
				builder.append(mac);
				String md5 = Md5Utils.md5(builder.toString()).toLowerCase();
				AuthLogger.debug("verifycode md5后", md5);
				Map<String, Object> params1 = new HashMap<String, Object>();
				// 认证参数
				params1.put("sessionkey", pass1);
				params1.put("meid", "1008");
				params1.put("username", username);
				params1.put("usertype", "1");
				params1.put("clientkey", clientip2);
				params1.put("clientid", clientip1);
				params1.put("vlan", vlan);
				params1.put("clienttype", "android");
				params1.put("vtype", "1");
				params1.put("verifycode", md5);
				params1.put("devid", devid);
				// Starting at attempt 0 allows at most two posts.
				doChinaNetAuth(params1,0);
			}
		}
	}

	
	/**
	 * 获取跳转地址中的认证参数
	 */
	public Map<String,Object> getCmccParams(){
		// Returns an empty map when no reply or no Location arrives. Otherwise it holds the raw
		// query pairs of the redirect target.
		AuthLogger.debug("call", "cmcc 认证开始 调http://www.baidu.com");
		Map<String, Object> params = new HashMap<String, Object>();
		HttpResult result = SyncHttpTask.getWithRedirect("http://www.baidu.com", new HashMap<String, Object>(), false);
		if (result != null) {
			String location = result.getLocation();
			if (location != null) {
			    Pattern p = Pattern.compile("(\\?|&+)(.+?)=([^&]*)");
		        Matcher m = p.matcher(location);// 获取 matcher 对象
		        while (m.find()) {
		            params.put(m.group(2), m.group(3));
		        }
			}
		}
		return params;
		
	}
	
	/**
	 * 获取认证参数
	 */
	public Map<String,Object> getXinyangParams(){
		// Parses the redirect the same way as getCmccParams, giving an empty map when there is no
		// redirect.
		AuthLogger.debug("call", "xinyangCmmccAuth 认证开始 调http://www.baidu.com");
		Map<String, Object> params = new HashMap<String, Object>();
		HttpResult result = SyncHttpTask.getWithRedirect("http://www.baidu.com", new HashMap<String, Object>(), false);
		if (result != null) {
			String location = result.getLocation();
			if (location != null) {
			    Pattern p = Pattern.compile("(\\?|&+)(.+?)=([^&]*)");
		        Matcher m = p.matcher(location);// 获取 matcher 对象
		        while (m.find()) {
		            params.put(m.group(2), m.group(3));
		        }
			}
		}
		return params;
		
	}

}
