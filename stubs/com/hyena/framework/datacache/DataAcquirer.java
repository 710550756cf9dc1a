// Stand-in for the maker's framework class com.hyena.framework.datacache.DataAcquirer: sends the
// request over HTTP (FrameworkConfig's UrlConnectionHttpExecutor), parses the JSON answer into the
// bean given and returns that bean. Without a parsable answer the bean stays unavailable.
package com.hyena.framework.datacache;

import com.hyena.framework.bean.KeyValuePair;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.config.FrameworkConfig;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

public class DataAcquirer<T extends BaseObject> {

    public T get(String url, T bean) {
        try {
            return parse(FrameworkConfig.getHttpExecutor().doGet(url), bean);
        } catch (Exception e) {
            LogUtil.error("DataAcquirer", e);
            return bean;
        }
    }

    /** Posts the pairs as an application/x-www-form-urlencoded form. */
    public T post(String url, List<KeyValuePair> params, T bean) {
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (KeyValuePair pair : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            return parse(FrameworkConfig.getHttpExecutor().doPost(url,
                    "application/x-www-form-urlencoded; charset=utf-8", form.toString().getBytes("UTF-8")), bean);
        } catch (Exception e) {
            LogUtil.error("DataAcquirer", e);
            return bean;
        }
    }

    /** Posts the text (JSON) as the request body. */
    public T post(String url, String postData, T bean) {
        try {
            return parse(FrameworkConfig.getHttpExecutor().doPost(url,
                    "application/json; charset=utf-8", postData.getBytes("UTF-8")), bean);
        } catch (Exception e) {
            LogUtil.error("DataAcquirer", e);
            return bean;
        }
    }

    private T parse(String body, T bean) throws Exception {
        bean.parse(new JSONObject(body));
        return bean;
    }
}
