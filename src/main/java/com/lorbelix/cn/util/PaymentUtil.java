/*
 * Receives a payment-result callback as an Android Intent, copies the known query parameters from
 * its data string into instance fields, and forwards them as a new query string to the return page
 * inside a WebView. logical drives the sequence. parseData fills the fields, then sendDataTest
 * normalizes two of them and builds the URL. The fields are state shared between those calls, and
 * on a fresh instance every key missing from the callback goes out as an empty string.
 */
package com.lorbelix.cn.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lorbelix.ec.cncommon.ECConstants;
import com.lorbelix.ec.cncommon.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class PaymentUtil {
	// receive variable
	String m_cert_no = "";
	String res_cd = "";
	String res_msg = "";
	String tr_cd = "";
	String sessionkey = "";
	String encrypt_data = "";
	String mall_id = "";
	String order_no = "";
	String pay_type = "";
	String client_ip = "";
	/**
	 * Target of the forwarded result, made of the CN base URL and the return path; sendDataTest
	 * appends '?' and the parameters to it.
	 */
	String returnUrl = ECConstants.BaseUrl.CN.SHILLA_BASE_URL+"/order/easyPayReturn.do";
	// 예비변수
	String mobilereserved1 = "";
	String mobilereserved2 = "";
	String reserved1 = "";
	String reserved2 = "";
	String reserved3 = "";
	String reserved4 = "";
	String rcvHtml = "";
	/**
	 * Description : logical
	 * 
	 * @param intent
	 *            : Intent
	 * @param webview
	 *            : WebView
	 */
	public void logical(Intent intent, WebView webview) {
		// getDataString gives the raw, still-encoded URI text that parseData splits, whereas
		// getQueryParameter below returns decoded values.
		String strData = intent.getDataString();
		Uri uri = intent.getData();
		String strhost = uri.getHost();
		// These locals shadow the fields of the same names; what gets forwarded comes from the
		// fields set by parseData, not from these.
		String m_cert_no = uri.getQueryParameter("m_cert_no");
		String res_cd = uri.getQueryParameter("res_cd");
		String res_msg = uri.getQueryParameter("res_msg");
		String tr_cd = uri.getQueryParameter("tr_cd");
		String encrypt_data = uri.getQueryParameter("encrypt_data");
		String mall_id = uri.getQueryParameter("mall_id");
		String order_no = uri.getQueryParameter("order_no");
		String pay_type = uri.getQueryParameter("pay_type");
		String client_ip = uri.getQueryParameter("client_ip");
		String mobilereserved1 = uri.getQueryParameter("mobilereserved1");
		String mobilereserved2 = uri.getQueryParameter("mobilereserved2");
		String reserved1 = uri.getQueryParameter("reserved1");
		String reserved2 = uri.getQueryParameter("reserved2");
		String reserved3 = uri.getQueryParameter("reserved3");
		String reserved4 = uri.getQueryParameter("reserved4");
		System.out.println("strhost" + strhost);
		System.out.println("m_cert_no" + m_cert_no);
		System.out.println("res_cd" + res_cd);
		System.out.println("res_msg" + res_msg);
		System.out.println("tr_cd" + tr_cd);
		System.out.println("encrypt_data" + encrypt_data);
		System.out.println("mall_id" + mall_id);
		System.out.println("order_no" + order_no);
		System.out.println("pay_type" + pay_type);
		System.out.println("client_ip" + client_ip);
		System.out.println("mobilereserved1" + mobilereserved1);
		System.out.println("mobilereserved2" + mobilereserved2);
		System.out.println("reserved1" + reserved1);
		System.out.println("reserved2" + reserved2);
		System.out.println("reserved3" + reserved3);
		System.out.println("reserved4" + reserved4);

		// parsing data: pairs are cut from the data as received, so an encoded '&', '=' or '+'
		// stays inside its value
		parseData(strData);
		printLog();
		// Must run after parseData, since sendDataTest reads the fields that parseData filled.
		sendDataTest(webview);
	}
	
	/**
	 * Scans from the first '?' for key=value pairs split on '&', storing the value of each
	 * recognized key into its field and skipping other keys; a repeated key keeps its last value.
	 * It returns false, storing nothing, for an empty string, no '?' or no '=' after it, and true
	 * otherwise; strParam must not be null.
	 */
	public boolean parseData(String strParam){    
        if (strParam.equals(""))    return false;
        
        int idx1 = strParam.indexOf('?');
        if (idx1 < 0)    return false;
        
        int idx2 = strParam.indexOf( '=', idx1);
        if (idx2 < 0)    return false;
        
        int idx3;
        int startIndex = idx1 + 1;
        // Each pass takes the key from startIndex up to the '=' at idx2 and the value up to the
        // next '&' at idx3: for '?res_cd=0000&order_no=12' the first pass stores res_cd as 0000,
        // and the second finds no '&' and stores order_no as 12.
        while (true){                    
            // A segment with no '=' before the next '&' merges into the following key, so 'a&b=1'
            // yields the key 'a&b', which matches nothing.
            String temp = strParam.substring(startIndex, idx2);
            startIndex = idx2 + 1;
            idx3 = strParam.indexOf('&', startIndex);
            /* last parameter */
            if( idx3 < 0 ){
            	if( temp.equals("m_cert_no") ) m_cert_no = strParam.substring(startIndex);
                if( temp.equals("res_cd") ) res_cd = strParam.substring(startIndex);
                if( temp.equals("res_msg") ) res_msg = strParam.substring(startIndex);
                if( temp.equals("tr_cd") ) tr_cd = strParam.substring(startIndex);
                if( temp.equals("sessionkey")) sessionkey = strParam.substring(startIndex);
                if( temp.equals("encrypt_data")) encrypt_data = strParam.substring(startIndex);
                if( temp.equals("mall_id")) mall_id = strParam.substring(startIndex);
                if( temp.equals("order_no")) order_no = strParam.substring(startIndex);
                if( temp.equals("pay_type")) pay_type = strParam.substring(startIndex);
                if( temp.equals("client_ip")) client_ip = strParam.substring(startIndex);
                if( temp.equals("mobilereserved1")) mobilereserved1 = strParam.substring(startIndex);
                if( temp.equals("mobilereserved2")) mobilereserved2 = strParam.substring(startIndex);
                if( temp.equals("reserved1")) reserved1 = strParam.substring(startIndex);
                if( temp.equals("reserved2")) reserved2 = strParam.substring(startIndex);
                if( temp.equals("reserved3")) reserved3 = strParam.substring(startIndex);
                if( temp.equals("reserved4")) reserved4 = strParam.substring(startIndex);
                return true;
            }
            
            /* else, continue */
            if( temp.equals("m_cert_no") ) m_cert_no = strParam.substring(startIndex, idx3);
            if( temp.equals("res_cd") ) res_cd = strParam.substring(startIndex, idx3);
            if( temp.equals("res_msg") ) res_msg = strParam.substring(startIndex, idx3);
            if( temp.equals("tr_cd") ) tr_cd = strParam.substring(startIndex, idx3);
            if( temp.equals("sessionkey") ) sessionkey = strParam.substring(startIndex, idx3);
            if( temp.equals("encrypt_data") ) encrypt_data = strParam.substring(startIndex, idx3);
            if( temp.equals("mall_id") ) mall_id = strParam.substring(startIndex, idx3);
            if( temp.equals("order_no") ) order_no = strParam.substring(startIndex, idx3);
            if( temp.equals("pay_type") ) pay_type = strParam.substring(startIndex, idx3);
            if( temp.equals("client_ip") ) client_ip = strParam.substring(startIndex, idx3);
            if( temp.equals("mobilereserved1") ) mobilereserved1 = strParam.substring(startIndex, idx3);
            if( temp.equals("mobilereserved2") ) mobilereserved2 = strParam.substring(startIndex, idx3);
            if( temp.equals("reserved1") ) reserved1 = strParam.substring(startIndex, idx3);
            if( temp.equals("reserved2") ) reserved2 = strParam.substring(startIndex, idx3);
            if( temp.equals("reserved3") ) reserved3 = strParam.substring(startIndex, idx3);
            if( temp.equals("reserved4") ) reserved4 = strParam.substring(startIndex, idx3);
            startIndex = idx3 + 1;                    
            idx2 = strParam.indexOf( '=', startIndex);
            // Text after the last '&' that has no '=' is dropped, and the result is still true.
            if (idx2 < 0)    return true;
        }    
    }
	public void sendDataTest(WebView webview) {
		try {
			// Decoding and then re-encoding as EUC-KR puts these two values into one
			// percent-encoded form, so '%41%20b' becomes 'A+b'. A malformed '%' escape makes
			// URLDecoder throw IllegalArgumentException, which this block does not catch.
			res_msg = URLEncoder.encode(URLDecoder.decode(res_msg, "euc-kr"), "euc-kr");
			reserved1 = URLEncoder.encode(URLDecoder.decode(reserved1, "euc-kr"),"euc-kr");
		} catch (UnsupportedEncodingException e1) {
			// If this happens, the value that failed and any after it keep their parsed form, and
			// the URL is still built.
			e1.printStackTrace();
		}
		
		// The other values are appended exactly as parseData cut them, so they stay in whatever
		// encoding the callback used.
		StringBuffer param = new StringBuffer();
		param.append("res_cd=");
		param.append(res_cd).append("&res_msg=");
		param.append(res_msg).append("&tr_cd=");
		param.append(tr_cd).append("&sessionkey=");
		param.append(sessionkey).append("&encrypt_data=");
		param.append(encrypt_data).append("&mall_id=");
		param.append(mall_id).append("&order_no=");
		param.append(order_no).append("&pay_type=");
		param.append(pay_type).append("&client_ip=");
		param.append(client_ip).append("&mobilereserved1=");
		param.append(mobilereserved1).append("&mobilereserved2=");
		param.append(mobilereserved2).append("&reserved1=");
		param.append(reserved1).append("&reserved2=");
		param.append(reserved2).append("&reserved3=");
		param.append(reserved3).append("&reserved4=");
		param.append(reserved4);
		WebUtils.loadSanitizedUrl(webview, returnUrl+"?"+param.toString());
	}
	public void printLog(){
	}

}
