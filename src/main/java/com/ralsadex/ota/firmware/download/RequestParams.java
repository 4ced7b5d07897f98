/*
 * A fluent builder that collects a User-Agent and ordered parameters. The repository sends the map
 * as query or form fields and reads single values back by key when building the download request.
 */
package com.ralsadex.ota.firmware.download;

import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
   private String agent;
   private Map<String, String> params;

    public RequestParams() {
        params =  new LinkedHashMap();
    }

    @NonNull
    public RequestParams setAgent(String agent){
        if(agent == null || agent.length()==0){
            throw new NullPointerException("the agent can't be null or empty!");
        }
        this.agent = agent;
        return this;
    }

    @NonNull
    public RequestParams addParam(String key, String value) throws NullPointerException{
        // A repeated key replaces its value but keeps its first position in the LinkedHashMap.
        if(key == null ||
           key.length()==0||
           value == null||
           value.length() == 0){
            throw new NullPointerException("the param of key&value can't be null or empty!");
        }
        params.put(key,value);
        return this;
    }

    public String getAgent() {
        return agent;
    }

    public String getParam(String key){
        return params.get(key);
    }

    /**
     * Returns the field itself rather than a copy.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
