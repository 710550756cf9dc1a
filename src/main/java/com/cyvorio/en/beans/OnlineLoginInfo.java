/*
 * Builds a UserItem from the response's "data" object after the base parse.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineLoginInfo extends BaseObject implements Serializable {

    public UserItem userItem;
    @Override
    public void parse(JSONObject jsonObject){
        super.parse(jsonObject);
        if(jsonObject!=null){
            try{
                JSONObject data=jsonObject.optJSONObject("data");
                if(data!=null){
                    // UserItem receives the object's JSON text. Its constructor can throw
                    // JSONException, which is printed and leaves userItem null, the same as when
                    // "data" is absent.
                    userItem=new UserItem(data.toString());
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
}
