/*
 * Gathers stored API and private logs from a start date up to today into one JSON payload and
 * posts it to "collectLog.m". getParam makes two passes, "A" rows into "apiLogs" and "P" rows into
 * "privateLogs", each holding one entry per date read from its own cursor. Private rows are
 * grouped by hour: each hour keeps the last 10 characters of its joined values, and "S" lists, per
 * hour, the previous value that had the largest time gap. After a "000" reply, requiredResultProc
 * deletes the sent dates and moves the stored "yesterday" key to today.
 */
package com.drataro.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.DateUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectLog extends BaseRequest{
	public CollectLog(Context context) {
		super(context);
	}

	public JSONObject getParam(String yesterday) {
		boolean hasLog = false;

		JSONObject json = null;
		try {
			HashMap<String,Long> maxTime = new HashMap<String,Long>();
			json = new JSONObject();
			Cursor cursor = null;
			String key = "";	
		      
		    String today = DateUtil.getNowDateMo(); 
		    long diffOfDate = DateUtil.diffOfDate(yesterday, today);
		    for (int i=0; i < 2; i++) { //apiLogs=0, privateLogs=1

				String tmpDate = "";
				JSONObject jsonTotal = new JSONObject();
				JSONObject jsonPrivateLog = new JSONObject();
				JSONArray jsonAPILogs = new JSONArray();

			    tmpDate = yesterday;
			    
				// Runs DateUtil.diffOfDate times and moves tmpDate forward one day per pass; with
				// a count of zero no cursor is read, hasLog stays false and getParam returns null.
				for ( int j = 0; j < diffOfDate; j++ ) {
					// The private-log state starts over with each date.
					StringBuilder sbPrivateLog = new StringBuilder(1024);
					StringBuilder sbMaxTime = new StringBuilder(1024);
					String beforeTime = "000000";
					String beforePrivateLog = "-1";
					String beforeHour = "00";
					int intCountPrivateLog = 0;
					if(i == 0) {
						cursor = mDB.selectLog("A", tmpDate);
						key = "apiLogs";
					} else if(i == 1) {
						cursor = mDB.selectLog("P", tmpDate);
						key = "privateLogs";
					}
					
					while(cursor.moveToNext()) {
						// Set for any row read, even one whose flag key is not "Y", so a non-null
						// payload can still carry empty per-date entries.
						hasLog = true;
						Logs log = new Logs(cursor);
						
						if("A".equals(log.logFlag) && "Y".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag"))) {
							JSONObject jsonAPILog = new JSONObject();
							jsonAPILog.put("time", log.time);
							jsonAPILog.put("api", log.api);
							jsonAPILog.put("param", log.param);
							jsonAPILog.put("result", log.result);
							jsonAPILogs.put(jsonAPILog);
						} else if("P".equals(log.logFlag) && "Y".equals(DataKeyUtil.getDBKey(mContext, "private_log_flag"))) {
							String nowHour = "00";
							
							String currTime = log.time;
							String currHour = currTime.substring(0, 2);					
							
							// For the first row of a date beforeTime is "000000", so the gap is
							// measured from the start of the day.
							long diff = DateUtil.diffOfTime(beforeTime, currTime, tmpDate);
							if (currHour.equals(beforeHour)) {
								nowHour = currHour;
								sbPrivateLog.append(log.privateLog);
								// "-1" marks that no earlier row exists on this date, so the first
								// row records no gap.
								if(!beforePrivateLog.equals("-1")) {
									setHashMapDate(maxTime, diff, beforePrivateLog);
								}
							} else {
								nowHour = currHour;
								
								String tmpPrivateLog = sbPrivateLog.toString();
								// Keeps only the tail of the hour's joined values, e.g.
								// "0123456789AB" becomes "23456789AB".
								if(tmpPrivateLog.length() >= 10) {
									tmpPrivateLog = tmpPrivateLog.substring(tmpPrivateLog.length()-10, tmpPrivateLog.length());
								}
								setHashMapDate(maxTime, diff, beforePrivateLog);
								jsonPrivateLog.put(beforeHour,tmpPrivateLog);

								sbPrivateLog.delete(0, sbPrivateLog.length());
								sbPrivateLog.append(log.privateLog);
								
								// Closes the finished hour by appending the value with the largest
								// recorded gap, then clears the map so the next hour starts empty.
								sbMaxTime.append(getMaxTime(maxTime) + "|");
								maxTime.clear();
							}
							
							// Matches the cursor's last row only when every earlier row on this
							// date also took the private-log branch, because intCountPrivateLog
							// counts only those rows.
							if(cursor.getCount()-1 == intCountPrivateLog) {
								String tmpPrivateLog = sbPrivateLog.toString();
								if(tmpPrivateLog.length() >= 10) {
									tmpPrivateLog = tmpPrivateLog.substring(tmpPrivateLog.length()-10, tmpPrivateLog.length());
								}
								
								sbMaxTime.append(getMaxTime(maxTime) + "|");
								jsonPrivateLog.put(nowHour,tmpPrivateLog);
								// Drops the trailing "|", so two hours with winners "3" and "7"
								// give "S" = "3|7".
								jsonPrivateLog.put("S", sbMaxTime.toString().substring(0, sbMaxTime.length()-1));
							}
							beforePrivateLog = log.privateLog;
							intCountPrivateLog++;
							beforeTime = currTime;
							beforeHour = nowHour;
						}
					}
					cursor.close();

					if(i == 0) {
						jsonTotal.put(tmpDate, jsonAPILogs); //apiLogs				
						jsonAPILogs = new JSONArray();
						tmpDate = DateUtil.getTomorrowDate(tmpDate);
					} else if(i == 1) {
						jsonTotal.put(tmpDate, jsonPrivateLog); //privateLogs
						jsonPrivateLog = new JSONObject();
						// Clearing here keeps one date's gaps from reaching the next date's first
						// hour.
						maxTime.clear();
						tmpDate = DateUtil.getTomorrowDate(tmpDate);
					}
				}
				json.put(key, jsonTotal);
		    }

		} catch (JSONException e) {
			CLog.e(e.toString());
			return null;
		}
		if(!hasLog) { return null; }
		return json;
	}
	
	public void request(final String yesterday, final APIManager.APICallback apiCallback) {
		try {
			JSONObject param = getParam(yesterday);

			if(param != null) {
				// When getParam returned null no call is made, and apiCallback is never invoked.
				apiManager.call("collectLog.m", param, new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject json) {		
						if("000".equals(code)) {
							requiredResultProc(json);
						}
						
						if(apiCallback != null) {
							apiCallback.response(code, json);
						}
					}
				});
			}
		} catch (Exception e) {
			CLog.e(e.toString());
		}
	}
	
	private boolean requiredResultProc(JSONObject json) {
		try {
			// Deletion starts from the stored "yesterday" key rather than the date passed to
			// request, then walks forward one day per pass.
			String yesterday = DataKeyUtil.getDBKey(mContext, "yesterday");
			String today = DateUtil.getNowDateMo(); 
		    long diffOfDate = DateUtil.diffOfDate(yesterday, today);
		
		    for ( int i = 0; i < diffOfDate; i++ ) {
		    	mDB.deleteLog(yesterday);
		    	yesterday = DateUtil.getTomorrowDate(yesterday);
		    }
		    DataKeyUtil.setDBKey(mContext, "yesterday", DateUtil.getNowDateMo());
			// Both keys are written only after every deletion ran without an exception.
			DataKeyUtil.setDBKey(mContext, "oneday_log", "Y");
		} catch (Exception e) {
			CLog.e(e.toString());
			return false;
		}
		return true;
	}
	
	/**
	 * hashmap(String key, value) 데이터 중 value 최대값의 key를 구한다.
	 * @param hm hashmap
	 * @return 최대값의 key
	 */
	private String getMaxTime(HashMap<String,Long> hm){
		long maxValue = 0;
		String maxValueKey = "";

		for(String key : hm.keySet()){
			Long value = hm.get(key);
			// "<=" lets a later key win a tie, and an empty map returns "".
			if(maxValue <= value){
				maxValue = value;
				maxValueKey = key;
			}
		}
		return maxValueKey;
	}
	/**
	 * hashmap(String key, value) value에 더 큰 value를 입력한다.
	 * @param hm hashmap
	 * @param diff value
	 * @param beforePrivateLog key
	 */
	private void setHashMapDate(HashMap<String,Long> hm,long diff,String beforePrivateLog) {
		// Keeps the larger gap per value: an entry of 30 stays 30 when diff is 20, and becomes 45
		// when diff is 45.
		if(hm.containsKey(beforePrivateLog)) {
			Long m = hm.get(beforePrivateLog);
			long beforeDiff = m.longValue();
			if(diff < beforeDiff) {
				diff = beforeDiff;
			}
		}
		hm.put(beforePrivateLog, Long.valueOf(diff));
	}
}
