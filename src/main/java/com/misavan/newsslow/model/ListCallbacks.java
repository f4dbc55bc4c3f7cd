/*
 * Groups the callback interfaces through which the Api classes return a code, a message and a
 * parsed list. NewsListCallback also carries an AuthorInfo, which only queryNewsList can set to
 * non-null.
 */
package com.misavan.newsslow.model;

import java.util.List;

public class ListCallbacks {

	public interface BlockListCallback {
		void onResult(int code, String msg, List<BlockInfo> blocks);
	}
	
	
	public interface ActivityListCallback {
		void onResult(int code, String msg, List<ActivityItem> activities);
	}
	
	
	public interface QuestionListCallback {
		void onResult(int code,String msg,List<Question> questions);
	}
	
	public interface NewsListCallback {
		void onResult(int code, String msg, List<NewsItem> datalist, AuthorInfo dataParams);
	}
	
}
