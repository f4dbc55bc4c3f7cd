/*
 * Regex helpers for scraping HTML form pages and URLs. parseHiddenInputs uses findHiddenInputs to
 * pull the attribute text of each hidden input and extractLastMatch to read its name and value. It
 * then adds a single-quoted token input that the double-quote patterns cannot see. No HTML parser
 * is involved, so only markup written in the exact quoted forms below is recognized.
 */
package com.misavan.jiebuy.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {

	/**
	 * Scans all matches and keeps group 1 of the last one, so the pattern needs a capturing group;
	 * no match returns "".
	 */
	public static String extractLastMatch(String pattern, String stringToMatch) {
		String match = "";

		Pattern regex = Pattern.compile(pattern);
		Matcher m = regex.matcher(stringToMatch);

		while (m.find()) {
			match = m.group(1);
		}

		return match;
	}

	// 将所有隐藏的input添加到HashMap中
	public static HashMap<String, Object> parseHiddenInputs(
			String strFormPageHtml) {
		List<String> listInputParams = findHiddenInputs(strFormPageHtml,"input","name");
		HashMap<String, Object> result = new HashMap<String, Object>();
		// Later inputs with the same name overwrite earlier ones, and an input with no
		// double-quoted value maps to "".
		for (String t : listInputParams) {
			result.put(extractLastMatch("name=\"([^\"]+)\"", t),
					extractLastMatch("value=\"([^\"]+)\"", t));
		}

		// This input uses single quotes, which the patterns above skip, so its value is cut out by
		// index between the prefix and the next single quote.
		String srtCsrfPrefix = "<input type='hidden' name='CSRFToken_HW' value='";
		int indexStart = strFormPageHtml.indexOf(srtCsrfPrefix);
		if (indexStart > 0) {
			int indexEnd = strFormPageHtml.indexOf("'", indexStart
					+ srtCsrfPrefix.length() + 1);
			if (indexEnd > 0) {
				result.put("CSRFToken_HW", strFormPageHtml.substring(indexStart
						+ srtCsrfPrefix.length(), indexEnd));
			}
		}

		return result;
	}

	// type and field are not used; the pattern always matches hidden inputs
	public static List<String> findHiddenInputs(String html, String type,
			String field) {
		List<String> allMatches = new ArrayList<String>();
		// Matches only the literal form input type="hidden" with double quotes; group 1 is the
		// remaining attribute text up to the closing bracket.
		String regex = "<\\s*input type=\"hidden\"\\s+([^>]*)\\s*>";
		Matcher m = Pattern.compile(regex).matcher(html);
		while (m.find()) {
			allMatches.add(m.group(1));
		}
		return allMatches;
	}

	public static String extractHref(String html) {
		String result = "";
		Pattern p = Pattern.compile("href='([^']*)'", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(html);

		// Returns only the first single-quoted href, because the loop exits after one match.
		while (m.find()) {
			System.out.println(m.group(1));
			result = m.group(1);
			break;
		}
		return result;
	}

	/**
	 * 解析当前页面的请求连接参数
	 * 
	 * @param url
	 * @return
	 */
	public static Map<String, Object> parseQueryParams(String url) {

		Map<String, Object> params = new HashMap<String, Object>();

		// Each key follows ? or &, is the shortest text up to =, and its value runs to the next &.
		// For example, "a?x=1&y=&z=3" yields x=1, y="" and z=3, with no URL decoding.
		Pattern p = Pattern.compile("(\\?|&+)(.+?)=([^&]*)");
		Matcher m = p.matcher(url);

		while (m.find()) {
			params.put(m.group(2), m.group(3));
		}
		return params;
	}

}
