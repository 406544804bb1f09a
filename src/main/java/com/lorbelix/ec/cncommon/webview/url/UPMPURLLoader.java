package com.lorbelix.ec.cncommon.webview.url;

import android.content.Intent;
import android.net.Uri;

import com.lorbelix.ec.cncommon.utils.OLog;
import com.unionpay.UPPayAssistEx;

import java.net.URISyntaxException;

public class UPMPURLLoader extends URLLoader {
    @Override
    protected Boolean resolve(URLLoadingProblem problem) {
        Boolean result = null;

        if (problem.getUrl().startsWith("app://upmp")) {
            Uri mData;
            Intent intent;
            try {
                intent = Intent.parseUri(problem.getUrl(), Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                OLog.e("Browser , Bad URI " + problem.getUrl() + ":" + e.getMessage());
                return false;
            }

            mData = intent.getData();
            String m_cert_no = mData.getQueryParameter("m_cert_no");    //상점 인증번호
            String cno = mData.getQueryParameter("cno");
            String tn = mData.getQueryParameter("tn"); //서버에서 발급받은 거래번호
            String status = "01";

            // The two nulls and the status "01" are passed as given. A return of -1 triggers the
            // plugin install below.
            int ret = UPPayAssistEx.startPay(problem.getEcBaseActivity(), null, null, tn, status);
            // -1: 결제 플러그인이 설치되어 있지 않음
            if (ret == -1) {
                UPPayAssistEx.installUPPayPlugin(problem.getContext());
            }

            result = true;
        }

        return result;
    }
}
