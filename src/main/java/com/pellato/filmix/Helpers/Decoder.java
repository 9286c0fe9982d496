/*
 * Turns an encoded link into a JSON array of quality-specific MP4 links. Decode drops the first
 * character and reads the rest as three-hex-digit code points. It unescapes them with a JSON
 * parse, then splits off the final bracketed quality list and adds one entry per recognised
 * quality.
 */
package com.pellato.filmix.Helpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Decoder {
    public static String Decode(String URI){
        String s = URI.substring(1);
        String dIP = "";
        for (int i=0; i < s.length(); i+=3) {
            dIP += "\\u0" + s.substring(i,i+3);
        }
        dIP = "{\"res\":\"" + dIP + "\"}";
        JSONObject json = null;
        String sResult = dIP;
        try {
            json = new JSONObject(dIP);
            sResult = json.getString("res");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The decoded text must contain "["; the base URL before the last "[" gets each quality
        // suffix appended.
        String qualities = sResult.substring(sResult.lastIndexOf("["));
        String qURL = sResult.substring(0, sResult.lastIndexOf("["));
        try{
            JSONObject finalRow = new JSONObject();
            JSONArray links = new JSONArray();


            // Entries are added lowest first (360, 480, 720), so the last array element is the
            // highest quality found.
            if(qualities.contains("360")){
                JSONObject one = new JSONObject();
                one.put("uri", qURL+"360.mp4");
                one.put("title", "360p (Низкая)");
                links.put(one);
            }
            if(qualities.contains("480")){
                JSONObject one = new JSONObject();
                one.put("uri", qURL+"480.mp4");
                one.put("title", "480p (Средняя)");
                links.put(one);
            }
            if(qualities.contains("720")){
                JSONObject one = new JSONObject();
                one.put("uri", qURL+"720.mp4");
                one.put("title", "720p (Высокая)");
                links.put(one);
            }
            sResult = links.toString();
        } catch (Exception e){

        }


        return sResult;

    }
}
