/*
 * Builds JSON object text by hand, with keys in a fixed sorted order and every value written as a
 * quoted string. jsonToMap goes the other way, copying a JSONObject's entries into a HashMap.
 * Because keys are sorted, the same entries always produce the same text. map2JsonString and
 * map2JsonURLEncodeString sort case-sensitively, while ksort ignores case.
 */
package prj.iyinghun.platform.sdk.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class HttpParam {
    public static String map2JsonString(HashMap<String, Object> map) {
        // TreeSet sorts keys in natural, case-sensitive order, so "B" comes before "a".
        SortedSet<String> keySet = new TreeSet<>(map.keySet());

        String json = "{";
        for (String key : keySet) {
            // String.valueOf turns every value into a string. For example, {b=1, a=null} becomes
            // {"a":"null","b":"1"}.
            String value = String.valueOf(map.get(key));
            json += (JSONObject.quote(key) + ":" + JSONObject.quote(value) + ",");

        }
        // This removes the trailing comma; an empty map gives "{}".
        json = json.endsWith(",") ? json.substring(0, (json.length() - 1)) : json; // 去掉最后一个逗号
        json += "}";
        return json;
    }

    /**
     * Works like map2JsonString, except each value is URL-encoded as UTF-8 before quoting, so "a
     * b" is written as "a+b". If encoding throws, that key is left out.
     */
    public static String map2JsonURLEncodeString(HashMap<String, Object> map) {
        SortedSet<String> keySet = new TreeSet<>(map.keySet());
        String json = "{";
        for (String key : keySet) {
            String value = String.valueOf(map.get(key));
            try {
                json += (JSONObject.quote(key) + ":" +
                        JSONObject.quote(URLEncoder.encode(value, "UTF-8")) + ",");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        json = json.endsWith(",") ? json.substring(0, (json.length() - 1)) : json; // 去掉最后一个逗号
        json += "}";
        Log.d("HttpParam json result: " + json);
        return json;
    }

    /**
     * Sorts keys ignoring case, so "a", "B", "c" stay in that order, whereas map2JsonString would
     * put "B" first. Nested objects are written as their string form in quotes.
     */
    public static String ksort(JSONObject json) {
        String[] strArr = new String[json.length()];
        int i = 0;
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String next = it.next();
            strArr[i] = next;
            i++;
        }
        Arrays.sort(strArr, String.CASE_INSENSITIVE_ORDER);

        String newJSON = "{";
        for (String key : strArr) {
            String value = String.valueOf(json.opt(key));
            newJSON += (JSONObject.quote(key) + ":" + JSONObject.quote(value) + ",");

        }
        newJSON = newJSON.endsWith(",") ? newJSON.substring(0, (newJSON.length() - 1)) : newJSON; // 去掉最后一个逗号
        newJSON += "}";
        return newJSON;
    }

    /**
     * Copies only the top level. Nested JSONObjects and JSONArrays go into the map as they are.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        String key = null;
        for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
            key = iter.next();
            map.put(key, json.opt(key));
        }
        Log.i("HttpParam json : " + json);
        Log.i("HttpParam map : " + map);
        return map;
    }

}
