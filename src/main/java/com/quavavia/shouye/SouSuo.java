/*
 * Drives a search screen with two views that swap on the text box's content. While the trimmed
 * text is blank, a section with two grids shows hot product types and hot topics, each filled once
 * by its own POST request. Once the text is non-blank, every edit posts the text to a fuzzy-search
 * endpoint, and the returned "wareList" fills a suggestion list, or a no-result message when the
 * list is empty. Each adapter reads an array and length field that only the matching response
 * handler writes, so views stay empty until data arrives. A tap on any grid or list entry starts
 * another activity, with extras copied from the tapped JSON object.
 */
package com.quavavia.shouye;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.huati.HuaTiXiangQing;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SouSuo extends BaseActvity implements View.OnClickListener {
    private GridView sousuoGridView, huatiGridView;
    private EditText sousuokuang;
    private TextView wushangpin;

    private LinearLayout remenLayout;
    private ListView sousuokuangListView;
    private JSONArray remensousuoArray;
    /**
     * Item count for the hot-type grid, kept apart from remensousuoArray, which stays null until a
     * response arrives; at 0 the grid asks for no rows.
     */
    private int sousuochangdu;
    private SSAdater ssAdater;
    private JSONArray huatiArray;
    private HTAdater htAdater;
    /**
     * Item count for the topic grid, set from huatiArray's length by the topic response in the
     * same way.
     */
    private int huatichangdu;
    /**
     * Starts as an empty array so SSKAdater.getCount can call length() before any search has
     * answered; the search response replaces it.
     */
    private JSONArray shangpinArray = new JSONArray();
    private SSKAdater sskAdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tansuo);
        initUI();
    }

    private void initUI() {
        findViewById(R.id.tansuo_back).setOnClickListener(this);
        sousuoGridView = (GridView) findViewById(R.id.gv_tansuo_remen);
        huatiGridView = (GridView) findViewById(R.id.gv_tansuo_huati);
        remenLayout = (LinearLayout) findViewById(R.id.ll_syts_remen);

        sousuokuang = (EditText) findViewById(R.id.edit_tansuo);
        sousuokuang.addTextChangedListener(textWatcher);
        sousuokuangListView = (ListView) findViewById(R.id.lv_syss_shousuokuang);

        // Starting state for an empty box: hot section shown, suggestion list hidden; textWatcher
        // swaps them later.
        remenLayout.setVisibility(View.VISIBLE);
        sousuokuangListView.setVisibility(View.GONE);
        wushangpin = (TextView) findViewById(R.id.lv_syss_shousuokuang_wu);

        // The adapters are built and attached here, so the fields the response handlers notify are
        // already set when the two requests below are sent.
        remenchushihua();
        huatichushihua();
        sousuokuangchushihua();
        remenshujuqingqiu();
        huatishujuqingqiu();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tansuo_back:
                finish();
                break;
        }

    }

    /**
     * Fetches the hot types. When "state" is true it stores "typeList" and its length, then
     * refreshes the grid. When "state" is false it shows the server's "msg" as a toast. A body
     * that fails to parse, or lacks a key, ends in the catch, and the grid stays as it was.
     */
    private void remenshujuqingqiu() {
        HashMap<String, String> map = MyUtils.getMap();
        HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/ware/getHotWareType",
                map, new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            if (jsonObject.getBoolean("state")) {
                                remensousuoArray = jsonObject
                                        .getJSONArray("typeList");
                                // The length is cached because SSAdater.getCount reads this field,
                                // not the array.
                                sousuochangdu = remensousuoArray.length();
                                ssAdater.notifyDataSetChanged();
                            } else {
                                ToastUtils.showCustomToast(SouSuo.this,
                                        jsonObject.getString("msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Attaches the hot-type adapter. A tap sends the tapped entry's "name" as "biaoti" and its
     * "id" as "leibieId"; the list position is used as the array index.
     */
    private void remenchushihua() {
        ssAdater = new SSAdater();
        sousuoGridView.setAdapter(ssAdater);
        sousuoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                Intent lBIntent = new Intent(SouSuo.this,
                        ShangPinLeiBie.class);
                try {
                    lBIntent.putExtra("biaoti", remensousuoArray
                            .getJSONObject(arg2).getString("name"));
                    lBIntent.putExtra("leibieId", remensousuoArray
                            .getJSONObject(arg2).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached even if reading the entry threw, so the activity can start without one
                // or both extras.
                startActivity(lBIntent);

            }
        });

    }

    /**
     * Rows come from remensousuoArray by position. getItem and getItemId return constants, so
     * click handlers index the array themselves.
     */
    class SSAdater extends BaseAdapter {

        @Override
        public int getCount() {
            return sousuochangdu;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled: one is inflated only when none is passed in, and its label
            // is rebound on every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.adapter_sy_tansuo_remen, null);
            }
            TextView mingcheng = MyUtils.getViewFromVH(convertView,
                    R.id.tv_sy_tansuo_remen);
            try {
                mingcheng.setText(remensousuoArray.getJSONObject(position)
                        .getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Fetches hot topics the same way as the hot types, but reads "topicList". A false "state" is
     * ignored without a toast.
     */
    private void huatishujuqingqiu() {
        HashMap<String, String> map = MyUtils.getMap();
        HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/topic/getHotTopic", map,
                new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            if (jsonObject.getBoolean("state")) {
                                huatiArray = jsonObject
                                        .getJSONArray("topicList");
                                huatichangdu = huatiArray.length();
                                htAdater.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * A topic tap passes the tapped entry's "id" as "huayiId" and its "name" as "huayimingcheng".
     */
    private void huatichushihua() {
        htAdater = new HTAdater();
        huatiGridView.setAdapter(htAdater);
        huatiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                Intent intent = new Intent(SouSuo.this, HuaTiXiangQing.class);
                try {
                    intent.putExtra("huayiId", huatiArray.getJSONObject(arg2)
                            .getString("id"));
                    intent.putExtra("huayimingcheng", huatiArray
                            .getJSONObject(arg2).getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);

            }
        });

    }

    /**
     * Uses the same row layout and label id as SSAdater, with names taken from huatiArray.
     */
    class HTAdater extends BaseAdapter {

        @Override
        public int getCount() {
            return huatichangdu;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.adapter_sy_tansuo_remen, null);
            }

            TextView mingcheng = MyUtils.getViewFromVH(convertView,
                    R.id.tv_sy_tansuo_remen);
            try {
                mingcheng.setText(huatiArray.getJSONObject(position)
                        .getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }

    /**
     * A suggestion tap picks its title from the entry's "type". With type "1" it wraps "name" in
     * quotes inside a product phrase. With type "2" it wraps "brand" inside a brand phrase. Any
     * other type sends no "biaoti". For {"type":"2","brand":"B","id":"7"}, "biaoti" gets B in
     * quotes, "leibieId" is "0" and "pinleiId" is "7".
     */
    private void sousuokuangchushihua() {
        sskAdater = new SSKAdater();
        sousuokuangListView.setAdapter(sskAdater);
        sousuokuangListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                try {
                    Intent lBIntent = new Intent(SouSuo.this,
                            ShangPinLeiBie.class);
                    if (shangpinArray.getJSONObject(arg2).getString("type")
                            .equals("1")) {// 商品名称
                        lBIntent.putExtra(
                                "biaoti",
                                "有关\""
                                        + shangpinArray.getJSONObject(arg2)
                                                .getString("name") + "\"" + "的商品");
                    } else if (shangpinArray.getJSONObject(arg2)
                            .getString("type").equals("2")) {
                        // 品牌词
                        lBIntent.putExtra(
                                "biaoti",
                                "有关\""
                                        + shangpinArray.getJSONObject(arg2)
                                                .getString("brand") + "\"" + "的品牌");
                    }
                    // The type id is fixed at "0" for search results; the entry's own id goes in
                    // "pinleiId" instead.
                    lBIntent.putExtra("leibieId", "0");
                    lBIntent.putExtra("pinleiId",
                            shangpinArray.getJSONObject(arg2).getString("id"));
                    // Inside the try, so a missing "type", "name", "brand" or "id" stops the
                    // activity from starting at all.
                    startActivity(lBIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The count follows whichever array was last assigned to shangpinArray, so replacing the field
     * and then notifying is enough to redraw the list.
     */
    class SSKAdater extends BaseAdapter {

        @Override
        public int getCount() {
            return shangpinArray.length();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.adapter_sy_tansuo_sousuokuang, null);
            }
            TextView mingcheng = MyUtils.getViewFromVH(convertView,
                    R.id.tv_ssk_mingcheng);
            TextView nunnber = MyUtils.getViewFromVH(convertView,
                    R.id.tv_ssk_shuliang);

            try {
                // The label follows the same type rule as the click handler; a type other than "1"
                // or "2" sets no label text.
                if (shangpinArray.getJSONObject(position).getString("type")
                        .equals("1")) {// 商品名称
                    mingcheng.setText(shangpinArray.getJSONObject(position)
                            .getString("name"));
                } else if (shangpinArray.getJSONObject(position)
                        .getString("type").equals("2")) {// 品牌词
                    mingcheng.setText(shangpinArray.getJSONObject(position)
                            .getString("brand"));
                }
                // The second line joins "num" between two fixed words, e.g. "num":"12" puts 12
                // between them.
                nunnber.setText("共"
                        + shangpinArray.getJSONObject(position).getString("num")
                        + "商品");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Runs on every edit. Non-blank trimmed text hides the hot section, shows the list and sends a
     * fresh search, so typing "ab" one key at a time sends two requests. Blank text restores the
     * hot section and hides both the list and the no-result message.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
            // Whitespace-only input counts as empty, e.g. "  " trims to length 0.
            if (sousuokuang.getText().toString().trim().length() > 0) {
                remenLayout.setVisibility(View.GONE);
                sousuokuangListView.setVisibility(View.VISIBLE);
                sousuokuangshujuqingqiu();
            } else {
                remenLayout.setVisibility(View.VISIBLE);
                sousuokuangListView.setVisibility(View.GONE);
                wushangpin.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };

    /**
     * Posts the trimmed box text as "keyVal" together with the entries from MyUtils.getMap.
     */
    private void sousuokuangshujuqingqiu() {
        HashMap<String, String> map = MyUtils.getMap();
        map.put("keyVal", sousuokuang.getText().toString().trim());
        HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/ware/fuzzySearch",
                map, new VolleyListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            // The old results are cleared and the list is redrawn before "state"
                            // is checked, so earlier suggestions are gone even when the server
                            // answers with an error toast.
                            shangpinArray = new JSONArray();
                            sskAdater.notifyDataSetChanged();
                            if (jsonObject.getBoolean("state")) {
                                shangpinArray = jsonObject
                                        .getJSONArray("wareList");
                                // An empty "wareList" swaps the list for the no-result message,
                                // which quotes the box text as it reads when the response arrives;
                                // that may differ from the text that was sent.
                                if (shangpinArray.length() == 0) {
                                    sousuokuangListView.setVisibility(View.GONE);
                                    wushangpin.setVisibility(View.VISIBLE);
                                    wushangpin.setText("暂无有关“"
                                            + sousuokuang.getText().toString()
                                                    .trim() + "”的商品");
                                } else {
                                    sousuokuangListView
                                            .setVisibility(View.VISIBLE);
                                    wushangpin.setVisibility(View.GONE);
                                    sskAdater.notifyDataSetChanged();
                                }

                            } else {
                                ToastUtils.showCustomToast(SouSuo.this,
                                        jsonObject.getString("msg"));
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                });
    }
}
