/*
 * Builds lists of MyRegion entries from bundled asset files. initProvince, initCities and
 * initDistricts each run on a new thread and post their list to the handler given at construction,
 * as what 1, 2 and 3. Provinces come from area.txt. Each kept entry's next value holds its child
 * list as a string, which the method for the level below parses again with JsonHelper. getArea is
 * synchronous and looks up one name by numeric code in area2.txt.
 */
package com.mx.talbetia.lord.common.util.getaddress;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CityUtils {

    private Context context;
    private Handler handler;

    public CityUtils(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Returns the name mapped to code in area2.txt. It returns "其它" when code is 0, the file
     * parses to null or an empty map, or the key is missing or maps to an empty string. The code
     * becomes a string key: 42 is looked up under "42". The whole file is read and parsed on each
     * call.
     */
    public String getArea(int code) {
        String area = "其它";// 默认名称
        if (code == 0) {
        } else {
            String code_str = String.valueOf(code);
            String JSONString = FileUtil.readAssets(context, "area2.txt");
            HashMap<String, String> result = JsonHelper.fromJson(
                    JSONString, new TypeToken<HashMap<String, String>>() {
                    });
            if (result != null && result.size() != 0
                    && result.get(code_str) != null
                    && !result.get(code_str).equals("")) {
                area = result.get(code_str);
            }
        }
        return area;
    }

    /**
     * Each entry needs a non-empty aid and area, and a next that is neither empty nor "[]";
     * otherwise it is skipped, so provinces with no children never appear. One catch-all entry (id
     * "0", name "其它", empty next) is appended at the end. If area.txt parses to null or an empty
     * list, no message is posted.
     */
    public void initProvince() {
        new Thread() {
            public void run() {
                String JSONString = FileUtil.readAssets(context, "area.txt");
                ArrayList<HashMap<String, Object>> result = JsonHelper.fromJson(
                        JSONString, new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        });
                ArrayList<MyRegion> list = new ArrayList<MyRegion>();
                if (result == null || result.size() == 0) {
                } else {
                    int i = 0;
                    // The loop runs one step past the last index, and that extra step adds the
                    // catch-all and breaks. For example, three entries where one has next "[]"
                    // give two regions plus the catch-all, three items in all.
                    while (i < result.size() + 1) {
                        MyRegion myListItem = new MyRegion();
                        if (i == result.size()) {
                            myListItem.setId("0");
                            myListItem.setName("其它");
                            myListItem.setNext("");
                            list.add(myListItem);
                            break;
                        } else {
                            if (result.get(i).get("aid") == null
                                    || result.get(i).get("aid").equals("")) {
                            } else if (result.get(i).get("area") == null
                                    || result.get(i).get("area").equals("")) {
                            } else if (result.get(i).get("next") == null || result.get(i).get("next").equals("") ||
                                    result.get(i).get("next").equals("[]")) {
                            } else {
                                myListItem.setId(result.get(i).get("aid").toString());
                                myListItem.setName(result.get(i).get("area").toString());
                                // next is kept as its toString form so it can be passed as a
                                // string to initCities.
                                myListItem.setNext(result.get(i).get("next").toString());
                                list.add(myListItem);
                            }
                        }
                        i++;
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = list;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Loads cities from a province's next value. Null, empty or "[]" input yields only the
     * catch-all entry. Input that parses to null or an empty list yields an empty list. Otherwise
     * entries are filtered as in initProvince, so cities without children are dropped and the
     * catch-all is appended. In each of these cases a what 2 message is posted.
     */
    public void initCities(final String next) {
        new Thread() {
            public void run() {
                ArrayList<MyRegion> list = new ArrayList<MyRegion>();
                if (next == null || next.equals("") || next.equals("[]")) {
                    MyRegion myListItem = new MyRegion();
                    myListItem.setId("0");
                    myListItem.setName("其它");
                    myListItem.setNext("");
                    list.add(myListItem);
                } else {
                    ArrayList<HashMap<String, Object>> result_next = JsonHelper.fromJson(
                            next, new TypeToken<ArrayList<HashMap<String, Object>>>() {
                            });
                    if (result_next == null || result_next.size() == 0) {
                    } else {
                        // As in initProvince, the extra final step appends the catch-all with id
                        // "0" and then breaks.
                        for (int k = 0; k < result_next.size() + 1; k++) {
                            MyRegion myListItem = new MyRegion();
                            if (k == result_next.size()) {
                                myListItem.setId("0");
                                myListItem.setName("其它");
                                myListItem.setNext("");
                                list.add(myListItem);
                                break;
                            } else {
                                if (result_next.get(k).get("aid") == null
                                        || result_next.get(k).get("aid").equals("")) {
                                } else if (result_next.get(k).get("area") == null
                                        || result_next.get(k).get("area").equals("")) {
                                } else if (result_next.get(k).get("next") == null
                                        || result_next.get(k).get("next").equals("")
                                        || result_next.get(k).get("next").equals("[]")) {
                                } else {
                                    myListItem.setId(result_next.get(k).get("aid").toString());
                                    myListItem.setName(result_next.get(k).get("area").toString());
                                    myListItem.setNext(result_next.get(k).get("next").toString());
                                    list.add(myListItem);
                                }
                            }
                        }
                    }
                }
                Message msg = new Message();
                msg.what = 2;
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Loads districts the way initCities loads cities, but an entry only needs a non-empty aid and
     * area, since districts are the last level. Results are posted as what 3.
     */
    public void initDistricts(final String next) {
        new Thread() {
            public void run() {
                ArrayList<MyRegion> list = new ArrayList<MyRegion>();
                if (next == null || next.equals("") || next.equals("[]")) {
                    MyRegion myListItem = new MyRegion();
                    myListItem.setId("0");
                    myListItem.setName("其它");
                    myListItem.setNext("");
                    list.add(myListItem);
                } else {
                    ArrayList<HashMap<String, Object>> result_next = JsonHelper.fromJson(
                            next, new TypeToken<ArrayList<HashMap<String, Object>>>() {
                            });
                    if (result_next == null || result_next.size() == 0) {
                    } else {
                        for (int k = 0; k < result_next.size() + 1; k++) {
                            MyRegion myListItem = new MyRegion();
                            if (k == result_next.size()) {
                                myListItem.setId("0");
                                myListItem.setName("其它");
                                myListItem.setNext("");
                                list.add(myListItem);
                                break;
                            } else {
                                if (result_next.get(k).get("aid") == null
                                        || result_next.get(k).get("aid").equals("")) {
                                } else if (result_next.get(k).get("area") == null
                                        || result_next.get(k).get("area").equals("")) {
                                } else {
                                    myListItem.setId(result_next.get(k).get("aid").toString());
                                    myListItem.setName(result_next.get(k).get("area").toString());
                                    // An empty next marks a district as a leaf with nothing below
                                    // it.
                                    myListItem.setNext("");
                                    list.add(myListItem);
                                }
                            }
                        }
                    }
                }
                Message msg = new Message();
                msg.what = 3;
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
